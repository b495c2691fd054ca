/*
 * Shows the user's borrow and return history in a pull-to-refresh list. loadBorrowedLog posts the
 * stored phone number to the borrowed_log URL on a new thread, and BorrowedLogRunnable reports
 * back through the handler. On 3 the handler shows the wait dialog; on 5 it hides it, checks the
 * return code and refills listStates, the list the adapter was built with. The history reloads on
 * every onResume, and pull-down refreshes are limited to one per ten seconds through
 * isEnableRefreash, a delayed message 6 and message 7.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatro.soudian.adapter.BorrowStatesAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 借还记录
 */
public class BorrowStateActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener,AdapterView.OnItemClickListener{
	
	private Context context;
	private Activity activity;
	private HeadView headView;
	private PullToRefreshListView listStores;
	private BorrowStatesAdapter borrowAdapter = null;
	/**
	 * Shared with borrowAdapter by reference, so the handler changes this same list in place and
	 * then notifies the adapter instead of assigning a new list.
	 */
	private List<HashMap<String, String>> listStates =  new ArrayList<HashMap<String,String>>();
	private RelativeLayout layoutEmpty;
	private String borrowed_log = "";
	private LatLng latLng = null;
	private boolean isEnableRefreash = true;
	/**
	 * Seconds between allowed pull-down refreshes; multiplied by 1000 to give the delay in
	 * milliseconds.
	 */
	private final int TIME_COUNT = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_borrowstate);
		context = this;
		activity = this;
		
		borrowed_log = NetUtil.getUrl(context, R.string.borrowed_log);
		
		findViews();
		initData();
		setEventListener();
	}
	
	private void initData(){
		listStores.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listStores.getLoadingLayoutProxy().setLastUpdatedLabel("刷新中");
	}
	
	private void setEventListener(){
		listStores.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Throttle: a pull at time 0 starts a load and schedules message 6 at 10 × 1000 =
				// 10000 ms. A second pull at 4 s finds the flag false and only sends 7, which ends
				// the spinner without loading.
				if(isEnableRefreash){
					
					loadBorrowedLog();
					isEnableRefreash = false; 
					handler.sendEmptyMessageDelayed(6, TIME_COUNT*1000);
				}else{
					handler.sendEmptyMessage(7);
				}
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}		
			
		});
	}
	
	/**
	 * Built on the main thread with the default constructor, so handleMessage runs there and may
	 * touch views while the runnable posts from its worker thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if(msg.what == 3){
				setWaitDialogVisibility(true); 
			}else if(msg.what == 5){
				setWaitDialogVisibility(false); 
				String result = msg.obj + "";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
					
				}else{
					String returnCode = CommonUtil.getReturnCode(result);
					// Any code other than "0" is treated as a server error, and the reply's
					// message is shown as a toast.
					if(!returnCode.equals("0")){
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else{
						
						// Cleared before refilling so a refresh replaces the old rows instead of
						// appending to them. The adapter is notified in both branches, so an empty
						// result also empties the visible list.
						listStates.clear();
						listStates.addAll(ParseUtil.parseBorrowedLogRunnable(result));
						if(listStates != null && listStates.size()>0){
							borrowAdapter.notifyDataSetChanged();
						}else{
							borrowAdapter.notifyDataSetChanged();
							CommonUtil.UToastShort(context, "借还记录数据为空");
						}
					}	
				}
				// Reached after every message 5 outcome, success or failure, so the pull spinner
				// always stops once a load returns.
				listStores.onRefreshComplete();
			}else if(msg.what == 6){//倒数10秒后允许再次刷新
				isEnableRefreash = true;
			}else if(msg.what == 7){
				listStores.onRefreshComplete();//结束刷新状态
			}
		}	
	};
	
	@Override
	public void onResume(){
		super.onResume();
		loadBorrowedLog();
		// Resets the throttle on each return to the screen, even if an earlier message 6 is still
		// pending; that message later sets the same value.
		isEnableRefreash = true;
	}
	
	private void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("借还记录");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		listStores = (PullToRefreshListView) findViewById(R.id.listStores);
		listStores.setOnItemClickListener(this);
		// Receives latLng, which is still null at this point.
		borrowAdapter = new BorrowStatesAdapter(context, listStates,latLng);
		getEmptyView();
		// Shown whenever the adapter has no rows, with the hint text set in getEmptyView.
		listStores.setEmptyView(layoutEmpty);
		listStores.setAdapter(borrowAdapter);
	}
	
	private void getEmptyView(){
		layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
		TextView txtEmpty = (TextView) layoutEmpty.findViewById(R.id.txtEmpty);
		txtEmpty.setText("无数据，下拉刷新试试？");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	private void loadBorrowedLog(){
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Expects hashMapUserInfo to already hold "telnumber"; the request carries only that one
		// field.
		hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
		
		new Thread(new BorrowedLogRunnable(borrowed_log,hashMap)).start();
	}
	
  	class BorrowedLogRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;
		public BorrowedLogRunnable(String url,HashMap<String,String> hashMap){
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Message 3 opens the wait dialog. Message 5, sent after the blocking POST returns,
			// closes it and delivers the raw response text.
			handler.sendEmptyMessage(3); 
			String result = NetUtil.getPostWebPageTxt(url,hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 5;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	};
	
  	@Override
  	public void onClick(View v) {
  		int clickId = v.getId();
  		if(clickId == R.id.imgMenuLeft){
  			callSystemBack();
  		}
  	}
}
