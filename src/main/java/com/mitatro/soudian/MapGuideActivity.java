/*
 * Shows a map centred on the device's location and searches a route from there to a fixed
 * destination, then draws the first path found and shows its cost, distance and time. Location
 * fixes arrive in onLocationChanged(AMapLocation), which records the start point and runs a
 * walking search on the first good fix. The mode buttons and the option bar built at runtime start
 * further searches through the RouteTask from getInstance. RouteTask answers through
 * onRouteCalculate, which picks a drawing method by route type; each one clears the map, adds an
 * overlay and fills the info panel. The lifecycle callbacks forward to the MapView and start or
 * stop the connectivity receiver and location updates.
 */
package com.mitatro.soudian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.PositionEntity;
import com.mitatro.soudian.util.RouteTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

public class MapGuideActivity extends BaseFragmentActivity implements LocationSource,
		AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,View.OnClickListener,RouteTask.OnRouteCalculateListener{
	private AMap aMap;
	private MapView mapView;
	private Context context;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged pushes fixes to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Makes only the first good fix start the default walking search; later fixes just move the
	 * camera and update the start point.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Last fix received, including failed ones; startGuide reads its city when it is non-null.
	 */
	private AMapLocation location = null;
	/**
	 * Zoom level for the first camera move and for recentering from the my-location button; a good
	 * fix instead zooms to 15.
	 */
	private  float defZoom = 12.0f;
	private ConnectionChangeReceiver myReceiver = null;
	private boolean isNetOk = true;
	/**
	 * Stays null until the first good fix, and is replaced on every good fix after that, so each
	 * search starts from the latest position.
	 */
	private PositionEntity startPositionEntity = null;
	private PositionEntity endPositionEntity = null;

	private ImageView imgBack = null;
	private ImageView imgWalk = null, imgBus = null, imgDrive = null;
	private ImageView imgNowLead = null;

	/**
	 * Text colours for the selected and unselected entries of the route option bar, read from
	 * resources in onCreate.
	 */
	private int txtRouteSelect = 0, txtRouteUnSelect = 0;
	private LinearLayout linAllRoatSelect;
	private LinearLayout linCost, linDistance, linTime;
	private TextView txtCost, txtDistance, txtTime;
	private Projection projection;
	private View dividerCost;
	private ImageView imgMyLocation;

	private RouteTask mRouteTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_guide);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写


		// RouteTask.getInstance is called with the application context here and in other methods,
		// and all of them use the object it returns; this activity registers as its listener below
		// and unregisters in onDestroy.
		mRouteTask = RouteTask.getInstance(getApplicationContext());
		txtRouteSelect = getResources().getColor(R.color.txt_blue);
		txtRouteUnSelect = getResources().getColor(R.color.black);

		findViews();

		// The destination is fixed here and never changed, so every search and the navigation
		// extras use these coordinates.
		endPositionEntity = new PositionEntity(22.544356,114.085366, "华强北");
		RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(this);

	}

	public void findViews(){
		// Must run first so aMap exists before setMyLocationType below; running after setUpMap,
		// the value 3 replaces the type set there.
		init();
		aMap.setMyLocationType(3);// 地图的定位模式

		imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
		imgMyLocation.setOnClickListener(this);

		txtCost = (TextView) findViewById(R.id.txtCost); // 花费
		txtDistance = (TextView) findViewById(R.id.txtDistance);// 距离
		txtTime = (TextView) findViewById(R.id.txtTime);// 公交步行的时间
		dividerCost = findViewById(R.id.dividerCost);


		imgWalk = (ImageView) findViewById(R.id.imgWalk);
		imgWalk.setOnClickListener(this);
		imgBus = (ImageView) findViewById(R.id.imgBus);
		imgBus.setOnClickListener(this);
		imgDrive = (ImageView) findViewById(R.id.imgDrive);
		imgDrive.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		imgNowLead =(ImageView) findViewById(R.id.imgNowLead);
		imgNowLead.setOnClickListener(this);

		linCost = (LinearLayout) findViewById(R.id.linCost);
		linDistance = (LinearLayout) findViewById(R.id.linDistance);
		linTime = (LinearLayout) findViewById(R.id.linTime);

		linAllRoatSelect = (LinearLayout) findViewById(R.id.linAllRoatSelect);

	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Guard so the map is taken from the view and configured only once, even if findViews runs
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);
		MyLocationStyle	myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location));
		myLocationStyle.strokeColor(Color.rgb(14, 152, 250));
		myLocationStyle.radiusFillColor(Color.rgb(196, 222, 248));
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Keeping a manager here means activate sees a non-null manager and skips its own location
		// request.
		mAMapLocationManager = LocationManagerProxy.getInstance(context);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// The projection is read once, right after the map is obtained.
		projection = aMap.getProjection();


		CameraUpdate cameraUpdate =  CameraUpdateFactory.zoomTo(defZoom);// 改变比例尺
		aMap.moveCamera(cameraUpdate);
	}


	@Override
	public void onClick(View v) {
		// Mode buttons pass route type 3 for walk, 2 for drive and 1 for bus, always with search
		// type 1, which matches the first option highlighted by setMulRoutLinear.
		int clickId = v.getId();
		if(clickId==R.id.imgMyLocation){
			reLocationOrZoomOut();
		}else if(clickId==R.id.imgBack){
			Intent intent=new Intent(context,MainActivity.class);
			startActivity(intent);
		}else if(clickId==R.id.imgWalk){
			setGuideControl(3,1);
		}else if(clickId==R.id.imgDrive){
			setGuideControl(2,1);
		}else if(clickId==R.id.imgBus){
			setGuideControl(1,1);
		}else if(clickId==R.id.imgNowLead){
			//开始导航
			if (!CommonUtil.isDoubleZero(endPositionEntity.latitue)
					&&!CommonUtil.isDoubleZero(endPositionEntity.longitude)
					&&RouteTask.getInstance(context).getSearchType()!=0) {
				Intent intent = new Intent(context, SimpleNaviActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", false);
				bundle.putInt("activityindex", 3);
				bundle.putDouble("lat", endPositionEntity.latitue);
				bundle.putDouble("lng", endPositionEntity.longitude);
				bundle.putInt("guideType",
						RouteTask.getInstance(context).getRoatType());// 导航的类型
				bundle.putInt("roatSearchType",
						RouteTask.getInstance(context).getSearchType());// 路线搜索的类型

				intent.putExtras(bundle);
				// Brings an existing SimpleNaviActivity to the front instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}else{
				Toast.makeText(context, "暂时无法导航，请重试",Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Starts the search first, then marks the chosen mode's icon and rebuilds the option bar: four
	 * options for bus (1), three for drive (2) and one for walk (3), which setMulRoutLinear hides
	 * because it has a single entry.
	 */
	private void setGuideControl(final int guideType,int roatSearchType){
		startGuide(guideType, roatSearchType);
		imgBus.setImageResource(guideType==1?R.drawable.guide_bus_select:R.drawable.guide_bus_normal);
		imgDrive.setImageResource(guideType==2?R.drawable.guide_drive_select:R.drawable.guide_drive_normal);
		imgWalk.setImageResource(guideType==3?R.drawable.guide_walk_select:R.drawable.guide_walk_normal);

		if(guideType==1){
			List<String> list = new ArrayList<String>();
			list.add("最快捷模式");
			list.add("最少步行");
			list.add("最少换乘");
			list.add("最经济模式");
			setMulRoutLinear(list);
		}else if(guideType==2){
			List<String> list = new ArrayList<String>();
			list.add("速度优先");
			list.add("距离优先");
			list.add("便捷优先");
			setMulRoutLinear(list);
		}else if(guideType==3){
			List<String> list = new ArrayList<String>();
			list.add("速度优先");
			setMulRoutLinear(list);
		}
	}
	/**
	 * With no fix yet, asks for a single new one. With a fix, recenters at defZoom when the camera
	 * is not on it, or zooms in one level when it already is, so repeated taps first recenter and
	 * then zoom.
	 */
	private void reLocationOrZoomOut(){
		LatLng mTarget = aMap.getCameraPosition().target;
		Location myLocal = aMap.getMyLocation();
		if(myLocal==null){
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			//间隔时间为-1，则只定位一次
			mAMapLocationManager.requestLocationData(
					"lbs",-1, 5, this);
		}else{
			LatLng latLng=new LatLng(
					myLocal.getLatitude(),myLocal.getLongitude());
			if(!CommonUtil.comperLatLng(mTarget, latLng)){
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, defZoom);
				aMap.moveCamera(cameraUpdate);
			}else{
				 // The step loop sleeps between steps, so it runs on its own thread and posts each
				 // camera move to the UI thread.
				 new Thread(new Runnable() {
						public void run() {
							float mZoom = aMap.getCameraPosition().zoom;
							// Zooms in by one level in steps of 0.1, sleeping 40 ms between steps,
							// so about ten steps over roughly 400 ms; each step runs on the UI thread.
							for(float i=mZoom;i<1+mZoom;i=i+0.1f){
								final CameraUpdate update =CameraUpdateFactory.zoomTo(i);
								runOnUiThread(new Runnable() {
									public void run() {
										aMap.moveCamera(update); //逐步放大，每40ms发送一次缩放指令，避免卡顿
									}
								});
								try {
									Thread.sleep(40);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}
					}).start();
			}
		}

	}


	/**
	 * These four LocationListener callbacks are left empty; fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		this.location = amapLocation;
		// A fix is only used while the map has an active listener; an error code other than 0 is
		// logged and not shown.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {

				// 将地图的中心移动到定位点
				mListener.onLocationChanged(amapLocation);
				LatLng  latLng=new LatLng(
						amapLocation.getLatitude(),amapLocation.getLongitude());
				// Every good fix recenters at zoom 15, overriding any pan or zoom the user made
				// since the last fix.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
				startPositionEntity = new PositionEntity(amapLocation.getLatitude(), amapLocation
						.getLongitude(), "");
				if (isFirstLoad) {

					setGuideControl(3, 1);
					isFirstLoad = false;
				}
			} else {
				Log.e("DYL","定位错误"+amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	/**
	 * Copies start, end, route type and search type into the route task before search(); the city
	 * is set only once a fix exists. The result comes back later through onRouteCalculate.
	 */
	private void startGuide(int guideType, int roatSearchType) {
			Log.d("DYL","开始导航。。。");
			mRouteTask.setStartPoint(startPositionEntity);
			mRouteTask.setEndPoint(endPositionEntity);
			mRouteTask.setRoatType(guideType);
			mRouteTask.setSearchType(roatSearchType);
			if(location!=null){
				mRouteTask.setCity(location.getCity());
			}
			mRouteTask.search();

	}

	/**
	 * Changes only the search type, so the route type stays as last set by setGuideControl; the
	 * option bar uses this to switch between options of the current mode.
	 */
	private void startGuide( int roatSearchTypeMul) {
		Log.d("DYL","开始导航。。。");
		mRouteTask.setStartPoint(startPositionEntity);
		mRouteTask.setEndPoint(endPositionEntity);
		mRouteTask.setSearchType(roatSearchTypeMul);
		if(location!=null){
			mRouteTask.setCity(location.getCity());
		}
		mRouteTask.search();

	}

	@Override
	public void onRouteCalculate(RouteResult routeResult, int routeType, int roatSearchType) {
		// A null result is ignored, leaving the current drawing and panel as they are.
		if (routeResult != null)
			drawRoats(routeResult, routeType, roatSearchType);
	}
	/**
	 * 把分钟变为时分的形式
	 */
	private String formatTimeToHour(int time) {
		String timePass = "";

		// Takes minutes and returns HTML text: 45 gives "45 分", 135 gives "2 小时" and "15 分" from
		// 135 / 60 = 2 and 135 % 60 = 15.
		if (time < 60) {
			timePass = CommonUtil.formatTxtColor(time + "", "#333333") + " 分";
		} else {
			timePass = CommonUtil.formatTxtColor(time / 60 + "", "#333333") + " 小时";
			timePass += CommonUtil.formatTxtColor(time % 60 + "", "#333333") + " 分";
		}
		return timePass;
	}
	/**
	 * Route types follow setGuideControl (1 bus, 2 drive, 3 walk); the result is cast to the
	 * matching subclass, and any exception while drawing is caught and ignored.
	 */
	private void drawRoats(RouteResult routeResult, int routeType, int roatSearchType) {

		if (routeType == 1){//公交
			try {
				drawBusRoate((BusRouteResult)routeResult,roatSearchType);
			} catch (Exception e) {
			}
		}else if (routeType == 2){//驾车
			try {
				drawDriveRoate((DriveRouteResult)routeResult, roatSearchType);
			} catch (Exception e) {
			}
		}else if (routeType == 3){//步行
			try {
				drawWalkRoate((WalkRouteResult)routeResult,roatSearchType);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Draws only the first path. Clearing the map first removes the previous route's overlay
	 * before the new one is added.
	 */
	private void drawBusRoate(BusRouteResult result, int roatSearchType) {

		if (result.getPaths().size() > 0) {
			BusPath busPath = result.getPaths().get(0);
			aMap.clear();// 清理地图上的所有覆盖物
			BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath,
					result.getStartPos(), result.getTargetPos());
			busRouteOverlay.removeFromMap();
			busRouteOverlay.addToMap();
			busRouteOverlay.setNodeIconVisibility(true);//显示转弯的节点
			// Moves the camera so the whole route fits on screen.
			busRouteOverlay.zoomToSpan();
			float cost = busPath.getCost();
			float dist = busPath.getDistance();
			// The duration is divided by 60 and truncated to whole minutes, so 1830 becomes 30;
			// formatTimeToHour then splits it into hours and minutes.
			int time = (int)(busPath.getDuration() / 60);
			setRouteMessage(cost,dist,time);
		} else {
			Toast.makeText(context, "公交路线查询失败", Toast.LENGTH_SHORT).show();

		}

	}
	private void drawDriveRoate(DriveRouteResult result, int roatSearchType) {
		if (result != null) {
			int size = result.getPaths().size();
			// Logs the steps of every returned path, while only the first path is drawn below.
			for (int i = 0; i < result.getPaths().size(); i++) {
				DrivePath path=result.getPaths().get(i);
				Log.d("DYL",result.getPaths().size()+"==="+
				path.getSteps().toString());
			}

			if (size > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath, result.getStartPos(),
						result.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.setThroughPointIconVisibility(false);
				drivingRouteOverlay.zoomToSpan();

				// The fare shown for driving is the taxi cost of the whole result, not a value
				// taken from the path.
				float cost = result.getTaxiCost();
				float dist = drivePath.getDistance();
				int time = (int)(drivePath.getDuration() / 60);
				setRouteMessage(cost,dist,time);
			} else {
				Toast.makeText(context, "驾车路线查询失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Rebuilds the option bar from scratch on each mode change. Each entry gets equal width
	 * through weight 1 and its index as tag; a tap highlights it and searches with the index plus
	 * one, so the third bus entry, tag 2, searches with type 3. A list of one entry or fewer hides
	 * the bar.
	 */
	private void setMulRoutLinear(List<String> list) {

		linAllRoatSelect.removeAllViews();// 移除所有的view
		if (list != null && list.size() > 1) {
			linAllRoatSelect.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				TextView textView = new TextView(context);
				textView.setText(list.get(i));
				LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				txtParams.weight = 1;
				txtParams.gravity = Gravity.CENTER;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setLayoutParams(txtParams);
				textView.setTag(i);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int whichPost = (Integer) v.getTag();
						setMulTxtState(whichPost);
						startGuide(whichPost+1);
					}
				});
				linAllRoatSelect.addView(textView, i);

			}
			// Highlights the first entry to match search type 1, which setGuideControl uses.
			setMulTxtState(0);
		} else {
			linAllRoatSelect.setVisibility(View.GONE);
		}
	}
	private void setMulTxtState(int whichPost) {
		int viewCount = linAllRoatSelect.getChildCount();
		// An index outside the current children changes no colours.
		if (viewCount > 0 && viewCount > whichPost) {
			for (int i = 0; i < viewCount; i++) {
				TextView child = (TextView) linAllRoatSelect.getChildAt(i);
				if (i == whichPost) {
					child.setTextColor(txtRouteSelect);
				} else {
					child.setTextColor(txtRouteUnSelect);
				}

			}
		}
	}
	/**
	 * 设置路线的文字状态
	 *
	 * @param cost
	 * @param dist
	 * @param time
	 */
	private void setRouteMessage(float cost, float dist, int time) {

		// Reads the route type from the route task, not from the drawn result; for walking (3) the
		// cost field and its divider are hidden.
		if(RouteTask.getInstance(context).getRoatType() == 3){//步行时不显示费用
			linCost.setVisibility(View.GONE);
			dividerCost.setVisibility(View.GONE);
		}else{
			linCost.setVisibility(View.VISIBLE);
			// Cost and distance are truncated to whole numbers, so 12.8 shows as "12 元".
			txtCost.setText(Html.fromHtml(CommonUtil.formatTxtColor((int) cost +"", "#333333")+" 元"));
			dividerCost.setVisibility(View.VISIBLE);
		}
		txtDistance.setText(Html.fromHtml(CommonUtil.formatTxtColor((int)dist+"", "#333333")+" 米"));
		txtTime.setText(Html.fromHtml(formatTimeToHour(time)));
	}

	private void drawWalkRoate(WalkRouteResult result, int roatSearchType) {
		if (result.getPaths().size() > 0) {
			WalkPath walkPath = result.getPaths().get(0);
			aMap.clear();// 清理地图上的所有覆盖物

			WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
					this, aMap, walkPath, result.getStartPos(),
					result.getTargetPos());
			walkRouteOverlay.removeFromMap();
			walkRouteOverlay.addToMap();
			walkRouteOverlay.setNodeIconVisibility(false);//隐藏转弯的节点
			walkRouteOverlay.zoomToSpan();

			// Walking has no fare; the 0 is never shown because setRouteMessage hides the cost
			// field for route type 3.
			float cost = 0;
			float dist = walkPath.getDistance();
			int time = (int)(walkPath.getDuration() / 60);
			setRouteMessage(cost,dist,time);

		} else  {
			Toast.makeText(context, "步行路线查询失败", Toast.LENGTH_SHORT).show();
		}
	}




	/**
	 * Returning null from both adapter methods adds no custom view to marker windows.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 自定义infowindow窗口
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the click unconsumed, so the map's default marker handling runs.
		return false;
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only requests a fix when no manager exists; a manager left by setUpMap or
		// reLocationOrZoomOut means no request here.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 间隔时间为-1，则只定位一次；距离间隔单位是米
			mAMapLocationManager.requestLocationData(
					"lbs",-1, 5, this);
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the manager and nulls it, so the next activate or my-location tap
		// creates a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// A new receiver is created and registered on every resume and unregistered on every
		// pause.
		registerReceiver();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		unregisterReceiver();
		// Location updates stop while paused; onLocationChanged ignores fixes while mListener is
		// null.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Removes the listener added in onCreate, so route results no longer reach this activity
		// after it is destroyed.
		mRouteTask.removeRouteCalculateListener(this);
	}
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);

	}
	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}
	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 设备可能没有移动网络或WiFi模块，此时对应的NetworkInfo为null
			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();

			}
		}

	}

}
