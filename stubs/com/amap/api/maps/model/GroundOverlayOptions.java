/* Stand-in for AMap's GroundOverlayOptions. */
package com.amap.api.maps.model;

public class GroundOverlayOptions {
	BitmapDescriptor image;
	LatLngBounds bounds;
	float transparency;
	float zIndex;
	boolean visible = true;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
