/*
 * Starts the system installer on an APK in the cache.
 */
package net.alvavel.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallUtil {
	/** Hands the cached apk of that name to the package installer. */
	public static void install(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(FileHelper.getCachePath(fileName, context))),
				"application/vnd.android.package-archive");
		// Needed when the context is not an activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
