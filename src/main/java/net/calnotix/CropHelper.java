/*
 * Ties a CropImageView to a bitmap and its single crop frame. startCrop hands the bitmap to the
 * view and takes the view's first frame. rotate rebuilds the bitmap off the UI thread and restarts
 * the crop, and getCroppedImage and saveImage cut and write the result. The handler gets the
 * progress messages and also runs the rotated result into the view, so it must run on the UI
 * thread's looper.
 */
package net.calnotix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import net.alvavel.common.FileHelper;
import tools.FileNameGenerator;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs a crop on a CropImageView: shows the bitmap with its frame, rotates it, cuts and saves the
 * framed part. Sends 2000 before its slow work and 2001 after it to the handler.
 */
public class CropHelper {
	/** While true the view takes no touches. */
	public boolean busy = false;
	/** True while one of several frames is being picked; this screen shows one frame. */
	public boolean selecting = false;
	/**
	 * The frame that getCroppedImage cuts by; startCrop sets it.
	 */
	public HighlightView selectedHighlight;

	private final Activity activity;
	private final CropImageView view;
	private final Handler handler;
	private Bitmap bitmap;

	public CropHelper(Activity activity, CropImageView view, Handler handler) {
		this.activity = activity;
		this.view = view;
		this.handler = handler;
		// Registers this helper with the view.
		view.setCropImage(this);
	}

	public void startCrop(Bitmap bitmap) {
		this.bitmap = bitmap;
		view.setCropBitmap(bitmap);
		// Takes the first frame the view holds once setCropBitmap has run; every later move,
		// resize and cut goes through it.
		selectedHighlight = view.highlightViews.get(0);
	}

	/** Turns the image clockwise by the degrees, off the UI thread, then crops it anew. */
	public void rotate(final float degrees) {
		busy = true;
		handler.sendEmptyMessage(2000);
		// The bitmap is captured before the thread starts, so the thread rotates the one shown now
		// even if another arrives meanwhile.
		final Bitmap source = bitmap;
		new Thread(new Runnable() {
			public void run() {
				Matrix m = new Matrix();
				m.setRotate(degrees);
				// Rotating changes the size: 90 degrees turns a 400×300 bitmap into 300×400.
				final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
				handler.post(new Runnable() {
					public void run() {
						// On the handler's thread the rotated bitmap replaces the current one and
						// a new frame is taken, because the old frame's rectangle belonged to the
						// old bitmap.
						startCrop(rotated);
						busy = false;
						handler.sendEmptyMessage(2001);
					}
				});
			}
		}).start();
	}

	/** The framed part of the image. */
	public Bitmap getCroppedImage() {
		Rect r = selectedHighlight.getCropRect();
		// The frame's coordinates are truncated to whole pixels; the region must lie inside the
		// bitmap, or createBitmap throws.
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}

	/** Saves the image as a JPEG in the cache and returns its path, or null when it can't be written. */
	public String saveImage(Bitmap image) {
		// The work runs on the caller's thread, and the 2000/2001 pair brackets the write.
		handler.sendEmptyMessage(2000);
		String path = FileHelper.getCachePath(FileNameGenerator.generate("jpg"), activity);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Writes a JPEG at quality 90; try-with-resources closes the stream.
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// A failed open or write gives null, and 2001 is still sent afterwards.
			path = null;
		}
		handler.sendEmptyMessage(2001);
		return path;
	}
}
