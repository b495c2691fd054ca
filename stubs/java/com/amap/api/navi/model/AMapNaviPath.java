// Stand-in for the AMap navigation SDK's AMapNaviPath: length (m) and time (s) of the route.
package com.amap.api.navi.model;

public class AMapNaviPath {
	private int allLength;
	private int allTime;

	public AMapNaviPath(int allLength, int allTime) {
		this.allLength = allLength;
		this.allTime = allTime;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}
}
