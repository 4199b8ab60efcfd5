/*
 * Downloads an image on a new thread for each call, decodes it there and hands it to the UI thread
 * through the view; nothing is cached.
 */
package net.alvavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import net.alvavel.common.DebugLog;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
	/** Fetches the image in the background and shows it in the view. */
	public static void load(final ImageView view, final String url) {
		// The tag marks the latest request for this view. A later load replaces it, so an earlier
		// download that finishes afterwards fails the check below and is dropped.
		view.setTag(url);
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					view.post(new Runnable() {
						public void run() {
							if (bitmap != null && url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// Network and decode failures are only logged; the view keeps what it showed.
					DebugLog.logException(e);
				}
			}
		}).start();
	}
}
