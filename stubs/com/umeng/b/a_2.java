/*
 * Replacement for Umeng's feedback agent: keeps the conversation and the user's contact in the
 * app's SharedPreferences "umeng_feedback" (keys "replies", a JSON array, and "contact").
 */
package com.umeng.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.b.a.f;

public class a_2 {
	private final SharedPreferences store;
	private f userInfo;

	public a_2(Context context) {
		store = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	/** The default conversation. */
	public com.umeng.b.a.a_2 b() {
		return new com.umeng.b.a.a_2(store);
	}

	public void a(f userInfo) {
		this.userInfo = userInfo;
	}

	/** Stores the user info. */
	public void c() {
		if (userInfo != null) {
			store.edit().putString("contact", userInfo.toString()).commit();
		}
	}
}
