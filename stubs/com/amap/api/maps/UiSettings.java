/* Stand-in for AMap's UiSettings: the stand-in map has no gestures to switch, so the settings are kept only. */
package com.amap.api.maps;

public class UiSettings {
	boolean rotateGestures = true;
	boolean tiltGestures = true;
	boolean zoomGestures = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}
}
