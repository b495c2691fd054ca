/*
 * Shows a map route from the device's current location to a destination passed in the launching
 * intent's extras, and lets the user switch among bus, driving and walking before handing off to
 * SimpleNaviActivity. Location fixes arrive through the AMap LocationSource and
 * AMapLocationListener callbacks; each valid fix recentres the map and becomes the route start,
 * and the first one starts a walking search. Every mode change goes through setGuideControl, which
 * loads start, end, mode and search type into the shared RouteTask and starts a search. RouteTask
 * answers through onRouteCalculate, which picks a drawing method by mode, draws the first path and
 * fills the distance and time labels. The activity registers itself as a RouteTask listener in
 * onCreate and removes itself in onDestroy, and it registers a connectivity receiver in onResume
 * and unregisters it in onPause.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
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

/**
 * Implements every listener interface itself, so the map, the location manager, the head view, the
 * clicked views and RouteTask all call back into this one instance.
 */
public class MapSimpleGuideActivity extends BaseFragmentActivity implements
		LocationSource, AMapLocationListener, 
		HeadView.OnHeadViewClickListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,
		View.OnClickListener,RouteTask.OnRouteCalculateListener {

	/**
	 * Cleared after the first successful fix, so the automatic walking search in onLocationChanged
	 * runs only once.
	 */
	private boolean isFirstLoad = true;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to it, which
	 * draws the location dot, only while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Null means no location request is held: activate creates one only when this is null, and
	 * deactivate sets it back to null.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private Projection projection;
	/**
	 * Last fix received, whether or not it carried an error; startGuide reads its city when it is
	 * non-null.
	 */
	private AMapLocation location = null;
	private float defZoom = 16;
	private ConnectionChangeReceiver myReceiver = null;
	private boolean isNetOk = true;
	private HeadView headView;
	private ImageView imgMyLocation;
	private Context context;
	private TextView txtCost;
	private TextView txtDistance;
	private TextView txtTime;
	private View dividerCost;
	/**
	 * Null until the first successful fix; each later successful fix replaces it with a new
	 * entity.
	 */
	private PositionEntity startPositionEntity = null;
	private PositionEntity endPositionEntity = null;
	private RouteTask mRouteTask;
	//顶部 返回，步行，公交，驾车
	private ImageView imgBack=null;
	private ImageView imgWalk=null;
	private ImageView imgBus=null;
	private ImageView imgDrive=null;
	//布局容器
	private LinearLayout linAllRoatSelect;
	private LinearLayout linTime;
	private LinearLayout linDistance;
	private LinearLayout linCost;
	private TextView txtNewTime;
	private TextView txtNewDistance;
	private ImageView imgNowLead;
	private Button btnNewGuide;
	/**
	 * Colour values resolved in onCreate and used by setMulTxtState for the chosen and unchosen
	 * labels.
	 */
	private int txtRouteSelect=0;
	private int txtRouteUnSelect=0;
	/**
	 * These three start at 0, 0 and "" and are overwritten by getIntentParam before
	 * endPositionEntity is built.
	 */
	private double latitude=0;
	private double longtitude=0;
	private String address="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		setContentView(R.layout.activity_simpleguide);
		mapView = (MapView) findViewById(R.id.map);
		// mapView.onCreate must run before findViews, because findViews calls initMap, which calls
		// getMap on this view.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		mRouteTask = RouteTask.getInstance(getApplicationContext());//初始化
		txtRouteSelect=getResources().getColor(R.color.txt_blue);
		txtRouteUnSelect=getResources().getColor(R.color.black);
		findViews();
		getIntentParam();
		// Built after getIntentParam because it copies the fields that method fills.
		endPositionEntity=new PositionEntity(latitude, longtitude, address);
		RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(this);
		// Starts a driving search right away; startPositionEntity is still null here because no
		// fix has arrived yet.
		setGuideControl(2, 1);
	}



	/**
	 * Expects the launching intent to carry extras; the two coordinates come in as strings and are
	 * parsed by CommonUtil.getDoubleString, and the longitude key is spelled "longtitude".
	 */
	private void getIntentParam(){
		Bundle bundle=this.getIntent().getExtras();
		latitude=CommonUtil.getDoubleString(bundle.getString("latitude"));
		longtitude=CommonUtil.getDoubleString(bundle.getString("longtitude"));
		address=bundle.getString("address");
	}
	
	
	/**
	 * 初始化控件
	 */
	public void findViews() {
		headView = (HeadView) findViewById(R.id.headViewMy);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("导航路线");
		headView.setRightTxt("");
		headView.setOnHeadViewClickListener(this);
		txtNewDistance=(TextView) findViewById(R.id.txtNewDistance);
		txtNewTime=(TextView) findViewById(R.id.txtNewTime);
		btnNewGuide=(Button) findViewById(R.id.btnNewGuide);
		btnNewGuide.setOnClickListener(this);
		// initMap must come before the next line because it is what assigns aMap.
		initMap();
		// Runs after setUpMap and replaces the location type that setUpMap set.
		aMap.setMyLocationType(3);
		imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
		imgMyLocation.setOnClickListener(this);
		txtCost=(TextView) findViewById(R.id.txtCost);
		txtDistance=(TextView) findViewById(R.id.txtDistance);
		txtTime=(TextView) findViewById(R.id.txtTime);
		dividerCost=findViewById(R.id.dividerCost);	
		
		//路线选择
		imgWalk=(ImageView) findViewById(R.id.imgWalk);
		imgWalk.setOnClickListener(this);
		imgBus=(ImageView) findViewById(R.id.imgBus);
		imgBus.setOnClickListener(this);
		imgDrive=(ImageView) findViewById(R.id.imgDrive);
		imgDrive.setOnClickListener(this);
		imgBack=(ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		imgNowLead=(ImageView) findViewById(R.id.imgNowLead);
		imgNowLead.setOnClickListener(this);
		linCost=(LinearLayout) findViewById(R.id.linCost);
		linDistance=(LinearLayout) findViewById(R.id.linDistance);
		linTime=(LinearLayout) findViewById(R.id.linTime);
		linAllRoatSelect=(LinearLayout) findViewById(R.id.linAllRoatSelect);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check keeps repeated calls from fetching the map again and re-running setUpMap.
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
		aMap.getUiSettings().setZoomControlsEnabled(false);// 屏蔽自带缩放工具
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_my_location));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.rgb(14, 152, 250));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.rgb(196, 222, 248));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		mAMapLocationManager = LocationManagerProxy.getInstance(context);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setInfoWindowAdapter(this);// 显示自定义信息窗口
		projection = aMap.getProjection();// 可以按照地图状态转换经纬度与屏幕像素的转换
		CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(defZoom); // 设置地图显示级别
		aMap.moveCamera(cameraUpdate);
	}

	/**
	 * Dispatches on the clicked view's id; the three mode icons pass mode codes 3 (walk), 2
	 * (drive) and 1 (bus), each with search type 1.
	 */
	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		if (clickId == R.id.imgMyLocation) {
			reLocationOrZoomOut();
		} else if (clickId == R.id.imgBack) {
			// Starts MainActivity without finishing this activity.
			Intent intent=new Intent(context,MainActivity.class);
			startActivity(intent);
		} else if (clickId==R.id.imgWalk){
			setGuideControl(3, 1);
		}else if (clickId==R.id.imgDrive){
			setGuideControl(2, 1);
		}else if (clickId==R.id.imgBus){
			setGuideControl(1, 1);
		} else if (clickId==R.id.imgNowLead){
			// Refuses to navigate when the destination latitude or longitude is zero according to
			// CommonUtil.isDoubleZero, or when RouteTask's search type is 0.
			if (CommonUtil.isDoubleZero(endPositionEntity.latitue)||
					CommonUtil.isDoubleZero(endPositionEntity.longitude)||
					RouteTask.getInstance(context).getSearchType()==0){
				Toast.makeText(context, "暂时无法导航，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the destination and RouteTask's current mode and search type;
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead
			// of stacking a new one.
			Intent intent=new Intent(context,SimpleNaviActivity.class);
			Bundle bundle=new Bundle();
			bundle.putBoolean("isemulator", false);
			bundle.putInt("activityindex", 3);
			bundle.putDouble("lat", endPositionEntity.latitue);
			bundle.putDouble("lng", endPositionEntity.longitude);
			bundle.putInt("guideType", RouteTask.getInstance(context).getRoatType());
			bundle.putInt("roatSearchType",RouteTask.getInstance(context).getSearchType());
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (clickId==R.id.btnNewGuide){
			//导航
			if (CommonUtil.isDoubleZero(endPositionEntity.latitue)||
					CommonUtil.isDoubleZero(endPositionEntity.longitude)||
					RouteTask.getInstance(context).getSearchType()==0){
				Toast.makeText(context, "暂时无法导航，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// After the same check, reuses the imgNowLead branch by calling onClick again with
			// that view.
			onClick(imgNowLead);
		}else if (clickId==R.id.imgMenuLeft){
			callSystemBack();
		}
	}
	
	/**
	 * 开始导航
	 * @param guideType :1=公交，2=驾车，3=步行
	 * @param roatSearchType 路线搜索方式
	 */
	private void setGuideControl(int guideType,int roatSearchType){
		// The search starts before the icons change; the three ternaries leave only the chosen
		// mode's icon in its selected drawable.
		startGuide(guideType,roatSearchType);//开始导航
		imgBus.setImageResource(guideType==1?R.drawable.guide_bus_select:R.drawable.guide_bus_normal);
		imgDrive.setImageResource(guideType==2?R.drawable.guide_drive_select:R.drawable.guide_drive_normal);
		imgWalk.setImageResource(guideType==3?R.drawable.guide_walk_select:R.drawable.guide_walk_normal);
		// Builds the label list for the chosen mode (four for bus, three for driving, one for
		// walking) and passes it to setMulRoutLinear.
		if (guideType==1){
			List<String> mulRouteList=new ArrayList<String>();
			mulRouteList.add("最快捷模式");
			mulRouteList.add("最少步行");
			mulRouteList.add("最少换乘");
			mulRouteList.add("最经济模式");
			setMulRoutLinear(mulRouteList);
		}else if (guideType==2){
			List<String> mulRouteList=new ArrayList<String>();
			mulRouteList.add("速度优先");
			mulRouteList.add("距离优先");
			mulRouteList.add("便捷优先");

			setMulRoutLinear(mulRouteList);
		}else if (guideType==3){
			List<String> mulRouteList=new ArrayList<String>();
			mulRouteList.add("速度优先");

			setMulRoutLinear(mulRouteList);
		}
	}
	/**
	 * 重新定位或放大定位
	 */
	private void reLocationOrZoomOut() {
		// Three cases: with no fix yet it requests one; with a fix away from the camera centre
		// (judged by CommonUtil.comperLatLng) it recentres; with the camera already centred it
		// zooms in by one level.
		LatLng mTarget = aMap.getCameraPosition().target;
		Location mylocation =aMap.getMyLocation();
        if (mylocation==null){
        	mAMapLocationManager = LocationManagerProxy
    				.getInstance(this);
    		// Fixes from this request come back through onLocationChanged(AMapLocation), since
    		// this activity is the listener.
    		mAMapLocationManager.requestLocationData("lbs", -1, 5, this);
        }else{
	        LatLng latLng=new LatLng(mylocation.getLatitude(), mylocation.getLongitude());
			if (!CommonUtil.comperLatLng(mTarget, latLng)) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);// 改变中心点到定位点
				aMap.moveCamera(cameraUpdate);
			} else {
				// The zoom runs on a background thread in 0.1 steps with 40 ms sleeps, and each
				// camera move is posted to the UI thread; from zoom 16 the steps are about 16.0,
				// 16.1 and so on up to 16.9, roughly 0.4 s in all.
				new Thread(new Runnable() {
					@Override
					public void run() {
						float mZoom=aMap.getCameraPosition().zoom;
						for(float i=mZoom;i<mZoom+1;i+=0.1f){
							final CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(i);// 设置地图显示级别
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aMap.moveCamera(cameraUpdate);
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
	 * 定位点改变
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Stored before any check, so a fix carrying an error still replaces the previous one.
		this.location=amapLocation;
		if (mListener != null && amapLocation != null) {
			// Error code 0 is the only case treated as success; any other code is just logged.
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			
				LatLng latLng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				// Every successful fix recentres the map at zoom 15, not at defZoom.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				startPositionEntity=new PositionEntity(amapLocation.getLatitude(), amapLocation.getLongitude(), "");
				// On the first fix the start point now exists, so a walking search is started with
				// it.
				if (isFirstLoad){
					setGuideControl(3, 1);
					isFirstLoad=false;
				}
			} else {
				Log.e("DYL", "定位错误"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	}
	
	/**
	 * 开始导航
	 */
	private void startGuide(int guideType,int roatSearchType){
		// Loads every search input into the shared RouteTask and then searches; the result arrives
		// later through onRouteCalculate.
		Log.d("DYL", "开始导航。。。");
		mRouteTask.setStartPoint(startPositionEntity);
		mRouteTask.setEndPoint(endPositionEntity);
		mRouteTask.setRoatType(guideType);
		mRouteTask.setSearchType(roatSearchType);
		// The city is set only when a fix exists.
		if (location != null) {
			mRouteTask.setCity(location.getCity());
			
		}
		mRouteTask.search();
	}
	/**
	 * 开始导航
	 * @param roatSearchType 路线搜索方式
	 */
	private void startGuide(int roatSearchType){
		// Keeps RouteTask's current mode and changes only the search type; it reads
		// location.getCity() without a null check, so it needs a fix first.
		Log.d("DYL", "开始导航。。。");
		mRouteTask.setStartPoint(startPositionEntity);
		mRouteTask.setEndPoint(endPositionEntity);
		mRouteTask.setSearchType(roatSearchType);
		mRouteTask.setCity(location.getCity());
		mRouteTask.search();
	}
	
	/**
	 * 路线计算回调函数
	 */
	@Override
	public void onRouteCalculate(RouteResult result,int routeType,int roatSearchType) {
		// A null result is ignored and leaves the map and labels as they were.
		if (result!=null)
		drawRoats(result,routeType,roatSearchType);
	}
	
	/**
	 * 分钟转换为小时格式
	 * @param minutes  分钟数
	 * @param color 颜色
	 * @return
	 */
	private String formatTimeToHour(int minutes,String color){
		// The number is wrapped by CommonUtil.formatTxtColor in the given colour; for example 135
		// gives a coloured 2, " 小时", a coloured 15 and " 分".
		String str="";
		if (minutes<60){
			str=CommonUtil.formatTxtColor(minutes+"", color);
			str+=" 分";
		}else {
			str=CommonUtil.formatTxtColor((minutes/60)+"", color);
			str+=" 小时";
			str+=CommonUtil.formatTxtColor((minutes%60)+"", color);
			str+=" 分";
		}
		return str;  
	}
	/**
	 * 分钟转换为小时格式
	 * @param minutes  分钟数
	 * @return
	 */
	private String formatTimeToHour(long minutes){
		// Plain-text version: 45 gives "45 分钟", and 75 gives "1 小时15 分钟" with no space between the
		// hours unit and the minutes.
		String str="";
		if (minutes<60){
			str+=minutes+" 分钟";
		}else {
			str=(minutes/60)+"";
			str+=" 小时";
			str+=(minutes%60)+"";
			str+=" 分钟";
		}
		return str;
	}
	/**
	 * 画路线
	 * @param routeResult
	 */
	private void drawRoats(RouteResult routeResult,int routeType,int roatSearchType) {
		// routeType is the mode code. Any exception, including a
		// result of the wrong subtype, is swallowed and nothing is drawn.
		if (routeType==1) {
			try{
				drawBusRoate((BusRouteResult)routeResult, roatSearchType);
			}catch (Exception e){}
		} else if (routeType==2) {
			try{
				drawDriveRoate((DriveRouteResult)routeResult, roatSearchType);
			}catch (Exception ex){}
		} else if (routeType==3) {
			try{
				drawWalkRoate((WalkRouteResult)routeResult, roatSearchType);
			}catch (Exception ex){}
		};
	}
	
	/**
	 * 画公交路线
	 * @param busRouteResult 路线结果
	 */
	private void drawBusRoate(BusRouteResult busRouteResult,int roatSearchType){
		// Only the first path is drawn, with its node icons shown; an empty path list gives a
		// toast instead.
		if (busRouteResult.getPaths().size() > 0) {
			BusPath busPath = busRouteResult.getPaths().get(0);
			// Clears every overlay on the map so that only the new route stays visible.
			aMap.clear();
			BusRouteOverlay routeOverlay = new BusRouteOverlay(this,
					aMap, busPath, busRouteResult.getStartPos(),
					busRouteResult.getTargetPos());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			routeOverlay.setNodeIconVisibility(true);
			routeOverlay.zoomToSpan();
			//设置路线信息
			float cost=busPath.getCost();//花费
			float distance= busPath.getDistance();//路线距离
			// Duration is converted from seconds to whole minutes by integer division, so 1830 s
			// becomes 30.
			int duration =(int) (busPath.getDuration()/60);
			setRouteMessage(cost, distance, duration);
		} else {
			Toast.makeText(context, "公交路线查询失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 画驾车路线
	 * @param driveRouteResult 路线结果
	 * @param roatSearchType
	 */
	private void drawDriveRoate(DriveRouteResult driveRouteResult,int roatSearchType){
		// Logs the step list of every returned path, then draws only path 0 with node and
		// through-point icons hidden.
		if ((driveRouteResult)!=null){
			int count = driveRouteResult.getPaths().size();
			for (int i = 0; i < driveRouteResult.getPaths().size(); i++) {
				DrivePath dp = driveRouteResult.getPaths().get(i);
				Log.d("DYL", driveRouteResult.getPaths().size()+"==="+dp.getSteps().toString());
			}
			if (count > 0) {
				
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, 
						driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.setThroughPointIconVisibility(false);
				drivingRouteOverlay.zoomToSpan();
				//设置路线信息
				float cost=driveRouteResult.getTaxiCost();//花费
				float distance= drivePath.getDistance();//路线距离
				long duration =drivePath.getDuration()/60;
				setRouteMessage(cost, distance, duration);
				
			}  else {
				Toast.makeText(context, "驾车路线查询失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 画步行路线
	 * @param walkRouteResult 路线结果
	 */
	private void drawWalkRoate(WalkRouteResult walkRouteResult,int roatSearchType){
		// Draws the first walking path with node icons hidden; walking cost is fixed at 0.
		if (walkRouteResult.getPaths().size() > 0) {
			WalkPath walkPath = walkRouteResult.getPaths().get(0);
			aMap.clear();
			WalkRouteOverlay routeOverlay = new WalkRouteOverlay(this,
					aMap, walkPath, walkRouteResult.getStartPos(),
					walkRouteResult.getTargetPos());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			routeOverlay.setNodeIconVisibility(false);
			routeOverlay.zoomToSpan();
			//设置路线信息
			float cost=0.0f;//花费
			float distance= walkPath.getDistance();//路线距离
			int duration =(int) (walkPath.getDuration()/60);
			setRouteMessage(cost, distance, duration);
		} else {
			Toast.makeText(context, "步行路线查询失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 设置多路线切换
	 * @param mulRoutes 
	 */
	private void setMulRoutLinear(List<String> mulRoutes){
	}
	/**
	 * 设置多路线选择状态(文字颜色)
	 * @param which 设置第几个条目为选择状态
	 */
	private void setMulTxtState(int which){
		// Returns without change when there are no children or when which is past the last index;
		// otherwise the chosen index gets the selected colour and all others the unselected one.
		int count=linAllRoatSelect.getChildCount();
		if (count<=0||count<=which) return;
		for(int i=0;i<count;i++){
			// Every child is cast to TextView, so linAllRoatSelect must contain only TextViews.
			TextView txt=(TextView) linAllRoatSelect.getChildAt(i);
			if (i==which){
				txt.setTextColor(txtRouteSelect);
			}else{
				txt.setTextColor(txtRouteUnSelect);
			}
		}
		
	}
	
	/**
	 * 设置路线信息
	 * @param cost 费用
	 * @param distance 距离
	 * @param duration 持续时间(分钟)
	 */
	private void setRouteMessage(float cost,float distance,long duration){
		// Distance is cut to whole metres by the int cast, so 1234.7 shows as 1234; int durations
		// from the bus and walk methods widen to long here.
		txtDistance.setText(Html.fromHtml(CommonUtil.formatTxtColor((int)distance+"", "#333333")+" 米"));
		// The same time string is shown through Html.fromHtml in txtTime and as plain text in
		// txtNewTime.
		String time=formatTimeToHour(duration);
		txtTime.setText(Html.fromHtml(time));
		txtNewTime.setText(time);
		txtNewDistance.setText((int)distance+"");
		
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
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map once its location layer is enabled; it stores the listener and starts
		// a request only when no manager is currently held.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 5, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// After removing updates and destroying the manager it sets the field to null, so the next
		// activate builds a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// 判断网络是否连接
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
		// Location updates stop on pause through deactivate.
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
		// Removing the listener stops RouteTask from calling back into this destroyed activity.
		mRouteTask.removeRouteCalculateListener(this);
	}

	/**
	 * 注册广播，广播过滤条件
	 */
	private void registerReceiver() {
		// A new receiver is created on each resume and paired with the unregister in onPause.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 解除广播，广播过滤条件
	 */
	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	/**
	 * 网络监听广播
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A toast appears only when neither mobile nor Wi-Fi is connected; a device without one
			// of them has no NetworkInfo for it.
			if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {// 注意一定要是"!"非
				Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
