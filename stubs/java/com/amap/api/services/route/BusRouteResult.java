// Stand-in for the AMap search SDK's BusRouteResult: the one path computed for a query.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusRouteResult extends RouteResult {
	private List<BusPath> paths = new ArrayList<BusPath>();

	BusRouteResult(RouteSearch.FromAndTo fromAndTo, BusPath path) {
		super(fromAndTo);
		paths.add(path);
	}

	public List<BusPath> getPaths() {
		return paths;
	}

	public float getTaxiCost() {
		return RouteEstimate.taxiCost(paths.get(0).getDistance());
	}
}
