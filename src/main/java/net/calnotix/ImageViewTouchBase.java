/*
 * Shows a bitmap through three matrices. The base matrix fits and centres it in the view, and the
 * user matrix holds the zoom and pan. Their product, reused in one object, becomes the image
 * matrix. The fit needs the view's size, so setBitmap leaves it to onLayout while the view isn't
 * laid out yet. zoomTo and panBy change the user matrix, apply the product again and report
 * through onZoom and onScroll; zoomTo then calls center to close gaps.
 */
package net.calnotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap to the view (the base matrix) and lets it be zoomed and
 * panned on top of that (the user matrix). Subclasses hear each pan and zoom.
 */
public abstract class ImageViewTouchBase extends ImageView {
	/** The bitmap shown. */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public int getWidth() {
			return bitmap == null ? 0 : bitmap.getWidth();
		}

		public int getHeight() {
			return bitmap == null ? 0 : bitmap.getHeight();
		}
	}

	protected final DisplayedBitmap bitmapDisplayed = new DisplayedBitmap();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * A scratch buffer for reading matrix values.
	 */
	private final float[] values = new float[9];
	/** Set while a bitmap waits for the first layout to be fitted. */
	private boolean resetOnLayout = false;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw with the image matrix set here instead of a
		// built-in fit.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/** Shows the bitmap fitted to the view; resetUserMatrix drops the zoom and pan. */
	public void setBitmap(Bitmap bitmap, boolean resetUserMatrix) {
		bitmapDisplayed.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		// Before the first layout the width is 0 and no fit can be made, so the reset choice is
		// kept for onLayout.
		if (getWidth() <= 0) {
			resetOnLayout = resetUserMatrix;
			return;
		}
		fitBaseMatrix();
		if (resetUserMatrix) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	public void clear() {
		bitmapDisplayed.bitmap = null;
		super.setImageBitmap(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bitmapDisplayed.getBitmap() != null) {
			// Every layout refits, so the bitmap stays fitted when the size changes; the user
			// matrix is reset only once, for a bitmap that was waiting.
			fitBaseMatrix();
			if (resetOnLayout) {
				suppMatrix.reset();
				resetOnLayout = false;
			}
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void fitBaseMatrix() {
		float width = bitmapDisplayed.getWidth();
		float height = bitmapDisplayed.getHeight();
		// Fits the whole bitmap and never enlarges it more than 3 times. A 400×300 bitmap in a
		// 1080×1920 view gets min(2.7, 3) against min(6.4, 3) = 2.7. It is then centred with
		// offsets 0 and (1920 − 810) / 2 = 555.
		float scale = Math.min(Math.min(getWidth() / width, 3f), Math.min(getHeight() / height, 3f));
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
	}

	/** Base then user matrix: bitmap to screen. The returned matrix is reused. */
	public Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies the user's zoom and pan after the fit, in screen space.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** The user's zoom. */
	public float getScale() {
		suppMatrix.getValues(values);
		// The X scale of the user matrix alone; it is 1 after a reset.
		return values[Matrix.MSCALE_X];
	}

	/** Zooms to the scale around the point; there is no animation, so the duration is not used. */
	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		// The ratio to the current zoom: going from 2 to 3 scales the matrix by 1.5 about the
		// point.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onZoom(scale, centerX, centerY);
		// Zooming can leave gaps at the edges, and center closes them.
		center(true, true);
	}

	public void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		// Every pan goes to onScroll, including center's corrections.
		onScroll(dx, dy);
	}

	/** Centres the bitmap where it is smaller than the view, else closes any gap at an edge. */
	public void center(boolean horizontal, boolean vertical) {
		if (bitmapDisplayed.getBitmap() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmapDisplayed.getWidth(), bitmapDisplayed.getHeight());
		// Maps the bitmap's bounds to the screen to find where it lies now.
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			panBy(dx, dy);
		}
	}

	private static float centerDelta(float start, float end, int size) {
		// A bitmap smaller than the view is centred. With a view 1000 wide and a bitmap from 100
		// to 700, the shift is (1000 − 600) / 2 − 100 = 100, moving it to 200..800.
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		// A larger bitmap only has gaps closed: a gap at the start, as with 50..1250, gives −50; a
		// gap at the end, as with −300..900, gives 1000 − 900 = 100.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/**
	 * An empty hook for subclasses.
	 */
	protected void onScroll(float dx, float dy) {
	}

	protected void onZoom(float scale, float centerX, float centerY) {
	}
}
