/*
 * Keeps the crop frame in bitmap coordinates and maps it to the screen through a copy of the
 * view's matrix whenever it is hit-tested, moved or drawn. A touch goes first to getHit. Its
 * result and the drag distance go to handleMotion, which turns screen pixels into bitmap pixels
 * and calls moveBy or growBy. Both keep the frame inside the image rectangle, then recompute
 * screenRect and redraw the view. setup must run before any other call, because the matrix, the
 * image rectangle and the frame start unset.
 */
package net.calnotix;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over the image. cropRect is in bitmap pixels, screenRect the same on screen
 * through matrix. Dragging inside moves it; dragging near an edge resizes it.
 */
public class HighlightView {
	/**
	 * These are bit flags. Edge hits are ORed together and keep the GROW_NONE bit, so a left-edge
	 * hit is 3, not 2.
	 */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 2;
	public static final int GROW_RIGHT_EDGE = 4;
	public static final int GROW_TOP_EDGE = 8;
	public static final int GROW_BOTTOM_EDGE = 16;
	public static final int MOVE = 32;
	/** How near an edge, in screen pixels, a touch grabs it. */
	private static final float EDGE_SLOP = 20f;
	/**
	 * The smallest side, in bitmap pixels, that shrinking may leave.
	 */
	private static final float MIN_SIZE = 25f;

	private final View view;
	public Matrix matrix;
	public Rect screenRect;
	public RectF cropRect;
	private RectF imageRect;
	private boolean keepSquare;
	/**
	 * Picks the outline colour in draw.
	 */
	boolean focused;
	private boolean hidden;
	private ModifyMode mode = ModifyMode.None;

	public HighlightView(View view) {
		this.view = view;
	}

