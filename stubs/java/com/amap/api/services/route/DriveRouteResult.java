// Stand-in for the AMap search SDK's DriveRouteResult: the one path computed for a query.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult extends RouteResult {
	private List<DrivePath> paths = new ArrayList<DrivePath>();

	DriveRouteResult(RouteSearch.FromAndTo fromAndTo, DrivePath path) {
		super(fromAndTo);
		paths.add(path);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public float getTaxiCost() {
		return RouteEstimate.taxiCost(paths.get(0).getDistance());
	}
}
