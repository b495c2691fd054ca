// Stand-in for the AMap search SDK's DriveStep: the instruction and length of one step.
package com.amap.api.services.route;

public class DriveStep {
	private String instruction;
	private float distance;

	DriveStep(String instruction, float distance) {
		this.instruction = instruction;
		this.distance = distance;
	}

	@Override
	public String toString() {
		return instruction + " " + (int) distance + "米";
	}
}