	public void setup(Matrix m, android.graphics.Rect imageRect, RectF cropRect, boolean circle,
			boolean maintainAspectRatio) {
		// The matrix and the image rectangle are copied, but cropRect is kept as given, so the
		// caller's RectF follows every move and resize.
		this.matrix = new Matrix(m);
		this.imageRect = new RectF(imageRect);
		this.cropRect = cropRect;
		this.keepSquare = maintainAspectRatio;
		this.screenRect = computeLayout();
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMode(ModifyMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/** Recomputes the frame on screen after the matrix changed. */
	public void invalidate() {
		// Unlike changed, this doesn't redraw the view.
		screenRect = computeLayout();
	}

	private Rect computeLayout() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/** The frame in bitmap pixels. */
	public Rect getCropRect() {
		// The casts drop fractions, so 10.9 becomes 10.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	/** GROW_NONE when the point misses the frame, MOVE inside it, else the edges it grabs. */
	public int getHit(float x, float y) {
		// Take a screen frame of (100,100)-(300,300). A touch at (105,200) is 5 pixels from the
		// left edge and inside the vertical band, so the hit is GROW_NONE|GROW_LEFT_EDGE = 3. At
		// (200,200) no edge is near and the point is inside, so the hit is MOVE = 32.
		Rect r = computeLayout();
		boolean vertical = y >= r.top - EDGE_SLOP && y < r.bottom + EDGE_SLOP;
		boolean horizontal = x >= r.left - EDGE_SLOP && x < r.right + EDGE_SLOP;
		int hit = GROW_NONE;
		if (Math.abs(r.left - x) < EDGE_SLOP && vertical) {
			hit |= GROW_LEFT_EDGE;
		}
		if (Math.abs(r.right - x) < EDGE_SLOP && vertical) {
			hit |= GROW_RIGHT_EDGE;
		}
		if (Math.abs(r.top - y) < EDGE_SLOP && horizontal) {
			hit |= GROW_TOP_EDGE;
		}
		if (Math.abs(r.bottom - y) < EDGE_SLOP && horizontal) {
			hit |= GROW_BOTTOM_EDGE;
		}
		// MOVE replaces the value only when no edge was hit, so the edge bands win over the
		// inside.
		if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
			hit = MOVE;
		}
		return hit;
	}

	/** Applies a drag of (dx, dy) screen pixels for the hit that getHit gave. */
	public void handleMotion(int hit, float dx, float dy) {
		Rect r = computeLayout();
		// A plain miss does nothing; a zero-sized screen frame would make the scale below divide
		// by zero.
		if (hit == GROW_NONE || r.width() == 0 || r.height() == 0) {
			return;
		}
		// Turns the screen delta into a bitmap delta: a frame 400 bitmap pixels wide shown 200
		// pixels wide turns dx 10 into 20.
		float xDelta = dx * (cropRect.width() / r.width());
		float yDelta = dy * (cropRect.height() / r.height());
		if (hit == MOVE) {
			moveBy(xDelta, yDelta);
			return;
		}
		// Only the axes whose edges were hit change, so a top-edge hit leaves the width alone.
		if ((hit & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
			xDelta = 0;
		}
		if ((hit & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
			yDelta = 0;
		}
		// growBy widens both sides at once. Dragging the left or top edge outward gives a negative
		// delta, so the sign turns it into growth: dx −20 on the left edge grows each side by 20
		// and the width by 40.
		growBy(((hit & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta, ((hit & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
	}

	private void moveBy(float dx, float dy) {
		cropRect.offset(dx, dy);
		// Pushes the frame back inside the image: a left side at −10 is shifted right by 10. The
		// next line does the same from the right and the bottom.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
		cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
		changed();
	}

	/** Grows (or with negative values shrinks) each side by the amounts, kept square and inside the image. */
	private void growBy(float dx, float dy) {
		// A square frame takes the same amount on both axes, from whichever delta is non-zero.
		if (keepSquare) {
			if (dx != 0) {
				dy = dx;
			} else {
				dx = dy;
			}
		}
		RectF r = new RectF(cropRect);
		// Half the smaller room left in the image, because inset grows both sides: an image of
		// 1000×800 and a frame of 400×400 give min(600, 400) / 2 = 200.
		float most = Math.min(imageRect.width() - r.width(), imageRect.height() - r.height()) / 2;
		if (dx > most) {
			dx = most;
			dy = keepSquare ? dx : Math.min(dy, (imageRect.height() - r.height()) / 2);
		}
		// Shrinking stops where the smaller side would drop below MIN_SIZE: for a 400×400 frame,
		// least = (25 − 400) / 2 = −187.5.
		float least = (MIN_SIZE - Math.min(r.width(), r.height())) / 2;
		if (dx < least || dy < least) {
			dx = Math.max(dx, least);
			dy = keepSquare ? dx : Math.max(dy, least);
		}
		r.inset(-dx, -dy);
		// Growth next to an image edge shifts the frame back inside rather than cutting it.
		r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
		r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
		cropRect.set(r);
		changed();
	}

	private void changed() {
		// Recomputes the cached screen frame before the redraw calls draw.
		screenRect = computeLayout();
		view.invalidate();
	}

	/** Dims the image outside the frame and outlines the frame. */
	public void draw(Canvas canvas) {
		if (hidden) {
			return;
		}
		// Four strips around the frame (above, below, left and right) cover the rest of the view
		// without overlapping.
		Rect r = computeLayout();
		Paint paint = new Paint();
		paint.setColor(0x88000000);
		int w = view.getWidth();
		int h = view.getHeight();
		canvas.drawRect(0, 0, w, r.top, paint);
		canvas.drawRect(0, r.bottom, w, h, paint);
		canvas.drawRect(0, r.top, r.left, r.bottom, paint);
		canvas.drawRect(r.right, r.top, w, r.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		// A focused frame gets a coloured outline; any other frame gets a white one.
		paint.setColor(focused ? 0xFFFF8A00 : 0xFFFFFFFF);
		canvas.drawRect(r, paint);
	}
}
