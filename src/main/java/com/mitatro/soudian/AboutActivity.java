/*
 * Shows an about screen: the head bar gets a back image and a title, a text view shows the app
 * name followed by the version name from CommonUtil, and a list of four fixed text entries is
 * bound through MainSimpleMenuAdapter. Tapping entry 0, 1 or 3 opens CommonTextActivity with a URL
 * and a title, and entry 2 opens the feedback screen. The order of entries in getMenuList must
 * therefore match the positions tested in onItemClick.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatro.soudian.adapter.MainSimpleMenuAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener{

	private Context context;
	private Activity activity;
	private HeadView headView;
	private TextView txtVersion;
	private MainSimpleMenuAdapter mainMenuAdapter;
	private ListView listView;
	private List<HashMap<String, String>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;
		activity = this;
		// findViews must run before the version text is set because it assigns txtVersion; in the
		// other order setText would be called on a null field.
		findViews();
		txtVersion.setText("搜电 "+CommonUtil.getVersionName(context));
	}
	
	public void findViews(){
		headView = (HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("关于搜电");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// getMenuList fills list before the adapter is built, so the adapter receives the four
		// entries rather than null.
		getMenuList();
		mainMenuAdapter = new MainSimpleMenuAdapter(context, list, R.layout.item_menu);
		listView.setAdapter(mainMenuAdapter);
		
	}

	private void getMenuList() {
		// Each entry is a map with only the "restxt" key, and list order is click order: for
		// example, index 2 here is the feedback entry handled at position 2.
		list = new ArrayList<HashMap<String,String>>();
		
		HashMap<String, String> hashMap0 = new HashMap<String, String>();
		hashMap0.put("restxt", "搜电介绍");
		list.add(hashMap0);
		
		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("restxt", "服务条款");
		list.add(hashMap1);
		
		HashMap<String, String> hashMap2 = new HashMap<String, String>();
		hashMap2.put("restxt", "意见反馈");
		list.add(hashMap2);
		
		HashMap<String, String> hashMap3 = new HashMap<String, String>();
		hashMap3.put("restxt", "联系我们");
		list.add(hashMap3);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Only a click on the view with id imgMenuLeft reacts, and it simulates a system back
		// press through callSystemBack.
		if(clickId == R.id.imgMenuLeft){
			callSystemBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Positions 0, 1 and 3 each build an intent with a "textUrl" extra from NetUtil.getUrl and
		// a "title" extra for CommonTextActivity; any other position does nothing.
		if(position == 0){
			intent = new Intent();
			String title = getString(R.string.app_introduction);
			String textUrl = NetUtil.getUrl(context, R.string.introduce);
			title = "搜电介绍";
			intent.putExtra("textUrl", textUrl);
			intent.putExtra("title", title);
			intent.setClass(context, CommonTextActivity.class);
			startActivity(intent);
		}else if(position == 1){
			intent = new Intent();
			String title = "";
			String textUrl = NetUtil.getUrl(context, R.string.service);
			title = "服务条款";
			intent.putExtra("textUrl", textUrl);
			intent.putExtra("title", title);
			intent.setClass(context, CommonTextActivity.class);
			startActivity(intent);
		}else if(position == 2){
			// Feedback goes through the base class helper, which sets FLAG_ACTIVITY_NEW_TASK and
			// shows a toast on failure instead of throwing.
			startActivity(activity, QuestionFeedBackActivity.class);
		}else if(position == 3){
			intent = new Intent();
			String title = "";
			String textUrl = NetUtil.getUrl(context, R.string.contact);
			title = "联系我们";
			intent.putExtra("textUrl", textUrl);
			intent.putExtra("title", title);
			intent.setClass(context, CommonTextActivity.class);
			startActivity(intent);
		}
	}

}
