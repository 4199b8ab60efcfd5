/*
 * Stand-in for AMap's MapView: a plain View that hands out one AMap, draws its ground overlays on
 * a flat background, turns taps and long presses into LatLng, and calls onMapLoaded once shown.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.GroundOverlay;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final GestureDetector gestures;
	private boolean loaded = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.click(e.getX(), e.getY(), false);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.click(e.getX(), e.getY(), true);
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (!loaded) {
					loaded = true;
					map.loaded();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		Paint paint = new Paint();
		for (GroundOverlay overlay : map.overlays) {
			if (overlay.isVisible() && overlay.getImage() != null) {
				Point sw = map.toScreen(overlay.getBounds().southwest);
				Point ne = map.toScreen(overlay.getBounds().northeast);
				paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
				canvas.drawBitmap(overlay.getImage().getBitmap(), null, new Rect(sw.x, ne.y, ne.x, sw.y), paint);
			}
		}
	}
}
