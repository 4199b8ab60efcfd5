/*
 * Runs one check: whether the package manager can read this app's own package.
 */
package net.alvavel;

import android.content.Context;

/** The start-up check of every screen. */
public class ChannelInfo {
	/** "" when the screen may open: the app's own package can be read; else the error's text. */
	public static String check(boolean strict, Context context) {
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return "";
		} catch (Exception e) {
			// String.valueOf turns a null message into "null", so a failure never yields "" and
			// never passes.
			return String.valueOf(e.getMessage());
		}
	}
}
