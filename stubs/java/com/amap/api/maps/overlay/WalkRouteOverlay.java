// Stand-in for the AMap SDK's WalkRouteOverlay: see RouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {
	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		// The walk path is ignored here; only the two endpoints get markers.
		super(context, aMap, start, end);
	}
}
