/* Replacement for Umeng's feedback conversation: replies wait until a sync stores them. */
package com.umeng.b.a;

import android.content.SharedPreferences;

import com.umeng.b.b_2;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
	private final SharedPreferences store;
	private final List<d> pending = new ArrayList<d>();

	public a_2(SharedPreferences store) {
		this.store = store;
	}

	/** Adds the user's reply. */
	public void a(String content) {
		pending.add(new d(content));
	}

	/** Syncs: stores the pending replies, then tells the listener. */
	public void a(b_2 listener) {
		List<d> sent = new ArrayList<d>(pending);
		pending.clear();
		try {
			JSONArray replies = new JSONArray(store.getString("replies", "[]"));
			for (d reply : sent) {
				replies.put(reply.content);
			}
			store.edit().putString("replies", replies.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.a(new ArrayList<d>());
		listener.b(sent);
	}
}
