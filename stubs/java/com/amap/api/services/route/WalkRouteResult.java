// Stand-in for the AMap search SDK's WalkRouteResult: the one path computed for a query.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult extends RouteResult {
	private List<WalkPath> paths = new ArrayList<WalkPath>();

	WalkRouteResult(RouteSearch.FromAndTo fromAndTo, WalkPath path) {
		super(fromAndTo);
		paths.add(path);
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
