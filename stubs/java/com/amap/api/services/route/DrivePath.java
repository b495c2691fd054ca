// Stand-in for the AMap search SDK's DrivePath: one computed path made of a single step.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath extends Path {
	private List<DriveStep> steps = new ArrayList<DriveStep>();

	DrivePath(float distance, long duration) {
		super(distance, duration);
		steps.add(new DriveStep("驾车到达终点", distance));
	}

	public List<DriveStep> getSteps() {
		return steps;
	}
}
