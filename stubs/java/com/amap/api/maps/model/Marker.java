// Stand-in for the AMap map SDK's Marker: a point kept by its AMap; its info window is the view
// the map's InfoWindowAdapter gives, shown inside the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private AMap map;
	private LatLng position;
	private String title;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
