// Stand-in for the AMap location SDK's LocationManagerProxy (the location device): it takes the
// fixes of Android's own LocationManager (GPS and network) and hands each on as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<Forward> forwards = new ArrayList<Forward>();

	/** 定位设备取自最近一次 getInstance 给的 Context 所在的应用 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		instance.locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		return instance;
	}

	/** 最近一次定位(GPS 优先，其次网络)，没有时为 null */
	public AMapLocation getLastKnownLocation(String provider) {
		// The provider argument is ignored in this stub, which tries GPS and then network; AMap's
		// proxy uses the provider name, such as LocationProviderProxy.AMapNetwork, to pick its
		// source.
		for (String p : PROVIDERS) {
			Location last = locationManager.getLastKnownLocation(p);
			if (last != null) {
				return new AMapLocation(last);
			}
		}
		return null;
	}

	/** minTime 为 -1 时只定位一次 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	/**
	 * 先在主线程交出最近一次定位，再交出之后的每次定位；只定位一次时，有最近定位就不再监听，否则交出
	 * 下一次定位后停止。持续定位取代同一监听者原有的请求。
	 */
	private void request(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		boolean once = minTime < 0;
		if (!once) {
			removeUpdates(listener);
		}
		final AMapLocation last = getLastKnownLocation(provider);
		if (last != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onLocationChanged(last);
				}
			});
			if (once) {
				return;
			}
		}
		Forward forward = new Forward(listener, once);
		forwards.add(forward);
		for (String p : PROVIDERS) {
			if (locationManager.getAllProviders().contains(p)) {
				forward.source.requestLocationUpdates(p, Math.max(0, minTime), minDistance,
						forward, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (Iterator<Forward> it = forwards.iterator(); it.hasNext();) {
			Forward forward = it.next();
			if (forward.target == listener) {
				forward.source.removeUpdates(forward);
				it.remove();
			}
		}
	}

	/** 释放：停止所有监听，下次 getInstance 重新创建 */
	public void destroy() {
		for (Forward forward : forwards) {
			forward.source.removeUpdates(forward);
		}
		forwards.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** 把 Android 的定位转交给 AMap 的监听者 */
	private class Forward implements LocationListener {
		private LocationManager source = locationManager;
		private AMapLocationListener target;
		private boolean once;

		Forward(AMapLocationListener target, boolean once) {
			this.target = target;
			this.once = once;
		}

		public void onLocationChanged(Location location) {
			if (once) {
				source.removeUpdates(this);
				forwards.remove(this);
			}
			target.onLocationChanged(new AMapLocation(location));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
