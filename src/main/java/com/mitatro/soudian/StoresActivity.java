/*
 * Lists nearby merchants, sorted by distance from a position passed in through the intent, and
 * lets the user open one or swipe right to reach the main screen. Each time the activity resumes,
 * a worker thread posts to the Merchants URL and hands the JSON back to the handler. On message 3
 * the handler shows a wait dialog; on message 5 it parses and sorts the merchants, then refreshes
 * the adapter. The adapter and the handler share listMarkList, which is changed only inside the
 * handler on the main thread. Touch events reach one GestureDetector both from dispatchTouchEvent
 * and from the gesture view's listener, and only onFling acts on them.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatro.soudian.adapter.StoresAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SortUtil;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoresActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener,View.OnTouchListener,GestureDetector.OnGestureListener {
	private HeadView headView;
	private ListView listStores;
	private Context context;
	private Activity activity;
	private StoresAdapter storesAdapter = null;
	/**
	 * Shared by reference with StoresAdapter, so it is cleared and refilled in place, never
	 * replaced.
	 */
	private List<HashMap<String, String>> listMarkList = new ArrayList<HashMap<String, String>>();
	private String Merchants = "";
	private LatLng latLng = null;
	private RelativeLayout layoutEmpty;
	private GestureDetector mGestureDetector;
	/**
	 * Compared against horizontal travel in pixels in onFling. With minVelocity 0, any nonzero
	 * horizontal speed passes.
	 */
	private int horizontalMinDistance = 60;
	private int minVelocity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores);
		context = this;
		activity = this;
		Merchants = NetUtil.getUrl(context, R.string.Merchants);
		getLatLng();

		findViews();
		mGestureDetector = new GestureDetector(this);  
		View   gestureView=findViewById(R.id.linGusetView);
 		gestureView.setOnTouchListener(this);
		gestureView.setLongClickable(true);
		
	}

	private void getLatLng() {

		// getExtras() is null when the intent has no extras, so whoever starts this screen must
		// put lat and lon in as strings.
		String lat = getIntent().getExtras().getString("lat");
		String lon = getIntent().getExtras().getString("lon");
		latLng = CommonUtil.getLatLng(lat, lon);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate also refreshes the list when the user returns
		// from a store page.
		LoadMapData();
		
	}

	private void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_back));
		headView.setTitleTxt("附近的");
		headView.setRightImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_nearby));

		headView.setOnHeadViewClickListener(this);

		listStores = (ListView) findViewById(R.id.listStores);

		listStores.setOnItemClickListener(this);

		storesAdapter = new StoresAdapter(context, listMarkList);

		getEmptyView();
		// With the empty view set, the hint shows while the first request runs and whenever a
		// reply has no merchants.
		listStores.setEmptyView(layoutEmpty);

		listStores.setAdapter(storesAdapter);
	}

	private void getEmptyView() {
		layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
		TextView txtEmpty = (TextView) layoutEmpty.findViewById(R.id.txtEmpty);
		txtEmpty.setText("无数据，下拉刷新试试？");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen entry gains the user's own position as myLat and myLon before it is passed to
		// StoreInfoActivity.
		HashMap<String, String> hashMap = (HashMap<String, String>) parent.getAdapter().getItem(position);
		hashMap.put("myLat", latLng.latitude + "");
		hashMap.put("myLon", latLng.longitude + "");
		startActivity(activity, StoreInfoActivity.class, hashMap);
	}

	private void LoadMapData() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The request sends "0" for both values; the real position from the intent is used only on
		// this side, by the parser and in onItemClick.
		hashMap.put("lon", "0");
		hashMap.put("lat", "0");
		// 调用线程传递url 和map
		new Thread(new MerchantsRunnable(Merchants, hashMap)).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		// The right header image also goes back, just like the left one.
		case R.id.imgMenuRight:
			callSystemBack();
			break;

		default:
			break;
		}

	}

	class MerchantsRunnable implements Runnable {
		String url = null;
		HashMap<String, String> hashMap = null;

		public MerchantsRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Message 3 opens the dialog before the blocking call. Message 5 is sent afterwards
			// even when the result is empty, and that closes the dialog.
			handler.sendEmptyMessage(3);
			String jsonStr = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url+"+++"+jsonStr);
			Message message = new Message();
			message.what = 5;
			message.obj = jsonStr;
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mess) {
			if (mess.what == 1) {
				CommonUtil.UToastShort(context, mess.obj + "");
			} else if (mess.what == 3) {
				setWaitDialogVisibility(true);
			} else if (mess.what == 5) {
				setWaitDialogVisibility(false);
				String result = mess.obj + "";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String retCode = CommonUtil.getReturnCode(result);
					if (!retCode.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else {
						// An error reply leaves the old rows in place. A successful reply with no
						// merchants empties the list, so the empty view appears.
						listMarkList.clear();
						listMarkList.addAll(ParseUtil
								.parseMerchantsRunnable(result, latLng));
						if (listMarkList == null || listMarkList.size() <= 0) {
							storesAdapter.notifyDataSetChanged();
							CommonUtil.UToastShort(context, "查询附近商家数据为空");
						} else {
							// Ordered on the distance field of each parsed entry before notifying,
							// so the list is drawn only in sorted order.
							SortUtil.bubbleSort(listMarkList, "distance", true);
							storesAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	};


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Compares the start and end x of the fling. For example, a start at 100 and an end at 200
		// gives 100, which is more than 60, so it counts as a right swipe.
		if (e1.getX() - e2.getX() > horizontalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// a left swipe does nothing
		}else if (e2.getX() - e1.getX() > horizontalMinDistance
                && Math.abs(velocityX) > minVelocity) {
			Intent intent = new Intent( this, MainActivity.class);  
			// The new-task flag and the slide animations make the swipe look like paging back;
			// this activity is not finished and stays on the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(intent);  
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  

        }
 		// Returning false leaves the event unconsumed, so list scrolling and item taps still work.
 		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Feeding every event here lets a fling register anywhere, even over the ListView, which
        // would otherwise take the events; the detector's result is ignored so normal dispatch
        // goes on.
        mGestureDetector.onTouchEvent(ev);  
        return super.dispatchTouchEvent(ev);  
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);  
	}

}
