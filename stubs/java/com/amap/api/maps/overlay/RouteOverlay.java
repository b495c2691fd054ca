// Stand-in for the AMap SDK's RouteOverlay: a route put on the map as its start and end markers
// (the line itself is drawing, not rebuilt here).
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
	private AMap aMap;
	private LatLng start;
	private LatLng end;
	private List<Marker> markers = new ArrayList<Marker>();

	public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(start).title("起点")));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).title("终点")));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** 视角移到路线中间，级别按路线跨度取，使整条路线可见 */
	public void zoomToSpan() {
		double span = Math.max(Math.abs(start.latitude - end.latitude),
				Math.abs(start.longitude - end.longitude));
		float zoom = (float) (Math.log(360 / Math.max(span, 1e-5)) / Math.log(2));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				(start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2),
				Math.min(19, zoom)));
	}

	/**
	 * The body is empty in this stub, so the call changes nothing, while the AMap overlay shows or
	 * hides its route node icons with it.
	 */
	public void setNodeIconVisibility(boolean visible) {
	}
}
