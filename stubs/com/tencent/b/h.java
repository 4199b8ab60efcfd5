/* Stand-in for Tencent's analytics (a: resume, b: pause): an outside service, nothing is sent. */
package com.tencent.b;

import android.content.Context;

public class h {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
