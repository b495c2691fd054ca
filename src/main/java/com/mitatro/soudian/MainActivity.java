/*
 * Shows a map of charging stores with the user's position, a side drawer menu and a bottom button
 * that opens the nearest suitable store. On each resume it registers a network-change receiver and
 * starts a background merchant request and an auto-login request. Both threads post their replies
 * to handler, which turns merchant data into markers and login data into the drawer's user
 * details. Marker titles carry indexes into listMarkList, which both the info window and the
 * bottom button read, so the markers and that list must come from the same load. A location fix
 * with either coordinate at or below 1.1 is treated as missing, and two back presses within two
 * seconds end the process.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.adapter.MainMenuAdapter;
import com.mitatro.soudian.ui.CircleImageView;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.ui.MyExpandMenu;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own LocationSource, location listener, default info-window adapter,
 * marker-click listener and click listener. The two onItemClick overloads serve different sources:
 * the drawer ListView and the AlertView shown when the network drops.
 */
public class MainActivity extends BaseFragmentActivity implements HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener, LocationSource,
		AMapLocationListener,AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,View.OnClickListener,OnItemClickListener {

	private MapView mapView;
	private AMap aMap;
	private DrawerLayout mDrawerLayout = null;
	private HeadView headView;
	private TextView txtName;
	private TextView txtBalance;
	private TextView txtDeposit;
	
	private TextView txtLogin;
	private TextView txtRegest;
	private ListView listMenu;
	private MainMenuAdapter mainMenuAdapter=null;
	private ImageView imgMyLocation;
	private List<HashMap<String,String>> list;
	private LinearLayout relativeHead;
	private LinearLayout linHead;
	private LinearLayout linMoney;
	private MyExpandMenu myExpandMenu=null;
	private boolean isFirstLoad=true;
	/**
	 * Request code checked in onActivityResult, where the returned extras are read for a "result"
	 * string.
	 */
	private final static int SCANNIN_GREQUEST_CODE=1111;
	/**
	 * Last AMapLocation passed to onLocationChanged, stored even when that fix carries a non-zero
	 * error code.
	 */
	private AMapLocation location=null;
	/**
	 * Zoom level used whenever the camera is centered on the user, both in onResume and from the
	 * my-location button.
	 */
	private float defZoom=16;
	private Context context;
	private Activity activity;
	private CircleImageView imgHead;
	
	private LinearLayout linLogOrRegest;
	private Button linWandCharge;
	private Button linWandReBack;
	private ConnectionChangeReceiver myReceiver=null;
	private boolean isNetOk=true;
	/**
	 * Set from the "memberinfo" field of a successful message-2 reply in handler.
	 */
	private String code="";
	private String Merchants="";
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	private Projection projection;
	/**
	 * Markers from the latest addMarkersToMap call, kept so the next load can remove them before
	 * adding new ones.
	 */
	private ArrayList<Marker> markerList=null;
	/**
	 * Store records from the latest successful merchant reply; entry i belongs to the marker whose
	 * title is the string of i.
	 */
	private List<HashMap<String,String>> listMarkList=new ArrayList<HashMap<String,String>>();
	/**
	 * Resolved in onCreate and handed to IndexRunnable; the Merchants URL is handled the same way
	 * for MerchantsRunnable.
	 */
	private String login="";
	/**
	 * Replaced by a freshly inflated view on every CustInfoWindow.getInfoWindow call.
	 */
	LinearLayout linerInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		activity=this;
		this.login=NetUtil.getUrl(context, R.string.login);
		setContentView(com.mitatro.soudian.R.layout.activity_main);
		Merchants=NetUtil.getUrl(context,R.string.Merchants);
		mapView = (MapView) findViewById(com.mitatro.soudian.R.id.map);// 获取地图引用
		// The MapView lifecycle calls (onCreate here, then onResume, onPause, onSaveInstanceState
		// and onDestroy below) are forwarded from the matching activity callbacks.
		mapView.onCreate(savedInstanceState);
		findViews();
		// Starts with only the charge button showing; the login/register row and the return button
		// are hidden.
		showWhichBotomControl(2);
	}
	
	/***
	 * 尝试自动登录
	 */
	private void attempAutoLogin(){
		// Credentials are read from the preference keys "telnumber" and "password".
		String phone=SharedPreferencesUtil.getSharePerence(context, "telnumber", "");
		String password=SharedPreferencesUtil.getSharePerence(context, "password", "");
		// Nothing is sent when CommonUtil.isExitEmpty reports the stored phone or password as
		// empty.
		if(!CommonUtil.isExitEmpty(phone,password)){
			MobclickAgent.onProfileSignIn(phone);
			HashMap<String,String> hashMap=new HashMap<String,String>();
			hashMap.put("telnumber", phone);
			hashMap.put("password", password);
			// The reply comes back to handler as message 6; a failed login leaves the current
			// state unchanged.
			new Thread(new IndexRunnable(login,hashMap)).start();
		}	
	}
	
	/**
	 * Fills the drawer from StaticClass.hashMapUserInfo. When logged out, only the name and the
	 * money row are changed, so the avatar and other fields keep whatever they showed before.
	 */
	private void setLocalData(){
		if(!StaticClass.isLogin){
			txtName.setText("未登陆");
			linMoney.setVisibility(View.GONE);
		}else{
			linMoney.setVisibility(View.VISIBLE);
			String imgUrl=NetUtil.getImageUrl(context,StaticClass.hashMapUserInfo.get("pic"));
			setNetImage(imgUrl,imgHead);
			txtName.setText(StaticClass.hashMapUserInfo.get("username"));
			
			String balance=StaticClass.hashMapUserInfo.get("balance");
			String balance1=StaticClass.hashMapUserInfo.get("balance1");
			// Both balances are parsed with 0 as the fallback and added, e.g. "12.5" and "3" give
			// 15.5, shown as 15.50.
			double bal=CommonUtil.getDoubleNum(balance, 0)+CommonUtil.getDoubleNum(balance1, 0);
			txtBalance.setText(CommonUtil.formatDoubleLength(bal, 2));
			// Index 2 is the message entry built by getMenuList, and its resNum is the badge
			// count, so reordering getMenuList would move this count onto another row.
			list.get(2).put("resNum", StaticClass.hashMapUserInfo.get("messCount"));
			mainMenuAdapter.notifyDataSetChanged();
			txtDeposit.setText(CommonUtil.formatDoubleLength(StaticClass.hashMapUserInfo.get("cash_pledge"), 2));
			
			// message_state sets both this label and the sort key used in onClick: "0" pairs with
			// return_power_count and "1" with loan_power_count. Any other value leaves the label
			// as it was and only logs.
			String message_state=StaticClass.hashMapUserInfo.get("message_state");
			if("0".equals(message_state)){
				linWandCharge.setText("我要充电");
			}else if("1".equals(message_state)){
				linWandCharge.setText("我要归还");
			}else{
				System.out.println("借还状态出现问题，请稍后重试");
				Log.e("DYL","借还状态出现问题，请稍后重试");
			}
		}
	}
	
	/***
	 * 加载地图数据
	 */
	private void LoadMapData(){
		// Both coordinates are sent as the fixed string "0"; the reply is parsed in handler under
		// message 5.
		String lon="0";
		String lat="0";
		HashMap<String,String> hashMap=new HashMap<String,String>();
		hashMap.put("lon", lon);
		hashMap.put("lat", lat);
		new Thread(new MerchantsRunnable(Merchants,hashMap)).start();
	}
	
	/***
	 * 地图marker初始化
	 * @param list
	 */
	private void addMarkersToMap(List<HashMap<String,String>> list){
		// All options are built first so the markers are added in a single addMarkers call.
		ArrayList<MarkerOptions> markerOptionlst1=new ArrayList<MarkerOptions>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String,String> hashMap=list.get(i);
			addsingletonMarker(hashMap,markerOptionlst1,i);
		}
		// Markers are added in list order, so the index written into each title matches its
		// position in list. The previous load's markers go first.
		if(markerList!=null){
			for(Marker marker:markerList){
				marker.remove();
			}
		}
		markerList=aMap.addMarkers(markerOptionlst1,true);
		// Replaces the activity's own adapter, set in setUpMap, whose methods return null, so
		// markers show the store view from the first successful load on.
		CustInfoWindow custInfoWindow=new CustInfoWindow();
		aMap.setInfoWindowAdapter(custInfoWindow);
		aMap.setOnMarkerClickListener(this);
	}
	
	/**
	 * whichTag becomes the marker title, e.g. the third record gets "2", which CustInfoWindow
	 * parses back into an index into listMarkList.
	 */
	private void addsingletonMarker(HashMap<String,String> hashMap,ArrayList<MarkerOptions> markerOptionlst1,int whichTag){
		MarkerOptions markerO=new MarkerOptions();
		markerO.icon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.point_map)));
		
		// Coordinates are parsed with 0 passed as the fallback; the calls read the "lat" and "lon"
		// keys and call toString on them directly.
		Double lat=CommonUtil.getDoubleNum(hashMap.get("lat").toString(),0);
		Double lng=CommonUtil.getDoubleNum(hashMap.get("lon").toString(),0);
		com.amap.api.maps.model.LatLng latlng=new com.amap.api.maps.model.LatLng(lat, lng);
		markerO.position(latlng);
		markerO.title(whichTag+"");
		markerOptionlst1.add(markerO);
	}
	
	@SuppressWarnings("deprecation")
	public void findViews() {
		// initMap must run before the next line, which already uses aMap.
		initMap();

		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_left));
		headView.setTitleImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_title));
		headView.setRightImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_right));
		headView.setOnHeadViewClickListener(this);

		txtName = (TextView) findViewById(R.id.txtName);
		txtBalance = (TextView) findViewById(R.id.txtBalance);
		txtDeposit = (TextView) findViewById(R.id.txtDeposit);
		
		listMenu = (ListView) findViewById(R.id.listMenu);
		listMenu.setOnItemClickListener(this);
		// list must be filled before the adapter is created, because the adapter takes the same
		// list object that setLocalData later updates.
		getMenuList();
		mainMenuAdapter=new MainMenuAdapter(context, list, R.layout.item_main_menu);
		listMenu.setAdapter(mainMenuAdapter);

		imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
		imgMyLocation.setOnClickListener(this);

		relativeHead = (LinearLayout) findViewById(R.id.relativeHead);
		relativeHead.setOnClickListener(this);
		linHead = (LinearLayout) findViewById(R.id.linHead);
		linMoney = (LinearLayout) findViewById(R.id.linMoney);
		
		myExpandMenu = (MyExpandMenu) findViewById(R.id.myExpandMenu);
		// Expand-menu taps go to showToast, whose body is empty, so they have no visible effect.
		myExpandMenu.setInterfaceMenu(new MyExpandMenu.InterfaceExpandMenu() {

			@Override
			public void itemClicked(int which) {
				showToast(which);
			}
		});
		
		txtLogin=(TextView) findViewById(R.id.txtLogin);
		txtLogin.setOnClickListener(this);
		
		txtRegest=(TextView) findViewById(R.id.txtRegest);
		txtRegest.setOnClickListener(this);
		
		linWandCharge=(Button) findViewById(R.id.linWandCharge);
		linWandCharge.setOnClickListener(this);
		linWandReBack=(Button) findViewById(R.id.linWandReBack);
		
		linLogOrRegest=(LinearLayout) findViewById(R.id.linLogOrRegest);
		imgHead=(CircleImageView) findViewById(R.id.imgHead);
		
	}

	/**
	 * 1 shows the login/register row, 2 the charge button and 3 the return button; any other value
	 * hides all three.
	 */
	public void showWhichBotomControl(int which){
		linLogOrRegest.setVisibility(which==1?View.VISIBLE:View.GONE);
		linWandCharge.setVisibility(which==2?View.VISIBLE:View.GONE);
		linWandReBack.setVisibility(which==3?View.VISIBLE:View.GONE);
	}
	
	public void showToast(int which) {
	}

	private void initMap() {
		// The null check makes setUpMap run at most once for this activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		// With this activity registered as LocationSource, turning the location layer on lets the
		// map call activate with its own listener.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.getUiSettings().setZoomControlsEnabled(false);// 禁止放大缩小按扭
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location));
		myLocationStyle.strokeColor(Color.rgb(14, 152, 250));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.rgb(196, 222, 248));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		
		// Created here; activate reuses it when non-null, and deactivate destroys it and sets it
		// to null.
		mAMapLocationManager = LocationManagerProxy.getInstance(context);
		
		aMap.setLocationSource(this);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.getUiSettings().setTiltGesturesEnabled(false);//禁用倾斜手势
		aMap.getUiSettings().setScaleControlsEnabled(true);//设置比例尺是否可见
		// This adapter returns null views until addMarkersToMap installs CustInfoWindow.
		aMap.setInfoWindowAdapter(this); 
		projection = aMap.getProjection(); // 可以将经纬度转为屏幕坐标
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgMenuLeft) {// 设置左边
			mDrawerLayout.openDrawer(Gravity.LEFT);
		} else if (v.getId() == R.id.imgMyLocation) {// 我的位置
			reLocationOrZoomOut();
		} else if (v.getId()==R.id.txtLogin) {// 登录
			startActivity(new Intent(context,LoginActivity.class));
		} else if (v.getId()==R.id.txtRegest) {// 注册
			startActivity(new Intent(context,RegistActivity.class));
		} else if(v.getId()==R.id.linWandCharge){//充电
			com.amap.api.maps.model.LatLng myLatlng=null;
			Location location = aMap.getMyLocation();// 获取定位信息
			// The same no-fix test appears in five places: a null fix, or a latitude or longitude
			// at or below 1.1, so a fix at (0,0) is rejected with this toast.
			if(location==null || location.getLatitude()<=1.1 || location.getLongitude()<=1.1){
				CommonUtil.UToastShort(context, "未获取到定位信息，请检查是否安全软件已禁止定位！");
				return;
			}
			
			// When logged out, login is opened with IfOkJump naming MainActivity so that the login
			// screen can route back here.
			if(!StaticClass.isLogin){
				HashMap<String,String> hashMap=new HashMap<String,String>();
				hashMap.put("IfOkJump",MainActivity.class.getName());
				startActivity(activity,LoginActivity.class,hashMap);
			}else{
				String message_state=StaticClass.hashMapUserInfo.get("message_state");
				String sortKey="";
				if("0".equals(message_state)){
					sortKey="return_power_count";
				}else if("1".equals(message_state)){
					sortKey="loan_power_count";
				}else{
					// An unknown message_state returns without any feedback to the user.
					return;
				}
				
				myLatlng=new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude());
				// For example, with store A at 300 m and a count of 0 and store B at 800 m and a
				// count of 2, B is chosen. A result of -1 means no store qualifies, and nothing
				// happens.
				int nearPosition=getTopPosition(listMarkList, myLatlng,sortKey);
				if(nearPosition>=0){
					HashMap<String,String> hashMap=listMarkList.get(nearPosition);
					// A new map with a fixed set of keys is passed on, unlike the info-window
					// click, which passes the listMarkList entry itself.
					HashMap<String,String> intentHashMap=new HashMap<String, String>();
					intentHashMap.put("myLat", location.getLatitude()+"");
					intentHashMap.put("myLon", location.getLongitude()+"");
					intentHashMap.put("username", hashMap.get("username"));
					intentHashMap.put("loan_power_count", hashMap.get("loan_power_count"));
					intentHashMap.put("return_power_count", hashMap.get("return_power_count"));
					intentHashMap.put("lat", hashMap.get("lat"));
					intentHashMap.put("lon", hashMap.get("lon"));
					intentHashMap.put("address", hashMap.get("address"));
					intentHashMap.put("owner_telnumber", hashMap.get("owner_telnumber"));
					startActivity(activity,StoreInfoActivity.class,intentHashMap);
				}
			}		
		}else if(v.getId()==R.id.relativeHead){//头像
			if(StaticClass.isLogin){
				startActivity(activity,PersonProfileActivity.class);
			}else{
				CommonUtil.UToastShort(context, "请先登录");
				HashMap<String,String> hashMap=new HashMap<String,String>();
				hashMap.put("IfOkJump",PersonProfileActivity.class.getName());
				startActivity(activity,LoginActivity.class,hashMap);
			}
		}else if(v.getId()==R.id.imgMenuRight){
			// The right header image opens the store list with the current fix as lat and lon.
			Location location = aMap.getMyLocation();// 获取定位信息
			if(location==null || location.getLatitude()<=1.1 || location.getLongitude()<=1.1){
				CommonUtil.UToastShort(context, "未获取到定位信息，请检查是否安全软件已禁止定位！");
				return;
			}
			
			HashMap<String,String> hashMap=new HashMap<String,String>();
			hashMap.put("lat", location.getLatitude()+"");
			hashMap.put("lon", location.getLongitude()+"");
			startActivity(activity,StoresActivity.class,hashMap);
		}
	}

	
	/**
	 * Builds six entries whose position onItemClick switches on; resid holds a drawable id as a
	 * string, and only the message entry has resNum, starting at "0".
	 */
	private void getMenuList() {
		list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("resid", R.drawable.menu_account + "");
		hashMap.put("restxt", "我的账户");
		list.add(hashMap);

		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("resid", R.drawable.menu_borrow_return + "");
		hashMap1.put("restxt", "借还记录");
		list.add(hashMap1);

		HashMap<String, String> hashMap2 = new HashMap<String, String>();
		hashMap2.put("resid", R.drawable.menu_message + "");
		hashMap2.put("restxt", "我的消息");
		hashMap2.put("resNum", "0");
		list.add(hashMap2);

		HashMap<String, String> hashMap3 = new HashMap<String, String>();
		hashMap3.put("resid", R.drawable.menu_setting + "");
		hashMap3.put("restxt", "设置");
		list.add(hashMap3);

		HashMap<String, String> hashMap4 = new HashMap<String, String>();
		hashMap4.put("resid", R.drawable.menu_diamond + "");
		hashMap4.put("restxt", "分享有礼");
		list.add(hashMap4);

		HashMap<String, String> hashMap5 = new HashMap<String, String>();
		hashMap5.put("resid", R.drawable.menu_help + "");
		hashMap5.put("restxt", "帮助");
		list.add(hashMap5);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every entry except help (position 5) needs login; otherwise a toast is shown and login
		// opens with IfOkJump naming the intended activity.
		if (parent.getId() == R.id.listMenu) {
			if (position == 0) {// 我的账户
				if(StaticClass.isLogin){
					startActivity(activity,MyAccountActivity.class);
				}else{
					CommonUtil.UToastShort(context, "请先登录");
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("IfOkJump",MyAccountActivity.class.getName());
					startActivity(activity,LoginActivity.class,hashMap);
				}
			} else if (position == 1) {// 借还记录
				if(StaticClass.isLogin){
					startActivity(new Intent(context, BorrowStateActivity.class));
				}else{
					CommonUtil.UToastShort(context, "请先登录");
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("IfOkJump",BorrowStateActivity.class.getName());
					startActivity(activity,LoginActivity.class,hashMap);
				}
			} else if (position == 2) {// 我的消息
				if(StaticClass.isLogin){
					startActivity(new Intent(context, MessageActivity.class));
				}else{
					CommonUtil.UToastShort(context, "请先登录");
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("IfOkJump",MessageActivity.class.getName());
					startActivity(activity,LoginActivity.class,hashMap);
				}
			} else if (position == 3) {// 设置
				if(StaticClass.isLogin){
					startActivity(new Intent(context, SettingActivity.class));
				}else{
					CommonUtil.UToastShort(context, "请先登录");
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("IfOkJump",SettingActivity.class.getName());
					startActivity(activity,LoginActivity.class,hashMap);
				}
			} else if (position == 4) {// 分享有礼
				if(StaticClass.isLogin){
					startActivity(new Intent(context, InviteFriendActivity.class));
				}else{
					CommonUtil.UToastShort(context, "请先登录");
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("IfOkJump",InviteFriendActivity.class.getName());
					startActivity(activity,LoginActivity.class,hashMap);
				}
			} else if (position == 5) {// 帮助
				startActivity(new Intent(context, HelpActivity.class));
			}
		}
	}
	
	// 查找距离最近且对应数量大于0的店铺位置
	private int getTopPosition(List<HashMap<String,String>> list,com.amap.api.maps.model.LatLng latLng,String sortKey){
		// Position -1 means no candidate yet, so the first store with a positive count sets
		// minSpace whatever its starting value. A null or empty list returns -1, and on equal
		// distances the earlier index wins because the test is strict.
		int position=-1;
		if(list!=null && list.size()>0){
			float minSpace=0;
			float curSpace=0;
			for(int i=0;i<list.size();i++){
				com.amap.api.maps.model.LatLng startLatLng=new com.amap.api.maps.model.LatLng(CommonUtil.getDoubleNum(list.get(i).get("lat"), 0), CommonUtil.getDoubleNum(list.get(i).get("lon"), 0));
				curSpace=CommonUtil.distanceLatLng(startLatLng, latLng);
				if(CommonUtil.getDoubleString(list.get(i).get(sortKey))>0){
					if(position==-1 || curSpace<minSpace){
						position=i;
						minSpace=curSpace;
					}
				}
			}
		}
		return position;
	}
	
	/**
	 * Returns the last known GPS fix, falls back to the network provider, and returns null if
	 * neither has one.
	 */
	public Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	// 移动到当前位置，若已在当前位置则逐步放大地图
	private void reLocationOrZoomOut() {
		// Handles three cases: with no fix it requests one, away from the user it jumps to the
		// user, and already on the user it zooms in gradually.
		com.amap.api.maps.model.LatLng mTarget = aMap.getCameraPosition().target;
		Location myLocation = aMap.getMyLocation();
		Log.d("DYL1", "reLocationOrZoomOut中"+aMap.getMyLocation()+"====="+myLocation);
		if (myLocation == null || myLocation.getLatitude() <= 1.1 || myLocation.getLongitude() <= 1.1) {
			mAMapLocationManager=LocationManagerProxy.getInstance(this);
			// The requested data reaches onLocationChanged, which forwards a fix without error to
			// the map's listener.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 5, this);
		} else {
			com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(myLocation.getLatitude(),myLocation.getLongitude());
			// If the camera target is not already the user's position, the camera jumps there at
			// defZoom.
			if (!CommonUtil.comperLatLng(mTarget, latLng)) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, defZoom);
				aMap.moveCamera(cameraUpdate);
			} else {
				// When already centered, a worker thread raises the zoom by 0.1 every 40 ms up to
				// 2 levels higher, e.g. from 16 to about 18 in roughly 20 steps, or about 0.8 s.
				new Thread(new Runnable() {
					@Override
					public void run() {
						float mZoom = aMap.getCameraPosition().zoom;
						for (float i = mZoom; i < 2 + mZoom; i = i + 0.1f) {
							// A final update is built for each step so the runnable posted to the
							// UI thread applies that step's zoom.
							final CameraUpdate update = CameraUpdateFactory.zoomTo(i);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aMap.moveCamera(update);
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


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// This local code shadows the field code, so the field is not changed by a scan
				// result.
				String code = bundle.getString("result");
				CommonUtil.UToastShort(context, "扫码结果为"
						+ code);
			}
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		location=amapLocation;
		if (mListener != null && amapLocation != null) {
			// Forwarded only when the map's listener is set, which holds between activate and
			// deactivate, and the error code is 0.
			if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
			}
		}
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
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}
	
	@Override
	public View getInfoContents(Marker arg0) {
		
		return null;
	}
	
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	
	/**
	 * Builds the store view for a marker from the listMarkList entry whose index is stored in the
	 * marker's title.
	 */
	class CustInfoWindow implements AMap.InfoWindowAdapter{
		public CustInfoWindow(){
			
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			linerInfo=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_map_store, null);
			// The title is parsed back into an index, with 0 passed as the fallback.
			int position=CommonUtil.getNum(marker.getTitle(), 0);
			
			ImageView imgMapHead=(ImageView) linerInfo.findViewById(R.id.imgMapHead);
			// Depends on listMarkList still being the list these markers were built from, which
			// message 5 keeps true by replacing the list just before it adds the markers.
			HashMap<String,String> hashMap=listMarkList.get(position);
			String url=NetUtil.getImageUrl(context, hashMap.get("pic"));
			setNetImage(url,imgMapHead);
			
			
			
			TextView txtMapName=(TextView) linerInfo.findViewById(R.id.txtMapName);
			txtMapName.setText(hashMap.get("username"));
			
			TextView txtMapBorrow=(TextView) linerInfo.findViewById(R.id.txtMapBorrow);
			txtMapBorrow.setText(hashMap.get("return_power_count"));
			
			TextView txtMapBack=(TextView) linerInfo.findViewById(R.id.txtMapBack);
			txtMapBack.setText(hashMap.get("loan_power_count"));
			// The index is kept as the view's tag so the click listener can find the record
			// without the marker.
			linerInfo.setTag(position);
			
			linerInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Location location = aMap.getMyLocation();// 获取定位信息
					if(location==null || location.getLatitude()<=1.1 || location.getLongitude()<=1.1){
						CommonUtil.UToastShort(context, "未获取到定位信息，请检查是否安全软件已禁止定位！");
						return;
					}
					
					int position=(Integer) v.getTag();
					HashMap<String,String> hashMap=listMarkList.get(position);
					// myLat and myLon are written into the shared listMarkList entry itself before
					// it is passed on, so these keys stay in that entry until the next merchant
					// load.
					hashMap.put("myLat", location.getLatitude()+"");
					hashMap.put("myLon", location.getLongitude()+"");
					startActivity(activity,StoreInfoActivity.class,hashMap);
				}
			});
			return linerInfo;
		}
		
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Registered on every resume and unregistered in onPause; this pairing matters because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver();
		
		// Merchant data and auto login both run on background threads, and their replies come back
		// to handler as messages 5 and 6. setLocalData first shows whatever StaticClass already
		// holds, and the login reply calls it again.
		LoadMapData();
		setLocalData();
		attempAutoLogin();
		
		// With no fix, only the zoom is set to defZoom and the current target is kept; otherwise
		// the camera is centered on the user at defZoom.
		Location myLocation = aMap.getMyLocation();
		CameraUpdate cameraUpdate=null;
		if (myLocation == null || myLocation.getLatitude() <= 1.1 || myLocation.getLongitude() <= 1.1) {
			cameraUpdate = CameraUpdateFactory.zoomTo(defZoom);
		}else{
			com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(myLocation.getLatitude(),myLocation.getLongitude());
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, defZoom);
		}
		aMap.moveCamera(cameraUpdate);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		unregisterReceiver();
		// Stops location updates while paused; the map calls activate again to restart them.
		deactivate();
	}
	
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
	}
	
	/**
	   * 广播接收者
	   */
	class ConnectionChangeReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	            NetworkInfo mobNetInfo = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
	            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
	            boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
	            // The dialog appears only when neither mobile nor Wi-Fi is connected, so a switch
	            // from one to the other shows nothing.
	            if(!mobConnected && !wifiConnected){
	            	showNoNetDialog();
	            }
	        }
	  }
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		//注册如果网络BroadCastReceiver发生改变时调用的方法   
        this.registerReceiver(myReceiver, filter);
	}

	private void unregisterReceiver() {
		this.unregisterReceiver(myReceiver);
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Keeps the map's listener for onLocationChanged and requests network updates with 5000
		// and 5 as the time and distance arguments.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 5, this);
	}
	
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The listener is cleared first so that a fix arriving late is not forwarded to the map.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	
	
	class IndexRunnable implements Runnable{
		String url;
		HashMap<String,String> hashMap=null;
		public IndexRunnable(String url,HashMap<String,String> hashMap){
			this.url=url;
			this.hashMap=hashMap;
		}

		@Override
		public void run() {
			// Runs on a worker thread so the network call stays off the UI thread; handler was
			// created with the activity, so handleMessage runs on the main thread.
			String result=NetUtil.getPostWebPageTxt(url,hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess=new Message();
			mess.what=6;
			mess.obj=result;
			handler.sendMessage(mess);
		}
	}
	
	class MerchantsRunnable implements Runnable{
		String url;
		HashMap<String,String> hashMap=null;
		public MerchantsRunnable(String url,HashMap<String,String> hashMap){
			this.url=url;
			this.hashMap=hashMap;
		}
		
		@Override
		public void run() {
			// Same pattern as IndexRunnable, but the reply is posted as message 5.
			String result=NetUtil.getPostWebPageTxt(url,hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess=new Message();
			mess.what=5;
			mess.obj=result;
			handler.sendMessage(mess);
		}
	}
	
	//网络异常提示弹窗
    private void showNoNetDialog(){
    	 // The button click is delivered to onItemClick(Object, int), whose body is empty.
    	 new AlertView("提醒", "网络出现问题，可能影响正常操作!", null, new String[]{"确定"}, null, this,AlertView.Style.Alert,this).show();
    }
    
    Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 4 show a toast, handle a verification-code reply, show the wait dialog
			// and handle a registration reply; 5 is merchant data and 6 is login.
			if(msg.what==1){
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if(msg.what==2){//获取验证码
				setWaitDialogVisibility(false);
				String result=msg.obj+"";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					// In each reply branch, a return code of "0" means success, and any other code
					// shows the server's message.
					if(!CommonUtil.getReturnCode(result).equals("0")){
						String errMsg=CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else{
						CommonUtil.UToastShort(context, "验证码发送成功");
						code=CommonUtil.getReturnKeyValue(result, "memberinfo");
					}
				}
			}else if(msg.what==3){
				setWaitDialogVisibility(true);
			}else if(msg.what==4){//注册
				setWaitDialogVisibility(false);
				String result=msg.obj+"";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					if(!CommonUtil.getReturnCode(result).equals("0")){
						String errMsg=CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else{
						CommonUtil.UToastShort(context, "恭喜！注册成功");
						StaticClass.hashMapUserInfo=ParseUtil.parseLoginRunnable(result);
						StaticClass.isLogin=true;
						// After a successful registration, a new MainActivity is started with the
						// user already marked as logged in.
						startActivity(new Intent(context,MainActivity.class));
					}
				}
			}else if(msg.what==5){//地图数据
				String result=msg.obj+"";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					if(!CommonUtil.getReturnCode(result).equals("0")){
						String errMsg=CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else{
						// The list is replaced before markers are added, so marker titles index
						// this new list.
						listMarkList=ParseUtil.parseMerchantsRunnable(result, new com.amap.api.maps.model.LatLng(0,0));
						// A null or empty list only shows a toast, and the previous markers stay
						// on the map.
						if(listMarkList!=null && listMarkList.size()>0){
							addMarkersToMap(listMarkList);
						}else{
							CommonUtil.UToastShort(context, "查询地图点数据为空");
						}
					}
				}
			}else if(msg.what==6){//登录
				String result=msg.obj+"";
				// An empty reply or a non-zero return code is ignored without telling the user.
				if(!CommonUtil.isEmpty(result) && CommonUtil.getReturnCode(result).equals("0")){
					StaticClass.hashMapUserInfo=ParseUtil.parseLoginRunnable(result);
					StaticClass.isLogin=true;
					setLocalData();//重新设置用户信息
				}
			}
		}
    };
    
	/**
	 * Being static, this flag is shared by all instances; mHandler resets it 2000 ms after the
	 * first back press.
	 */
	private static boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifExit = true;
		// The back key always goes to exit(), and super.onKeyDown is never called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ifExit = false;
		} else {
			ifExit = super.onKeyDown(keyCode, event);
		}
		return ifExit;
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			try {
				// Finishes the activity and then ends the whole process.
				finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Has an empty body; location fixes are stored and forwarded only through the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
		
	}

	/**
	 * AlertView item callback; its body is empty.
	 */
	@Override
	public void onItemClick(Object o, int position) {
		
	}
}
