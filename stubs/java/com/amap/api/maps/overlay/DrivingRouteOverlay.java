// Stand-in for the AMap SDK's DrivingRouteOverlay: see RouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {
	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(context, aMap, start, end);
	}

	/**
	 * Does nothing in this stub; AMap shows or hides the icons of the route's through points.
	 */
	public void setThroughPointIconVisibility(boolean visible) {
	}
}
