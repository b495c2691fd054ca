/*
 * Shows the user's WeChat and Alipay withdrawal accounts and lets the user choose which one is the
 * default. The account text and the current default are read from the shared
 * StaticClass.hashMapUserInfo map when the screen is built. Tapping a row posts the phone number
 * and the chosen code to the defaultpay URL on a worker thread. That thread reaches the UI only
 * through the handler: message 3 raises the wait dialog, and message 2 carries the reply text with
 * the chosen code in arg1. The check mark and the shared map change only after a reply whose
 * return code is "0".
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

public class SelectAccountActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener {

	private Context context;
	private Activity activity;
	private HeadView headView;

	private ImageView imgWeiXinSelect, imgAlipaySelect;
	private TextView txtWeixinAccount, txtAlipayAccount;
	private LinearLayout linWeiXin, linAlipay;
	private String defaultpay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		// The endpoint is resolved once here and reused for every later tap.
		defaultpay = NetUtil.getUrl(context, R.string.defaultpay);
		setContentView(R.layout.activity_selectaccount);
		findViews();
		setLocalData();
	}

	private void setLocalData() {
		String wxpay = StaticClass.hashMapUserInfo.get("wxpay");
		txtWeixinAccount.setText(wxpay);
		String alpaypay = StaticClass.hashMapUserInfo.get("alpaypay");
		txtAlipayAccount.setText(alpaypay);

		// Code 1 stands for WeChat and 2 for Alipay, matching setSelect and the row click
		// handlers.
		int defaultaccount = CommonUtil.getNum(StaticClass.hashMapUserInfo
				.get("defaultaccount"), 1);
		setSelect(defaultaccount);
	}

	/**
	 * Exactly one mark shows for 1 or 2, and any other value hides both. INVISIBLE rather than
	 * GONE keeps the space reserved, so the rows do not shift.
	 */
	private void setSelect(int whichSelect) {
		imgWeiXinSelect.setVisibility((whichSelect == 1) ? View.VISIBLE
				: View.INVISIBLE);
		imgAlipaySelect.setVisibility((whichSelect == 2) ? View.VISIBLE
				: View.INVISIBLE);
	}

	private int getWhichSelect() {
		int which = 0;
		if (imgWeiXinSelect.isSelected()) {

			which = 1;
		} else if (imgAlipaySelect.isSelected()) {

			which = 2;
		} else {
			which = 3;
		}
		return which;

	}

	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_back));
		headView.setTitleTxt("选择提现账户");
		headView.setOnHeadViewClickListener(this);

		imgWeiXinSelect = (ImageView) findViewById(R.id.imgWeiXinSelect);
		txtWeixinAccount = (TextView) findViewById(R.id.txtWeixinAccount);
		imgAlipaySelect = (ImageView) findViewById(R.id.imgAlipaySelect);
		txtAlipayAccount = (TextView) findViewById(R.id.txtAlipayAccount);

		linWeiXin = (LinearLayout) findViewById(R.id.linWeiXin);
		linWeiXin.setOnClickListener(this);
		linAlipay = (LinearLayout) findViewById(R.id.linAlipay);
		linAlipay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case  R.id.imgMenuLeft:
        	callSystemBack();
			break;
		case R.id.linWeiXin:
			setDefaultBangding(1);
			break;
		case R.id.linAlipay:
			setDefaultBangding(2);
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the POST form from the logged-in phone number and the code as text (2 becomes "2").
	 * The request runs off the main thread because getPostWebPageTxt returns the page text only
	 * once the reply is in.
	 */
	private void setDefaultBangding(int which){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
		hashMap.put("defaultaccount", which+"");
		new Thread(new DefaultPayRunnable(defaultpay, hashMap,which)).start();
	
	}
	/**
	 * Created on the main thread, so the view and toast work requested by the runnable happens
	 * here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mess) {
			if (mess.what == 1) {
				CommonUtil.UToastShort(context, mess.obj + "");
			} else if (mess.what == 2) {
				setWaitDialogVisibility(false);
				String result = mess.obj + "";
				int which = mess.arg1;
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String retCode = CommonUtil.getReturnCode(result);
					if (!retCode.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else {
						String showMsg="";
						if(which==1){
							showMsg="设置微信支付为默认支付";
						}else if(which==2){
							showMsg="设置支付宝为默认支付";
						}else{
							showMsg="设置成功";
						}
						CommonUtil.UToastShort(context, showMsg);
						// Writing the code back keeps defaultaccount current for later readers of
						// the shared map.
						StaticClass.hashMapUserInfo.put("defaultaccount",
								which + "");
						setSelect(which);
					}
				}
			} else if (mess.what == 3) {
				setWaitDialogVisibility(true);
			}
		}
	};
	/**
	 * Carries the chosen code into the worker so it comes back in arg1 and is applied only after a
	 * successful reply.
	 */
	class DefaultPayRunnable implements Runnable{
		String url = null;
		HashMap<String, String> hashMap=null;
		int which=0;
		public DefaultPayRunnable(String url, HashMap<String, String> hashMap,int which) {
			this.url = url;
			this.hashMap = hashMap;
			this.which=which;
		}

		@Override
		public void run() {
			// Message 3 shows the dialog before the blocking call. Message 2 follows even when the
			// result is empty, which is what hides the dialog again.
			handler.sendEmptyMessage(3);
			String  result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL",url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			mess.arg1=which;
			handler.sendMessage(mess);

		}
	}


}
