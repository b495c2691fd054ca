// Stand-in for the AMap SDK's BusRouteOverlay: see RouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {
	/**
	 * The bus path is dropped in this stub; AMap's overlay keeps it to draw the route on the map.
	 */
	public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint end) {
		super(context, aMap, start, end);
	}
}
