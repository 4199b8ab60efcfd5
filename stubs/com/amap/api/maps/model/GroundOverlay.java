/* Stand-in for AMap's GroundOverlay: an image laid over a rectangle of the map. */
package com.amap.api.maps.model;

import android.view.View;

public class GroundOverlay {
	private final View mapView;
	private final LatLngBounds bounds;
	private volatile BitmapDescriptor image;
	private volatile float transparency;
	private volatile boolean visible;

	public GroundOverlay(GroundOverlayOptions options, View mapView) {
		this.mapView = mapView;
		this.bounds = options.bounds;
		this.image = options.image;
		this.transparency = options.transparency;
		this.visible = options.visible;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
		mapView.postInvalidate();
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
		mapView.postInvalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		mapView.postInvalidate();
	}
}
