/*
 * Resolves file names into the app's cache folder.
 */
package net.alvavel.common;

import android.content.Context;

import java.io.File;

public class FileHelper {
	/** The path of the named file in the app's cache folder (external storage when there is one). */
	public static String getCachePath(String fileName, Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Creates the folder if it is missing; the file itself is not created here.
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
