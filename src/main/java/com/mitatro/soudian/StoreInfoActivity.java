/*
 * Shows one store on a map with its name, counts, address and distance, and offers buttons to
 * navigate there, call the owner, open help and scan a code to borrow. Store data comes either
 * from intent extras or from the shared StaticClass.hashMapStoreInfo map, and getIntentParams
 * keeps the two in step. Network calls for login, scan and help run on plain threads. Each
 * Runnable posts its raw reply to handler under a fixed what code, so UI work stays on the main
 * thread. onResume redraws through setLocalData and retries login from saved credentials, and a
 * successful login runs setLocalData again.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.adapter.HelpMenuAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dyl.codescan.MipcaActivityCapture;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreInfoActivity extends BaseFragmentActivity implements HeadView.OnHeadViewClickListener,
		AdapterView.OnItemClickListener, AMap.InfoWindowAdapter, View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the scanner; onActivityResult acts only on
	 * results carrying this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1111;
	private Activity activity;
	private Context context;
	// 主页内容
	private MapView mapView;
	private AMap aMap;
	private Button btnGuide;
	private Button btnScann;
	private TextView txtName;
	private TextView txtBorrow;
	private TextView txtBack;
	private TextView txtDistance;

	private ImageView imgDialog;
	private TextView txtAddress;
	private HeadView headView;

	private DrawerLayout mDrawerLayout = null;
	/**
	 * Zoom level used for the first camera move in setUpMap and again when setLocalData centres on
	 * the store.
	 */
	private float defZoom = 16;// 默认缩放比例
	private ArrayList<Marker> markerList = null;
	/**
	 * Store data for the info window, looked up by index; onCreate puts the shared store map at
	 * index 0.
	 */
	private List<HashMap<String, String>> listMarkList = new ArrayList<>();
	// 地理定位
	private String owner_telnumber = "";
	private String address = "";
	private String lat = "";
	private String lon = "";
	private String myLat = "";
	private String myLon = "";
	/**
	 * Endpoint URLs resolved once in onCreate from string resources through NetUtil.getUrl.
	 */
	private String Scan = "";
	private String login = "";
	private RelativeLayout layoutEmpty;
	private LinearLayout linNotice;
	/**
	 * The dialog currently shown by showFailAlert or showSuccessAlert; the what 6 handler message
	 * cancels whichever one is held here.
	 */
	private AlertDialog dlg = null;

	private TextView txtGreen = null;
	private TextView txtRed = null;
	private TextView txtRedGreen = null;
	// 帮助
	private String shophelp = "";
	private HelpMenuAdapter helpAdapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map is created before findViews because findViews calls initMap, which reads
		// mapView.getMap(); getIntentParams then needs the text views that findViews looked up.
		context = this;
		activity = this;
		Scan = NetUtil.getUrl(context, R.string.Scan);
		login = NetUtil.getUrl(context, R.string.login);
		shophelp = NetUtil.getUrl(context, R.string.shophelp);

		setContentView(R.layout.activity_storeinfo);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		findViews();
		getIntentParams();
		// The one marker on this map is this store's.
		listMarkList.add(StaticClass.hashMapStoreInfo);
	}

	/**
	 * Silent login from saved credentials, run on every onResume. When the stored phone number and
	 * password pass CommonUtil.isExitEmpty, the sign-in is reported to the analytics SDK and the
	 * pair is posted to the login URL. IndexRunnable's reply arrives as what 5.
	 */
	private void attempAutoLogin(){
	String telnumber = SharedPreferencesUtil.getSharePerence(context, "telnumber", "");
	String password = SharedPreferencesUtil.getSharePerence(context, "password", "");
	if (!CommonUtil.isExitEmpty(telnumber, password)) {
					MobclickAgent.onProfileSignIn(telnumber);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("telnumber", telnumber);
					hashMap.put("password", password);
					new Thread(new IndexRunnable(login, hashMap)).start();
				}
	}
	
	/**
	 * Without extras, the views and fields are filled from the shared store map; any key missing
	 * from it throws on toString. With extras, each of the nine values is written both into the
	 * shared map and into the field, so a later entry without extras sees the latest store.
	 */
	private void getIntentParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || bundle.isEmpty()) {// 从登陆页过来时
			txtName.setText(StaticClass.hashMapStoreInfo.get("username").toString());
			txtBorrow.setText(StaticClass.hashMapStoreInfo.get("return_power_count").toString());
			txtBack.setText(StaticClass.hashMapStoreInfo.get("loan_power_count").toString());
			// 地图使用
			lat = StaticClass.hashMapStoreInfo.get("lat").toString();
			lon = StaticClass.hashMapStoreInfo.get("lon").toString();
			myLat = StaticClass.hashMapStoreInfo.get("myLat").toString();
			myLon = StaticClass.hashMapStoreInfo.get("myLon").toString();
			address = StaticClass.hashMapStoreInfo.get("address").toString();
			owner_telnumber = StaticClass.hashMapStoreInfo.get("owner_telnumber").toString();
		} else {// 地图,扫码过来时
			StaticClass.hashMapStoreInfo.put("username", bundle.get("username").toString());
			txtName.setText(bundle.get("username").toString());
			StaticClass.hashMapStoreInfo.put("return_power_count", bundle.get("return_power_count").toString());
			txtBorrow.setText(bundle.get("return_power_count").toString());
			StaticClass.hashMapStoreInfo.put("loan_power_count", bundle.get("loan_power_count").toString());
			txtBack.setText(bundle.get("loan_power_count").toString());
			// 地图使用
			StaticClass.hashMapStoreInfo.put("lat", bundle.get("lat").toString());
			lat = bundle.get("lat").toString();
			StaticClass.hashMapStoreInfo.put("lon", bundle.get("lon").toString());
			lon = bundle.get("lon").toString();
			StaticClass.hashMapStoreInfo.put("myLat", bundle.get("myLat").toString());
			myLat = bundle.get("myLat").toString();
			StaticClass.hashMapStoreInfo.put("myLon", bundle.get("myLon").toString());
			myLon = bundle.get("myLon").toString();
			StaticClass.hashMapStoreInfo.put("address", bundle.get("address").toString());
			address = bundle.get("address").toString();
			StaticClass.hashMapStoreInfo.put("owner_telnumber", bundle.get("owner_telnumber").toString());
			owner_telnumber = bundle.get("owner_telnumber").toString();
		}
	}

	/**
	 * Computes the distance from the user's saved position to the store, fills the distance and
	 * address views, drops the store marker and centres the camera on it. The user's message_state
	 * then picks the UI: "0" shows the scan button, and "1" hides it and fills the three
	 * lamp-legend lines with coloured HTML. Any other value, including null before login, leaves
	 * the views unchanged and only logs.
	 */
	private void setLocalData() {
		LatLng endLatLng = CommonUtil.getLatLng(lat, lon);// 存储地理
		LatLng myLatLng = CommonUtil.getLatLng(myLat, myLon);// 定位地理
		float distance = CommonUtil.distanceLatLng(myLatLng, endLatLng);
		String resultDistance = CommonUtil.formatDoubleLength(distance, 1);
		txtDistance.setText(resultDistance);
		txtAddress.setText(address);

		// 马克
		addsingletonMarker(lat, lon);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(endLatLng, defZoom);
		aMap.moveCamera(cameraUpdate);

		String message_state = StaticClass.hashMapUserInfo.get("message_state");

		if ("0".equals(message_state)) {
			btnScann.setVisibility(View.VISIBLE);
			linNotice.setVisibility(View.GONE);
		} else if ("1".equals(message_state)) {
			btnScann.setVisibility(View.GONE);
			linNotice.setVisibility(View.GONE);
			String txtG = CommonUtil.formatTxtColor("绿", "#30c08a") + "灯亮：已解锁状态，可取走充电宝；";
			txtGreen.setText(Html.fromHtml(txtG));
			String txtR = CommonUtil.formatTxtColor("红", "#FF9191") + "灯亮：未解锁状态；";
			txtRed.setText(Html.fromHtml(txtR));

			String txtRG = CommonUtil.formatTxtColor("红", "#FF9191") + CommonUtil.formatTxtColor("绿", "#30c08a") + "闪烁：无法上锁，请重新插入充电宝。";
			txtRedGreen.setText(Html.fromHtml(txtRG));

		} else {
			System.out.println("借还状态出现问题，请稍后重试");
			Log.e("DYL", "借还状态出现问题，请稍后重试");
		}
	}

	/**
	 * Unparseable coordinates fall back to 0 through getDoubleNum. The marker gets no title, so
	 * CustInfoWindow's index comes from CommonUtil.getNum's default for that title. Setting
	 * CustInfoWindow here replaces the adapter that setUpMap installed.
	 */
	private void addsingletonMarker(String latStr, String lonStr) {
		MarkerOptions markerO = new MarkerOptions();
		markerO.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point_map)));

		Double lat = CommonUtil.getDoubleNum(latStr, 0);
		Double lng = CommonUtil.getDoubleNum(lonStr, 0);

		LatLng latlng = new LatLng(lat, lng);
		markerO.position(latlng);
		aMap.addMarker(markerO);

		CustInfoWindow custInfoWindow = new CustInfoWindow();
		aMap.setInfoWindowAdapter(custInfoWindow);
	}

	/**
	 * Failure dialog for a scan that the server rejected. show() runs before the window's content
	 * is replaced, so the custom view overrides the layout the dialog builds when shown. Size is
	 * set in raw pixels, 500 by 350. "Retry" reopens the scanner with the same request code, and
	 * "feedback" opens the feedback screen.
	 */
	protected void showFailAlert(String errMsg) {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = 500;
		params.height = 350;
		dlg.getWindow().setAttributes(params);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_alert_fail, null);
		ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		txtMsg.setText(errMsg + "");

		TextView txtReBorrow = (TextView) view.findViewById(R.id.txtReBorrow);
		txtReBorrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
				startActivityForResult(new Intent(activity, MipcaActivityCapture.class), SCANNIN_GREQUEST_CODE);
			}
		});

		TextView txtFedBack = (TextView) view.findViewById(R.id.txtFedBack);
		txtFedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				startActivity(activity, QuestionFeedBackActivity.class);
			}
		});

		dlg.getWindow().setContentView(view);
		dlg.setCanceledOnTouchOutside(false);
	}

	/**
	 * Success dialog, 300 by 300 pixels, that cannot be dismissed by an outside touch. The delayed
	 * what 6 message closes it after 2000 ms and opens the main screen.
	 */
	protected void showSuccessAlert() {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = 300;
		params.height = 300;
		dlg.getWindow().setAttributes(params);
		dlg.getWindow().setContentView(R.layout.ui_alert_sucess);
		dlg.setCanceledOnTouchOutside(false);

		handler.sendEmptyMessageDelayed(6, 2 * 1000);// 跳转至主页
	}

	/**
	 * Created on the main thread during construction, so it runs on the main looper. The
	 * background Runnables post replies here to update views. In each branch that reads a reply,
	 * msg.obj + "" turns a null result into the text "null" instead of throwing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// Toast
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {// 获取验证码
				setWaitDialogVisibility(false);
				
				String result = msg.obj + "";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String err_code = CommonUtil.getReturnCode(result);
					// The server's return code "0" means success; any other code shows the
					// server's message.
					if (!err_code.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else {
						CommonUtil.UToastShort(context, "验证码发送成功");
					}
				}
			} else if (msg.what == 3) {// setWaitDialogVisibility
				setWaitDialogVisibility(true);
			} else if (msg.what == 4) {// 扫描
				String result = msg.obj + "";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					// Scan reply: a non-zero code opens showFailAlert with the server message, and
					// code "0" shows a toast and then showSuccessAlert.
					String err_code = CommonUtil.getReturnCode(result);
					if (!err_code.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						showFailAlert(errMsg);
					} else {
						CommonUtil.UToastShort(context, "短信已发送，请注意查收");
						showSuccessAlert();
					}
				}
			} else if (msg.what == 5) {// 登录
				String result = msg.obj + "";
				// A failed or empty login reply is ignored, so the screen keeps its previous
				// state.
				if (!CommonUtil.isEmpty(result) && CommonUtil.getReturnCode(result).equals("0")) {
					StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
					StaticClass.isLogin = true;
					// Rerun so message_state from the fresh user info can switch between the scan
					// button and the lamp legend.
					setLocalData();
				}
			} else if (msg.what == 6) {// 扫描成功跳转至首页
				dlg.cancel();
				startActivity(activity, MainActivity.class, true);
			} else if (msg.what == 7) {// 商家网点帮助接口
				String result = msg.obj + "";
				if (!CommonUtil.isEmpty(result) && CommonUtil.getReturnCode(result).equals("0")) {
					// clear and addAll keep the same list object that helpAdapter wraps, so
					// notifyDataSetChanged refreshes the open help dialog.
					StaticClass.listMenuHelp.clear();
					StaticClass.listMenuHelp.addAll(ParseUtil.parseListMenuHelpRunnable(result));
					helpAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Posts the scanned content on a worker thread; the reply is delivered to handler as what 4.
	 */
	class ScanRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public ScanRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}

	/**
	 * Same post-and-forward pattern for the login call; the reply is what 5.
	 */
	class IndexRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public IndexRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 5;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}

	/**
	 * initMap must run first, because the location-type call right after it uses aMap; that call
	 * replaces the type set in setUpMap.
	 */
	public void findViews() {
		initMap();
		aMap.setMyLocationType(3);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("网点信息");
		headView.setRightImg(null);
		headView.setRightTxt("帮助");
		headView.setOnHeadViewClickListener(this);

		txtName = (TextView) findViewById(R.id.txtName);
		txtBorrow = (TextView) findViewById(R.id.txtBorrow);
		txtBack = (TextView) findViewById(R.id.txtBack);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		imgDialog = (ImageView) findViewById(R.id.imgDialog);
		imgDialog.setOnClickListener(this);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		btnGuide = (Button) findViewById(R.id.btnGuide);
		btnGuide.setOnClickListener(this);
		btnScann = (Button) findViewById(R.id.btnScann);
		btnScann.setOnClickListener(this);
		linNotice = (LinearLayout) findViewById(R.id.linNotice);
		txtGreen = (TextView) findViewById(R.id.txtGreen);
		txtRed = (TextView) findViewById(R.id.txtRed);
		txtRedGreen = (TextView) findViewById(R.id.txtRedGreen);
	}

	/**
	 * Guarded so a second call cannot fetch the map again or redo its setup.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * Hides the built-in location and zoom buttons, turns on the location layer with a custom icon
	 * and blue accuracy circle, disables tilt, shows the scale bar and applies the default zoom.
	 * The adapter set here returns null for both views, so the map's default info window applies
	 * until addsingletonMarker installs CustInfoWindow.
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示默认缩放按钮

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location));
		myLocationStyle.strokeColor(Color.rgb(14, 152, 250));
		myLocationStyle.radiusFillColor(Color.rgb(196, 222, 248));
		myLocationStyle.strokeWidth(2);

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置是否可以通过手势倾斜地图
		aMap.getUiSettings().setScaleControlsEnabled(true);// 设置比例尺是否显示
		aMap.setInfoWindowAdapter(this);
		aMap.setMyLocationRotateAngle(180);

		CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(defZoom);
		aMap.moveCamera(cameraUpdate);

	}

	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		if (clickId == R.id.imgDialog) {
			// The owner's number must pass CommonUtil.isNumber before it is dialled; otherwise
			// only a toast is shown.
			if (CommonUtil.isNumber(owner_telnumber)) {
				callPhone(owner_telnumber);
			} else {
				Toast.makeText(context, "该号码无法拨打", Toast.LENGTH_SHORT).show();
			}
		} else if (clickId == R.id.imgMenuLeft) {
			callSystemBack();
		} else if (clickId == R.id.btnGuide) {// 地图路径规划
			HashMap<String, String> hashMap = new HashMap<>();
			// The key "longtitude" is spelled as written here, and MapSimpleGuideActivity receives
			// it under that name.
			hashMap.put("latitude", lat);
			hashMap.put("longtitude", lon);
			hashMap.put("address", address);
			startActivity(activity, MapSimpleGuideActivity.class, hashMap);
		} else if (clickId == R.id.btnScann) {// 跳转至扫码页
			// Borrowing requires a login and a deposit of at least 100 across balance and
			// balance1. For example, "60" plus "40" gives 100.0 and opens the scanner, while "30"
			// plus "50" gives 80.0 and opens the recharge prompt showing "80.0".
			if (StaticClass.isLogin) {
				String balance = StaticClass.hashMapUserInfo.get("balance");
				String balance1 = StaticClass.hashMapUserInfo.get("balance1");
				double money = CommonUtil.getDoubleNum(balance, 0) + CommonUtil.getDoubleNum(balance1, 0);
				if (money >= 100) {// 押金达到要求，进入扫码页
					Intent intent = new Intent();
					intent.setClass(this, MipcaActivityCapture.class);
					// CLEAR_TOP removes activities above an existing scanner instance in the task
					// instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					this.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				} else {// 跳转至充值
					final Dialog dialog = new Dialog(context, R.style.myDialogTheme2);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					LinearLayout linerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_gotocharge, null);
					String content = "当前押金为" + CommonUtil.formatTxtColor(money + "", "#ff9c00") + "元,冲入" + CommonUtil.formatTxtColor("100", "#ff9c00") + "元即可借用充电宝";
					TextView txtContent = (TextView) linerLayout.findViewById(R.id.txtContent);
					txtContent.setText(Html.fromHtml(content));

					LinearLayout linNow = (LinearLayout) linerLayout.findViewById(R.id.linNow);
					linNow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
							startActivity(activity, RechargeActivity.class);
						}
					});

					ImageView imgClose = (ImageView) linerLayout.findViewById(R.id.imgClose);
					imgClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					dialog.setContentView(linerLayout);
					dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_PHONE);// 非常重要：设置对话框类型
					dialog.show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					// Dialog size is given in dp and converted to pixels, unlike the fixed-pixel
					// alerts above.
					params.width = CommonUtil.convertDipToPx(context, 300);
					params.height = CommonUtil.convertDipToPx(context, 230);
					dialog.getWindow().setAttributes(params);
				}
			} else {// 跳转至登录页
				// Not logged in: the login screen gets this class name under IfOkJump.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("IfOkJump", StoreInfoActivity.class.getName());
				startActivity(activity, LoginActivity.class, hashMap);
			}
		} else if (clickId == R.id.txtMenuRight) {
			showHelpMenu();
		}
	}
	
		
	/**
	 * Must run before listhelp.setEmptyView, because it assigns layoutEmpty from the just-inflated
	 * help layout.
	 */
	private void getEmptyView(ViewGroup linerLayout) {
		layoutEmpty = (RelativeLayout) linerLayout.findViewById(R.id.layoutEmpty);
		TextView txtEmpty = (TextView) layoutEmpty.findViewById(R.id.txtEmpty);
		txtEmpty.setText("帮助信息暂无，请稍后重试！");
	}
	/**
	 * Fetches the help list; the reply arrives as what 7.
	 */
	class ShopHelpRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public ShopHelpRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 7;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
		
		/**
		 * Help is fetched only while the shared list is empty; otherwise the cached list is shown
		 * at once. The reply is handled on the main thread after this method returns, so
		 * helpAdapter is already set to the adapter built below. Until data arrives, the list
		 * shows the empty-view message.
		 */
		private void showHelpMenu() {
		if (StaticClass.listMenuHelp == null || StaticClass.listMenuHelp.size() <= 0) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			new Thread(new ShopHelpRunnable(shophelp, hashMap)).start();
		}

		final Dialog dialog = new Dialog(context, R.style.myDialogTheme2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout linerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_help_view, null);
		ListView listhelp = (ListView) linerLayout.findViewById(R.id.listhelp);
		getEmptyView(linerLayout);
		listhelp.setEmptyView(layoutEmpty);
		helpAdapter = new HelpMenuAdapter(context, StaticClass.listMenuHelp);
		listhelp.setAdapter(helpAdapter);
		ImageView imgClose = (ImageView) linerLayout.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(linerLayout);
		dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_PHONE);// 非常重要：设置对话框类型
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = CommonUtil.convertDipToPx(context, 300);
		params.height = CommonUtil.convertDipToPx(context, 400);
		dialog.getWindow().setAttributes(params);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a successful scan, the decoded text is posted to the scan URL together with the
		// user's id. The reply is handled as what 4.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:// 二维码返回
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String content = bundle.getString("result");
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("id", StaticClass.hashMapUserInfo.get("id"));
				hashMap.put("content", content);

				new Thread(new ScanRunnable(Scan, hashMap)).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which needs the
	 * CALL_PHONE permission.
	 */
	private void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		setLocalData();
		attempAutoLogin();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Reassigned on each getInfoWindow call to the newly inflated view.
	 */
	LinearLayout linerInfo;

	class CustInfoWindow implements AMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			linerInfo = (LinearLayout) LayoutInflater.from(context).
					inflate(R.layout.layout_map_store, null);

			int position = CommonUtil.getNum(marker.getTitle(), 0);

			ImageView imgMapHead = (ImageView) linerInfo.findViewById(R.id.imgMapHead);
			HashMap<String, String> hashMap = listMarkList.get(position);
			String url = NetUtil.getImageUrl(context, hashMap.get("pic"));
			setNetImage(url, imgMapHead);

			TextView txtMapName = (TextView) linerInfo.findViewById(R.id.txtMapName);
			txtMapName.setText(hashMap.get("username"));

			TextView txtMapBorrow = (TextView) linerInfo.findViewById(R.id.txtMapBorrow);
			txtMapBorrow.setText(hashMap.get("return_power_count"));

			TextView txtMapBack = (TextView) linerInfo.findViewById(R.id.txtMapBack);
			txtMapBack.setText(hashMap.get("loan_power_count"));

			return linerInfo;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

}
