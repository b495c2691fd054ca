// Stand-in for the AMap search SDK's BusPath: one computed path.
package com.amap.api.services.route;

public class BusPath extends Path {
	BusPath(float distance, long duration) {
		super(distance, duration);
	}

	/** 公交票价(元) */
	public float getCost() {
		return RouteEstimate.busCost(getDistance());
	}
}
