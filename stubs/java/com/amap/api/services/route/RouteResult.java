// Stand-in for the AMap search SDK's RouteResult: the start and target of a route answer.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult {
	private LatLonPoint startPos;
	private LatLonPoint targetPos;

	RouteResult(RouteSearch.FromAndTo fromAndTo) {
		startPos = fromAndTo.getFrom();
		targetPos = fromAndTo.getTo();
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
