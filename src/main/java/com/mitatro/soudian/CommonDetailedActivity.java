/*
 * Shows a list handed over by the caller: the intent's "data" extra, a serialized list of string
 * maps, feeds a DetailedAdapter, and its "title" extra becomes the header title. findViews must
 * run before getIntentParam, which uses the header and list view that findViews looks up.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mitatro.soudian.adapter.DetailedAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 明细列表
 */
public class CommonDetailedActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener{
	
	private Context context;
	private HeadView headView;
	private ListView listStores;
	private DetailedAdapter detailedAdapter = null;
	private List<HashMap<String, String>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores);
		context = this;
		
		findViews();
		
		getIntentParam();
	}
	
	@SuppressWarnings("unchecked")
	private void getIntentParam(){
		// The caller must supply both extras; without an extras bundle getExtras() returns null
		// and this line throws.
		list = (List<HashMap<String, String>>) getIntent().getExtras().getSerializable("data");
		
		detailedAdapter = new DetailedAdapter(context, list);
		listStores.setAdapter(detailedAdapter);
		
		String str_title = getIntent().getExtras().getString("title");
		headView.setTitleTxt(str_title);
	}
	
	private void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		// Only the left back image is shown, and onClick closes the screen when it is tapped.
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		listStores = (ListView) findViewById(R.id.listStores);
	}
	
  	@Override
  	public void onClick(View v) {
  		int clickId = v.getId();
  		if(clickId == R.id.imgMenuLeft){
  			finish();
  		}
  	}
}
