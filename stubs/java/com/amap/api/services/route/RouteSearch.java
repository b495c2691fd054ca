// Stand-in for the AMap search SDK's RouteSearch (the route server): each query is answered on
// the main thread with one path whose length and time RouteEstimate computes from the two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {
	private OnRouteSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		float d = distance(query.fromAndTo);
		final BusRouteResult result = new BusRouteResult(query.fromAndTo,
				new BusPath(d, RouteEstimate.duration(d, RouteEstimate.BUS)));
		handler.post(new Runnable() {
			public void run() {
				listener.onBusRouteSearched(result, 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		float d = distance(query.fromAndTo);
		final DriveRouteResult result = new DriveRouteResult(query.fromAndTo,
				new DrivePath(d, RouteEstimate.duration(d, RouteEstimate.DRIVE)));
		handler.post(new Runnable() {
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		float d = distance(query.fromAndTo);
		final WalkRouteResult result = new WalkRouteResult(query.fromAndTo,
				new WalkPath(d, RouteEstimate.duration(d, RouteEstimate.WALK)));
		handler.post(new Runnable() {
			public void run() {
				listener.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static float distance(FromAndTo ft) {
		return RouteEstimate.distance(ft.from.getLatitude(), ft.from.getLongitude(),
				ft.to.getLatitude(), ft.to.getLongitude());
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);
	}

	public static class FromAndTo {
		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/** 公交查询：mode 为换乘策略，city 为所在城市，不影响这里的估算 */
	public static class BusRouteQuery {
		private FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** 驾车查询：mode 为驾车策略，途经点和避让区域不影响这里的估算 */
	public static class DriveRouteQuery {
		private FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		private FromAndTo fromAndTo;

		/**
		 * The mode argument is dropped in this stub; the estimate depends only on the two points.
		 */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}
}
