/*
 * Stand-in for AMap's 3D map (com.amap.api.maps.AMap), whose native renderer and tile servers
 * can't run here. It keeps the camera and the ground overlays, reports camera changes, and hands
 * the MapView's taps and long presses to the listeners as LatLng.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
	public interface CancelableCallback {
		void onCancel();

		void onFinish();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<GroundOverlay> overlays = new CopyOnWriteArrayList<GroundOverlay>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10);
	private OnCameraChangeListener cameraListener;
	private OnMapClickListener clickListener;
	private OnMapLongClickListener longClickListener;
	private OnMapLoadedListener loadedListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		view.postInvalidate();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
			cameraListener.onCameraChangeFinish(camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 250, null);
	}

	public void animateCamera(final CameraUpdate update, long durationMs, final CancelableCallback callback) {
		handler.postDelayed(new Runnable() {
			public void run() {
				moveCamera(update);
				if (callback != null) {
					callback.onFinish();
				}
			}
		}, durationMs);
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options, view);
		overlays.add(overlay);
		view.postInvalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.postInvalidate();
	}

	public void getMapScreenShot(OnMapScreenShotListener listener) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		listener.onMapScreenShot(bitmap);
	}

	/** Degrees of longitude (and latitude, in this flat projection) per screen pixel. */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, camera.zoom));
	}

	LatLng fromScreen(float x, float y) {
		double d = degreesPerPixel();
		return new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) * d,
				camera.target.longitude + (x - view.getWidth() / 2f) * d);
	}

	Point toScreen(LatLng latLng) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(view.getWidth() / 2f + (latLng.longitude - camera.target.longitude) / d),
				(int) Math.round(view.getHeight() / 2f - (latLng.latitude - camera.target.latitude) / d));
	}

	void click(float x, float y, boolean longPress) {
		LatLng latLng = fromScreen(x, y);
		if (longPress && longClickListener != null) {
			longClickListener.onMapLongClick(latLng);
		} else if (!longPress && clickListener != null) {
			clickListener.onMapClick(latLng);
		}
	}

	void loaded() {
		if (loadedListener != null) {
			loadedListener.onMapLoaded();
		}
	}
}
