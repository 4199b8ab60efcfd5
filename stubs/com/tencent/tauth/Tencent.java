/* Stand-in for QQ's sign-in SDK (a sign-in service, not rebuilt): an instance for the app id. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
