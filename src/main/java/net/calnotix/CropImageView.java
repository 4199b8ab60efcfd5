/*
 * Image view that draws crop rectangles (HighlightView) over the picture and turns touches into
 * selecting, moving or resizing them. setCropImage must be called before any touch, because
 * onTouchEvent reads CropHelper's busy and selecting flags and writes its selectedHighlight.
 * Scroll, zoom and layout callbacks shift or copy the image transform into each highlight's
 * matrix, so the rectangles stay fixed to the same image area. When a drag ends, zoomToHighlight
 * and keepHighlightInView rescale and pan so the active rectangle fills much of the view and stays
 * inside it.
 */
package net.calnotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
	private CropHelper cropHelper;
	public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
	HighlightView activeHighlight = null;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears focus on every highlight, then focuses only the first one hit (hit value other than
	 * GROW_NONE).
	 */
	private void selectHighlightAt(MotionEvent e) {
		// deactivate all views
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			hv.setFocus(false);
			hv.invalidate();
		}
		// select view near point, if any
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			int edge = hv.getHit(e.getX(), e.getY());
			if (edge != HighlightView.GROW_NONE) {
				if (!hv.hasFocus()) {
					hv.setFocus(true);
					hv.invalidate();
				}
				break;
			}
		}
		invalidate();
	}

	/**
	 * Pans by just enough to bring the rectangle's edges inside the view: view left 0 and
	 * rect.left -30 give panDeltaX 30. When both edges on one axis are outside, the left or top
	 * correction wins.
	 */
	private void keepHighlightInView(HighlightView hv) {
		Rect rect = hv.screenRect;

		int left = getLeft();
		int right = getRight();
		int top = getTop();
		int bottom = getBottom();

		int panDeltaX1 = Math.max(0, left - rect.left);
		int panDeltaX2 = Math.min(0, right - rect.right);

		int panDeltaY1 = Math.max(0, top - rect.top);
		int panDeltaY2 = Math.min(0, bottom - rect.bottom);

		int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
		int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;

		if (panDeltaX != 0 || panDeltaY != 0) {
			panBy(panDeltaX, panDeltaY);
		}
	}

	/**
	 * The target scale is 0.6 of what would make the crop fill the view, floored at 1. A 400x400
	 * crop in a 1000x800 view gives min(2.5, 2) * 0.6 = 1.2 times the current scale. It zooms only
	 * when the relative change exceeds 10%: from 1 to 1.2 the change is 0.2/1.2 ≈ 0.17, so it
	 * zooms about the crop centre mapped to screen coordinates.
	 */
	private void zoomToHighlight(HighlightView view) {
		Rect rectCropping = view.screenRect;
		float cropWidth = rectCropping.width();
		float cropHeight = rectCropping.height();
		float zoomRatio = 0.6f;
		float scaleX = getWidth() / cropWidth;
		float scaleY = getHeight() / cropHeight;
		float scale = Math.min(scaleX, scaleY);
		zoomRatio = zoomRatio
				* scale;
		float max = Math.max(1f, zoomRatio * (getScale()));
		float deltaScale = Math.abs(max - getScale()) / max;
		if (deltaScale > 0.1) {
			float[] fps = { view.cropRect.centerX(), view.cropRect.centerY() };
			getImageMatrix().mapPoints(fps);
			zoomTo(max, fps[0], fps[1], 300F);
		}
		keepHighlightInView(view);
	}

	@Override
	protected void onScroll(float dx, float dy) {
		super.onScroll(dx, dy);
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			// Highlights follow the image by the same translation the scroll applied.
			hv.matrix.postTranslate(dx, dy);
			hv.invalidate();
		}
	}

	@Override
	protected void onZoom(float scale, float centre_x, float centre_y) {
		super.onZoom(scale, centre_x, centre_y);
		for (HighlightView hv : highlightViews) {
			// After a zoom each highlight matrix is reset to the image matrix rather than adjusted
			// step by step.
			hv.matrix.set(getImageMatrix());
			hv.invalidate();
		}
	}

	/**
	 * Shows the bitmap and replaces any highlights with one focused, square crop rectangle centred
	 * on it.
	 */
	public void setCropBitmap(Bitmap b) {
		this.setImageBitmap(b);
		this.setBitmap(b, true);
		this.setImageMatrix(this.getImageViewMatrix());

		int width = bitmapDisplayed.getWidth();
		int height = bitmapDisplayed.getHeight();

		Rect imageRect = new Rect(0, 0, width, height);

		// Make the default size about 4/5 of the width or height
		int cropWidth = Math.min(width, height) * 4 / 5;

		// For a 1000x600 bitmap, cropWidth = 480, so the square starts at x 260, y 60.
		int x = (width - cropWidth) / 2;
		int y = (height - cropWidth) / 2;

		RectF cropRect = new RectF(x, y, x + cropWidth, y + cropWidth);

		HighlightView hv = new HighlightView(this);
		hv.setup(getImageViewMatrix(), imageRect, cropRect, false, true);

		hv.setFocus(true);
		setSingleHighlight(hv);
		zoomToHighlight(hv);
		hv.setMode(ModifyMode.None);
		center(true, true);

		invalidate();

	}

	public void setSingleHighlight(HighlightView view) {
		highlightViews.clear();
		highlightViews.add(view);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlightViews.size(); i++) {
			highlightViews.get(i).draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Highlights are resynced only once a bitmap is set, and the focused one is re-zoomed
		// after every layout pass.
		if (bitmapDisplayed.getBitmap() != null) {
			for (HighlightView hv : highlightViews) {
				hv.matrix.set(getImageMatrix());
				hv.invalidate();
				if (hv.focused) {
					zoomToHighlight(hv);
				}
			}
		}
	}

	float downX;
	float downY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While CropHelper is busy the event is not consumed, so no highlight changes.
		if (cropHelper.busy)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cropHelper.selecting) {
				selectHighlightAt(event);
			} else {
				for (int i = 0; i < highlightViews.size(); i++) {
					HighlightView hv = highlightViews.get(i);
					int edge = hv.getHit(event.getX(), event.getY());
					if (edge != HighlightView.GROW_NONE) {
						// hitMode and the down position are remembered for the MOVE events that
						// follow.
						hitMode = edge;
						activeHighlight = hv;
						downX = event.getX();
						downY = event.getY();
						activeHighlight
								.setMode(edge == HighlightView.MOVE ? ModifyMode.Move
										: ModifyMode.Grow);
						// break out to prevent dragging multiple HighlightViews
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (cropHelper.selecting) {
				// The first focused highlight becomes CropHelper's selection, the others are
				// hidden and selecting ends; the early return skips the recentring below.
				for (int i = 0; i < highlightViews.size(); i++) {
					HighlightView hv = highlightViews.get(i);
					if (hv.hasFocus()) {
						cropHelper.selectedHighlight = hv;
						for (int j = 0; j < highlightViews.size(); j++) {
							if (j != i) {
								highlightViews.get(j).setHidden(true);
							}
						}
						zoomToHighlight(hv);
						cropHelper.selecting = false;
						return true;
					}
				}
			} else if (activeHighlight != null) {
				zoomToHighlight(activeHighlight);
				activeHighlight.setMode(ModifyMode.None);
			}

			activeHighlight = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (cropHelper.selecting) {
				selectHighlightAt(event);
			} else if (activeHighlight != null) {
				// Passes the delta since the previous event, then moves the reference point so the
				// deltas do not pile up.
				activeHighlight.handleMotion(hitMode, event.getX() - downX,
						event.getY() - downY);
				downX = event.getX();
				downY = event.getY();
				keepHighlightInView(activeHighlight);
			}
			break;
		}

		// Each MOVE and each UP that reaches here recentres the image; DOWN does not.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			center(true, true);
			break;
		}
		return true;
	}

	/**
	 * Edge code from the last DOWN that hit a highlight, reused by handleMotion on each MOVE.
	 */
	private int hitMode;

	public void setCropImage(CropHelper cropHelper) {
		this.cropHelper = cropHelper;
	}
}
