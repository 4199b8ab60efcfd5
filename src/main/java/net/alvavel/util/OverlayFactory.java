/*
 * Builds map ground-overlay options that draw a view's image over the bounding box of a list of
 * corners.
 */
package net.alvavel.util;

import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

public class OverlayFactory {
	/** A ground overlay showing the view over the rectangle that the corners span. */
	public static GroundOverlayOptions createOptions(List<LatLng> corners, View view, float transparency,
			float zIndex, boolean visible) {
		// The extremes start inverted, so the first corner sets every side; with no corners the
		// bounds keep these inverted starting values.
		double south = 90, west = 180, north = -90, east = -180;
		for (LatLng corner : corners) {
			south = Math.min(south, corner.latitude);
			north = Math.max(north, corner.latitude);
			west = Math.min(west, corner.longitude);
			east = Math.max(east, corner.longitude);
		}
		// Corners (30.1, 120.2) and (30.3, 120.0) give south-west (30.1, 120.0) and north-east
		// (30.3, 120.2). fromView renders the view into the overlay's bitmap.
		return new GroundOverlayOptions().image(BitmapDescriptorFactory.fromView(view))
				.positionFromBounds(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)))
				.transparency(transparency).zIndex(zIndex).visible(visible);
	}
}
