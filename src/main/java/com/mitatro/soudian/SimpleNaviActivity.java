/*
 * Shows a navigation screen. onCreate reads the target and options from the intent extras, takes
 * the last network fix as the start, and asks the AMapNavi instance to plan a walking or driving
 * route. The planner answers through the listener callbacks. onCalculateRouteSuccess shows the
 * totals and starts GPS or emulated guidance, onNaviInfoUpdate refreshes the remaining distance
 * and time, and onCalculateRouteFailure shows an error. Back and onDestroy both stop guidance, and
 * onDestroy also detaches the listener.
 */
package com.mitatro.soudian;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页：从当前位置导航到 extras 里的 (lat, lng)。guideType 3 步行，其余驾车；
 * roatSearchType 决定驾车策略；isemulator 为 true 时模拟导航。
 */
public class SimpleNaviActivity extends BaseFragmentActivity implements AMapNaviListener {
	private AMapNavi mAMapNavi;
	private TextView txtNaviDistance;
	private TextView txtNaviTime;
	/**
	 * Read from the extras in onCreate and used only when the route succeeds, to pick the
	 * navigation mode.
	 */
	private boolean isEmulator = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplenavi);
		txtNaviDistance = (TextView) findViewById(R.id.txtNaviDistance);
		txtNaviTime = (TextView) findViewById(R.id.txtNaviTime);

		// Requires extras; a missing lat or lng defaults to 0.
		Bundle bundle = getIntent().getExtras();
		isEmulator = bundle.getBoolean("isemulator", false);
		// Any guideType other than 3, including the default 2, plans a driving route.
		int guideType = bundle.getInt("guideType", 2);
		int roatSearchType = bundle.getInt("roatSearchType", 0);
		NaviLatLng end = new NaviLatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
		// 起点取最近一次定位，没有定位时路线计算失败
		AMapLocation location = LocationManagerProxy.getInstance(this)
				.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
		// start may be null here: the walk branch passes null as it is, while the drive branch
		// sends an empty start list.
		NaviLatLng start = location == null ? null
				: new NaviLatLng(location.getLatitude(), location.getLongitude());

		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		if (guideType == 3) {
			mAMapNavi.calculateWalkRoute(start, end);
		} else {
			List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
			if (start != null) {
				startList.add(start);
			}
			List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
			endList.add(end);
			// No waypoints are given; the strategy comes from the search type.
			mAMapNavi.calculateDriveRoute(startList, endList, null, getDriveStrategy(roatSearchType));
		}
	}

	/**
	 * 路线搜索方式对应的驾车策略，与 RouteTask.search() 驾车分支的对应一致：
	 * 1→0，2→2，3→8，其余→1
	 */
	private int getDriveStrategy(int roatSearchType) {
		// For example, roatSearchType 3 gives strategy 8, and 0 (the extra's default) falls
		// through to 1.
		switch (roatSearchType) {
		case 1:
			return 0;
		case 2:
			return 2;
		case 3:
			return 8;
		default:
			return 1;
		}
	}

	/** 显示剩余距离(米)和时间(秒) */
	private void showRetain(int distance, int second) {
		// Below 1000 m the distance shows in metres; otherwise in kilometres to one decimal, e.g.
		// 2360 m shows 2.4.
		if (distance < 1000) {
			txtNaviDistance.setText("剩余 " + distance + " 米");
		} else {
			txtNaviDistance.setText("剩余 " + String.format("%.1f", distance / 1000f) + " 公里");
		}
		// Seconds round up to whole minutes, e.g. 61 s gives 2 minutes and 0 s gives 0.
		int minute = (second + 59) / 60;
		// From 60 minutes on, the time is split into hours and minutes, e.g. 125 minutes shows 2
		// hours 5 minutes.
		if (minute < 60) {
			txtNaviTime.setText("约 " + minute + " 分钟");
		} else {
			txtNaviTime.setText("约 " + minute / 60 + " 小时 " + minute % 60 + " 分钟");
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
		// The path just planned supplies the first totals before any guidance update arrives.
		AMapNaviPath path = mAMapNavi.getNaviPath();
		showRetain(path.getAllLength(), path.getAllTime());
		mAMapNavi.startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		txtNaviDistance.setText("路线计算失败");
		Toast.makeText(this, "路线计算失败，请检查定位后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		showRetain(naviInfo.getPathRetainDistance(), naviInfo.getPathRetainTime());
	}

	@Override
	public void onArriveDestination() {
		Toast.makeText(this, "已到达目的地", Toast.LENGTH_SHORT).show();
	}

	/** 返回：停止导航并离开 */
	@Override
	public void onBackPressed() {
		// Guidance stops before finishing; onDestroy stops it again, so every way out of the
		// screen is covered.
		mAMapNavi.stopNavi();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNavi.stopNavi();
		// The listener is cleared so the navigator stops calling back into the destroyed activity.
		mAMapNavi.setAMapNaviListener(null);
	}
}
