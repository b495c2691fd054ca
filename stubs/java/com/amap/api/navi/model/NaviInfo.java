// Stand-in for the AMap navigation SDK's NaviInfo: the remaining distance (m) and time (s).
package com.amap.api.navi.model;

public class NaviInfo {
	private int pathRetainDistance;
	private int pathRetainTime;

	public NaviInfo(int pathRetainDistance, int pathRetainTime) {
		this.pathRetainDistance = pathRetainDistance;
		this.pathRetainTime = pathRetainTime;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public int getPathRetainTime() {
		return pathRetainTime;
	}
}
