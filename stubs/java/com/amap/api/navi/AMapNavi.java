// Stand-in for the AMap navigation SDK's AMapNavi (the navigation engine): the route between two
// points gets the length and time RouteEstimate computes; navigating reports the remaining
// distance and time from each Android fix, until arrival; the emulator mode runs like GPS mode.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.RouteEstimate;

import java.util.List;

/**
 * Route length is the great-circle line times RouteEstimate's detour factor rather than road data.
 * Navigation then follows the device's own location fixes. Callbacks arrive on the main looper.
 */
public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;
	/** 剩余距离小于此值(米)即到达 */
	private static final float ARRIVED = 20;
	private static AMapNavi instance;
	private Context context;
	/** GPS 导航时接收定位的 LocationManager */
	private LocationManager fixSource;
	private Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviListener listener;
	private AMapNaviPath naviPath;
	private NaviLatLng from, to;
	private int mode;
	private double lat, lng;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		return calculate(from, to, RouteEstimate.WALK);
	}

	/** 驾车策略不影响这里的估算 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		// Only the first start and end points are used; wayPoints and strategy are ignored here,
		// whereas the AMap engine plans the route with them.
		return calculate(from == null || from.isEmpty() ? null : from.get(0),
				to == null || to.isEmpty() ? null : to.get(0), RouteEstimate.DRIVE);
	}

	/** 在主线程回调结果；起点或终点缺失时失败(3 起点错误，6 终点错误) */
	private boolean calculate(NaviLatLng start, NaviLatLng end, int mode) {
		stopNavi();
		naviPath = null;
		final int error = start == null ? 3 : end == null ? 6 : 0;
		if (error == 0) {
			float d = RouteEstimate.distance(start.getLatitude(), start.getLongitude(),
					end.getLatitude(), end.getLongitude());
			naviPath = new AMapNaviPath((int) d, (int) RouteEstimate.duration(d, mode));
			this.from = start;
			this.to = end;
			this.mode = mode;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (error == 0) {
					listener.onCalculateRouteSuccess();
				} else {
					listener.onCalculateRouteFailure(error);
				}
			}
		});
		return error == 0;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/** 从起点开始导航：先报一次全程，再按每次定位更新 */
	public boolean startNavi(int naviType) {
		if (naviPath == null) {
			return false;
		}
		stopNavi();
		lat = from.getLatitude();
		lng = from.getLongitude();
		report();
		fixSource = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// naviType is ignored, so EmulatorNaviMode also waits for real fixes instead of simulating
		// travel along the route as the AMap engine does.
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (fixSource.getAllProviders().contains(p)) {
				fixSource.requestLocationUpdates(p, 1000, 0, fixListener, Looper.getMainLooper());
			}
		}
		return true;
	}

	public void stopNavi() {
		if (fixSource != null) {
			fixSource.removeUpdates(fixListener);
			fixSource = null;
		}
	}

	/** 报剩余距离和时间；到达时停止导航并通知 */
	private void report() {
		float d = RouteEstimate.distance(lat, lng, to.getLatitude(), to.getLongitude());
		boolean arrived = d < ARRIVED;
		if (arrived) {
			d = 0;
			stopNavi();
		}
		if (listener != null) {
			listener.onNaviInfoUpdate(new NaviInfo((int) d, (int) RouteEstimate.duration(d, mode)));
			if (arrived) {
				listener.onArriveDestination();
			}
		}
	}

	/** GPS 导航：Android 的每次定位 */
	private LocationListener fixListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			report();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
}
