// Stand-in helper (no AMap counterpart): the distance, time, bus fare and taxi cost that the route
// server and the navigation engine would compute, estimated here from the two points and the mode.
package com.amap.api.services.route;

public class RouteEstimate {
	public static final int BUS = 1;
	public static final int DRIVE = 2;
	public static final int WALK = 3;
	/** 道路比直线绕远的系数 */
	private static final double DETOUR = 1.3;
	private static final double EARTH_RADIUS = 6371000;

	/** 路线距离(米)：大圆距离乘绕路系数 */
	public static float distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))) * DETOUR);
	}

	/** 平均速度(米/秒)：步行 4.5km/h，公交(含候车) 15km/h，驾车(市区) 30km/h */
	public static double speed(int mode) {
		return mode == WALK ? 1.25 : mode == BUS ? 4.2 : 8.3;
	}

	/** 用时(秒) */
	public static long duration(float distance, int mode) {
		return Math.round(distance / speed(mode));
	}

	/** 公交票价(元)：10 公里内 2 元，之后每 5 公里加 1 元 */
	public static float busCost(float distance) {
		return 2f + (float) Math.ceil(Math.max(0f, distance / 1000f - 10f) / 5f);
	}

	/** 出租车费(元)：起步 3 公里 10 元，之后每公里 2.6 元 */
	public static float taxiCost(float distance) {
		return 10f + Math.max(0f, distance / 1000f - 3f) * 2.6f;
	}
}
