// Stand-in for the AMap search SDK's route Path: the length (m) and time (s) of one path.
package com.amap.api.services.route;

public class Path {
	private float distance;
	private long duration;

	Path(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
