/*
 * Shows a list of help entries fetched from the userhelp endpoint. Each onResume starts a
 * background POST with no parameters; message 3 shows the wait dialog and message 5 carries the
 * response back to the main-thread handler. That handler refills the list that backs HelpAdapter
 * in place. Tapping a row passes the row's map to CommonTextActivity.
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

import com.mitatro.soudian.adapter.HelpAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener,HeadView.OnHeadViewClickListener{
	private Activity activity;
	private Context context;
	
	private HeadView headView;
	private ListView listView;
	private RelativeLayout layoutEmpty;
	private HelpAdapter helpAdapter;
	/**
	 * The adapter keeps this same list instance, so it is only changed with clear and addAll and
	 * never reassigned; otherwise the adapter would keep showing the old rows.
	 */
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	
	private String userhelp="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		activity=this;
		setContentView(R.layout.activity_help);

		userhelp=NetUtil.getUrl(context, R.string.userhelp);
		
		findViews();
	}

	public void findViews(){
		headView=(HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("帮助");
		headView.setRightTxt("");
		headView.setOnHeadViewClickListener(this);
		
		listView=(ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// Must run before setEmptyView, because layoutEmpty is assigned inside it.
		getEmptyView();
		listView.setEmptyView(layoutEmpty);
		helpAdapter=new HelpAdapter(context, list);
		listView.setAdapter(helpAdapter);
	}
	private void getEmptyView() {
		layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
		TextView txtEmpty = (TextView) layoutEmpty.findViewById(R.id.txtEmpty);
		txtEmpty.setText("无数据，下拉刷新试试？");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, not just on first creation.
		loadHelpData();
	}
	private void loadHelpData() {
		HashMap<String, String> hashMap=new HashMap<String, String>();
		new Thread(new UserHelpRunnable(userhelp, hashMap)).start();
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is the adapter's own row map, so the puts below change the stored row as well.
		HashMap<String, String> hashMap=(HashMap<String, String>) parent.getAdapter().getItem(position);
		hashMap.put("title", hashMap.get("title"));
		// The next screen reads "content", so the row's "count" value is copied under that key.
		hashMap.put("content", hashMap.get("count"));
		startActivity(activity,CommonTextActivity.class,hashMap);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.imgMenuLeft) {
			callSystemBack();
		}
	}
	
	class UserHelpRunnable implements Runnable{
		String url;
		HashMap<String, String> hashMap=null;
		public UserHelpRunnable(String url,HashMap<String, String> hashMap) {
			this.url=url;
			this.hashMap=hashMap;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result=NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL",url+"+++"+result);
			Message mess=new Message();
			mess.what=5;
			mess.obj=result;
			handler.sendMessage(mess);
		}
	}
	
	Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what==1) {
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if (msg.what==3) {
				setWaitDialogVisibility(true);
			}else if (msg.what==5) {
				setWaitDialogVisibility(false);
				String result=msg.obj+"";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				}else {
					String returnCode=CommonUtil.getReturnCode(result);
					if (!returnCode.equals("0")) {
						String errMsg=CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else {
						// Both outcomes call notifyDataSetChanged, so an empty result also removes
						// the old rows and lets the empty view show.
						list.clear();
						list.addAll(ParseUtil.parseUserHelpRunnable(result));
						if (list!=null && list.size()>0) {
							helpAdapter.notifyDataSetChanged();
						}else {
							helpAdapter.notifyDataSetChanged();
							CommonUtil.UToastShort(context, "帮助信息为空");
						}
					}
				}
			}
		}
	};
}
