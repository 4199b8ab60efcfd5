/* Stand-in for android-gif-drawable's GifDrawable: shows the resource's first frame and counts the play time. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

public class GifDrawable extends BitmapDrawable {
	private final long startedAt = SystemClock.uptimeMillis();

	public GifDrawable(Resources res, int id) {
		super(res, BitmapFactory.decodeResource(res, id));
	}

	/** Milliseconds since the animation started playing. */
	public int getCurrentPosition() {
		return (int) (SystemClock.uptimeMillis() - startedAt);
	}
}
