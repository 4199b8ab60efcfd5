/*
 * Looks up a package through the PackageManager and turns the not-found exception into a null
 * result, so callers check whether a package is installed with a null test.
 */
package net.alvavel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {
	/** The installed package's info, or null when it isn't installed. */
	public static PackageInfo getInstalledPackage(Context context, String packageName) {
		try {
			// Flags 0 asks only for the basic package info.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
