/*
 * Shows a header and two tabs that switch a ViewFlipper between child 0 and child 1. The activity
 * starts on the first tab. That tab's ListView is filled by CurrentStateAdapter from
 * listCurrentData, which getCurrentData fills with a fixed set of rows. Tab clicks go through
 * setCurrentMenu, which highlights the chosen tab and flips to the matching page.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mitatro.soudian.adapter.CurrentStateAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述 使用状态<br>
 */
public class UseingStateActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener
{
	private Context				context			= null;
	private HeadView			headView		= null;
	private TextView			txtCurrentState	= null;												// 当前状态
	private TextView			txtUsingState	= null;												// 使用状态
	private ViewFlipper			viewFlipper		= null;
	/**
	 * Resolved in onCreate before setCurrentMenu first runs; until then they are 0, which would
	 * make both tab texts transparent.
	 */
	private int					colorGray		= 0;
	private int					colorWhite		= 0;
	private ListView			listCurrentState	= null;
	private CurrentStateAdapter	currentStateAdapter	= null;
	/**
	 * getCurrentData replaces this list with a new instance, so any adapter built before that call
	 * would keep the old, empty list.
	 */
	private List<HashMap<String, String>>	listCurrentData	= new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useingstate);
		context = this;
		// These colors must be loaded before setCurrentMenu(0) below, because that method applies
		// them to the tab texts.
		colorGray = getResources().getColor(R.color.txt_gray);
		colorWhite = getResources().getColor(R.color.txt_white);
		findViews();
		// Calls findViews first, because setCurrentMenu uses the tab views and the flipper that
		// findViews looks up.
		setCurrentMenu(0);
		getCurrentData();
		// The adapter is built only after getCurrentData has replaced listCurrentData, so it shows
		// the filled list rather than the empty one created with the field.
		currentStateAdapter = new CurrentStateAdapter(context, listCurrentData);
		listCurrentState.setAdapter(currentStateAdapter);
		listCurrentState.setOnItemClickListener(this);
		// Both positions are logged right after setAdapter, inside onCreate, before the list has
		// been laid out on screen.
		Log.d("DYL", "最后可视" + listCurrentState.getLastVisiblePosition());
		Log.d("DYL", "可视" + listCurrentState.getFirstVisiblePosition());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * Builds eighteen row maps, each with the keys txtImg, title, time and count that
	 * CurrentStateAdapter reads; all values, including count, are strings. The first row has
	 * txtImg "借入" and every later row has "归还".
	 */
	private void getCurrentData()
	{
		// A fresh list is assigned rather than cleared, so calling this again after the adapter
		// exists would leave the adapter on the old list.
		listCurrentData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("txtImg", "借入");
		hashMap.put("title", "牛栏前");
		hashMap.put("time", "昨天");
		hashMap.put("count", "2");
		listCurrentData.add(hashMap);
		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("txtImg", "归还");
		hashMap1.put("title", "牛栏前");
		hashMap1.put("time", "前天");
		hashMap1.put("count", "16");
		listCurrentData.add(hashMap1);
		HashMap<String, String> hashMap2 = new HashMap<String, String>();
		hashMap2.put("txtImg", "归还");
		hashMap2.put("title", "牛栏前");
		hashMap2.put("time", "前天");
		hashMap2.put("count", "26");
		listCurrentData.add(hashMap2);
		HashMap<String, String> hashMap3 = new HashMap<String, String>();
		hashMap3.put("txtImg", "归还");
		hashMap3.put("title", "牛栏前");
		hashMap3.put("time", "前天");
		hashMap3.put("count", "36");
		listCurrentData.add(hashMap3);
		HashMap<String, String> hashMap4 = new HashMap<String, String>();
		hashMap4.put("txtImg", "归还");
		hashMap4.put("title", "牛栏前");
		hashMap4.put("time", "前天");
		hashMap4.put("count", "46");
		listCurrentData.add(hashMap4);
		HashMap<String, String> hashMap5 = new HashMap<String, String>();
		hashMap5.put("txtImg", "归还");
		hashMap5.put("title", "牛栏前");
		hashMap5.put("time", "前天");
		hashMap5.put("count", "516");
		listCurrentData.add(hashMap5);
		HashMap<String, String> hashMap6 = new HashMap<String, String>();
		hashMap6.put("txtImg", "归还");
		hashMap6.put("title", "牛栏前");
		hashMap6.put("time", "前天");
		hashMap6.put("count", "526");
		listCurrentData.add(hashMap6);
		HashMap<String, String> hashMap7 = new HashMap<String, String>();
		hashMap7.put("txtImg", "归还");
		hashMap7.put("title", "牛栏前");
		hashMap7.put("time", "前天");
		hashMap7.put("count", "536");
		listCurrentData.add(hashMap7);
		HashMap<String, String> hashMap8 = new HashMap<String, String>();
		hashMap8.put("txtImg", "归还");
		hashMap8.put("title", "牛栏前");
		hashMap8.put("time", "前天");
		hashMap8.put("count", "546");
		listCurrentData.add(hashMap8);
		HashMap<String, String> hashMap9 = new HashMap<String, String>();
		hashMap9.put("txtImg", "归还");
		hashMap9.put("title", "牛栏前");
		hashMap9.put("time", "前天");
		hashMap9.put("count", "556");
		listCurrentData.add(hashMap9);
		HashMap<String, String> hashMap10 = new HashMap<String, String>();
		hashMap10.put("txtImg", "归还");
		hashMap10.put("title", "牛栏前");
		hashMap10.put("time", "前天");
		hashMap10.put("count", "566");
		listCurrentData.add(hashMap10);
		HashMap<String, String> hashMap11 = new HashMap<String, String>();
		hashMap11.put("txtImg", "归还");
		hashMap11.put("title", "牛栏前");
		hashMap11.put("time", "前天");
		hashMap11.put("count", "576");
		listCurrentData.add(hashMap11);
		HashMap<String, String> hashMap12 = new HashMap<String, String>();
		hashMap12.put("txtImg", "归还");
		hashMap12.put("title", "牛栏前");
		hashMap12.put("time", "前天");
		hashMap12.put("count", "586");
		listCurrentData.add(hashMap12);
		HashMap<String, String> hashMap13 = new HashMap<String, String>();
		hashMap13.put("txtImg", "归还");
		hashMap13.put("title", "牛栏前");
		hashMap13.put("time", "前天");
		hashMap13.put("count", "596");
		listCurrentData.add(hashMap13);
		HashMap<String, String> hashMap14 = new HashMap<String, String>();
		hashMap14.put("txtImg", "归还");
		hashMap14.put("title", "牛栏前");
		hashMap14.put("time", "前天");
		hashMap14.put("count", "156");
		listCurrentData.add(hashMap14);
		HashMap<String, String> hashMap15 = new HashMap<String, String>();
		hashMap15.put("txtImg", "归还");
		hashMap15.put("title", "牛栏前");
		hashMap15.put("time", "前天");
		hashMap15.put("count", "256");
		listCurrentData.add(hashMap15);
		HashMap<String, String> hashMap16 = new HashMap<String, String>();
		hashMap16.put("txtImg", "归还");
		hashMap16.put("title", "牛栏前");
		hashMap16.put("time", "前天");
		hashMap16.put("count", "356");
		listCurrentData.add(hashMap16);
		HashMap<String, String> hashMap17 = new HashMap<String, String>();
		hashMap17.put("txtImg", "归还");
		hashMap17.put("title", "牛栏前");
		hashMap17.put("time", "前天");
		hashMap17.put("count", "456");
		listCurrentData.add(hashMap17);
	}

	public void findViews()
	{
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("使用状态");
		// Passing null to setRightImg leaves this screen's header without a right-hand image.
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		txtCurrentState = (TextView) findViewById(R.id.txtCurrentState);
		txtCurrentState.setOnClickListener(this);
		txtUsingState = (TextView) findViewById(R.id.txtUsingState);
		txtUsingState.setOnClickListener(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		listCurrentState = (ListView) findViewById(R.id.listCurrentState);
	}

	@Override
	public void onClick(View v)
	{
		int clickId = v.getId();
		switch (clickId)
		{
		case R.id.imgMenuLeft:
			// The back arrow here calls finish() directly, while the other two ids switch tabs.
			finish();
			break;
		case R.id.txtCurrentState:
			setCurrentMenu(0);
			break;
		case R.id.txtUsingState:
			setCurrentMenu(1);
			break;
		}
	}

	/**
	 * 菜单状态设置
	 */
	private void setCurrentMenu(int which)
	{
		// The chosen tab is white and disabled, so clicking it again does nothing, and the other
		// tab is gray and enabled. For example, which = 1 makes txtUsingState white and disabled,
		// makes txtCurrentState gray and enabled, and shows flipper child 1.
		txtCurrentState.setTextColor(which == 0 ? colorWhite : colorGray);
		txtUsingState.setTextColor(which == 1 ? colorWhite : colorGray);
		txtCurrentState.setEnabled(which == 0 ? false : true);
		txtUsingState.setEnabled(which == 1 ? false : true);
		// `which` is used directly as the ViewFlipper child index; the calls in this class pass
		// only 0 and 1.
		viewFlipper.setDisplayedChild(which);
	}
}
