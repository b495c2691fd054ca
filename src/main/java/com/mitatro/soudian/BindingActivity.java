/*
 * Account binding menu: two entries, each with an icon resource id and a label, are shown through
 * MainSimpleMenuAdapter. Tapping an entry opens BindingDetailActivity with the tapped position as
 * an int extra, and that screen treats 0 as WeChat and 1 as Alipay. A click on the head bar's back
 * image simulates a system back press.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitatro.soudian.adapter.MainSimpleMenuAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindingActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener {
	
	private Context context;
	private MainSimpleMenuAdapter mainMenuAdapter = null;
	private HeadView headView;
	private ListView listBinding;
	private List<HashMap<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		context = this;
		findViews();
	}

	private void findViews() {
		headView = (HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("绑定账户");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		listBinding = (ListView) findViewById(R.id.listBinding);
		listBinding.setOnItemClickListener(this);
		// list must be filled before the adapter is constructed, or the adapter would receive
		// null.
		getMenuList();
		mainMenuAdapter = new MainSimpleMenuAdapter(context, list, R.layout.item_menu);
		listBinding.setAdapter(mainMenuAdapter);
	}

	private void getMenuList() {
		list = new ArrayList<HashMap<String,String>>();
		
		HashMap<String, String> hashMap0 = new HashMap<String, String>();
		// The drawable id is stored as a decimal string under "resid" because the map holds only
		// strings.
		hashMap0.put("resid", R.drawable.menu_weixin + "");
		hashMap0.put("restxt", "微信钱包");
		list.add(hashMap0);
		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("resid", R.drawable.menu_alipay + "");
		hashMap1.put("restxt", "支付宝");
		list.add(hashMap1);
		
	}

	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		if(clickId == R.id.imgMenuLeft){
			callSystemBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position is sent as an int extra named "position", which BindingDetailActivity reads
		// with getInt, so the types must stay in step. This uses the framework startActivity,
		// without the base class's flag or toast handling.
		Intent intent = new Intent(context, BindingDetailActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

}
