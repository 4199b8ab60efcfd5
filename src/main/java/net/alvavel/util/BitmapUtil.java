/*
 * Decodes an image file at full size, then scales it by a factor.
 */
package net.alvavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/** The image file decoded and scaled by the factor, e.g. 0.3 for three tenths of each side. */
	public static Bitmap decodeScaled(String path, float scale) {
		Bitmap full = BitmapFactory.decodeFile(path);
		// Each side is rounded and kept at 1 pixel or more: 1000×750 at 0.3 gives 300×225, and 2×2
		// at 0.1 would round to 0 and becomes 1×1.
		Bitmap scaled = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
				Math.max(1, Math.round(full.getHeight() * scale)), true);
		// createScaledBitmap can return the same bitmap when the size is unchanged, and recycling
		// it then would spoil the result.
		if (scaled != full) {
			full.recycle();
		}
		return scaled;
	}
}
