/*
 * Answers device and app facts from the system settings, the build info and the resources.
 */
package net.alvavel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.alvavel.R;

public class DeviceUtil {
	public static String getDeviceIdentifier(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be missing; an empty string is returned instead, so callers never get
		// null.
		return id == null ? "" : id;
	}

	public static String getDeviceModel(Context context) {
		// The context is not used here.
		return Build.MODEL;
	}

	/** The featured app's package (a setting in the resources), not this app's own. */
	public static String getAppPackageName(Context context) {
		return context.getString(R.string.featured_package);
	}
}
