/*
 * Static helpers that write to the Android log at info, debug and error levels, all under one tag.
 */
package net.alvavel.common;

import android.content.Context;
import android.util.Log;

/** The app's log, under the tag "alvavel". */
public class DebugLog {
	private static final String TAG = "alvavel";
	private static Context context;

	public static void log(String message) {
		// String.valueOf writes "null" for a null message instead of failing.
		Log.i(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	/** Logs the calling method, with the message if there is one. */
	public static void logMethod(Object message) {
		// Index 0 is logMethod itself, so index 1 is the method that called it.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + (message == null ? "" : ": " + message));
	}

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/** The screen that logs; null when none is current. */
	public static void setContext(Context ctx) {
		context = ctx;
	}
}
