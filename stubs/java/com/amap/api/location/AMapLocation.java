// Stand-in for the AMap location SDK's AMapLocation: an Android fix handed on without error; no
// reverse geocoding here, so the city is empty.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getCity() {
		return "";
	}
}
