/*
 * Binds a WeChat or Alipay account to the user's phone number. The "position" extra picks the mode
 * (0 WeChat, 1 Alipay, 2 only changes the title and hint), and the bind button is enabled only
 * while the input box has text. Pressing it posts the phone number from
 * StaticClass.hashMapUserInfo and the typed account to the matching URL on a worker thread, which
 * reaches the UI only through handler messages: 3 shows the wait dialog, and 2 and 4 carry the
 * WeChat and Alipay replies. On return code "0" the account is saved to hashMapUserInfo and the
 * box is cleared; otherwise the server message is shown.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

public class BindingDetailActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener{
	
	private Context context;
	/**
	 * -1 means no valid mode; the title, the hint and the bind branches all fall through to their
	 * else case for it.
	 */
	private int position = -1;

	/** 微信绑定接口地址 */
	private String bindingwx = "";
	/** 支付宝绑定接口地址 */
	private String bindingalpay = "";
	
	/** 绑定账号输入框 */
	private EditText editBandingNum;
	/** 账号是否为空 */
	private boolean isNumNull = true;
	
	private HeadView headView;
	private Button btnBanding;
	
	/**
	 * Holds the account sent by the last bind press; the handler copies it into hashMapUserInfo
	 * when the reply reports success.
	 */
	private String number = "";
	
	/**
	 * The handler is created on the main thread, so handleMessage runs there and may touch views
	 * and the dialog; what 1 just shows msg.obj as a toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if(msg.what == 2){
				setWaitDialogVisibility(false);
				String result = msg.obj+"";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else {
					String retcode = CommonUtil.getReturnCode(result);
					// Only the return code "0" counts as success; any other code shows the
					// server's message from getReturnMsg.
					if(retcode.equals("0")) {
						CommonUtil.UToastShort(context, "绑定微信成功");
						StaticClass.hashMapUserInfo.put("wxpay", number);
						editBandingNum.setText("");
					}else {
						String retmsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, retmsg);
					}
				}
			}else if(msg.what == 3){
				setWaitDialogVisibility(true);
			}else if(msg.what == 4){
				setWaitDialogVisibility(false);
				String result = msg.obj+"";
				if(CommonUtil.isEmpty(result)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else {
					String retcode = CommonUtil.getReturnCode(result);
					if(retcode.equals("0")) {
						CommonUtil.UToastShort(context, "绑定支付宝成功");
						StaticClass.hashMapUserInfo.put("alpaypay", number);
						editBandingNum.setText("");
					}else {
						String retmsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, retmsg);
					}
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_bindingdetail);
		bindingwx = NetUtil.getUrl(context, R.string.bindingwx);
		bindingalpay = NetUtil.getUrl(context, R.string.bindingalpay);
		// Order matters here. getIntentParam sets position before findViews picks the title and
		// setHintText picks the hint, and findViews assigns btnBanding before checkUIStatus uses
		// it. Because isNumNull starts as true, the button starts disabled.
		getIntentParam();
		findViews();
		setHintText();
		checkUIStatus();
	}
	
	private void setHintText() {
		if(position == 0){
			editBandingNum.setHint("请输入微信账号");
		}else if(position == 1){
			editBandingNum.setHint("请输入支付宝账号");
		}else if(position == 2){
			editBandingNum.setHint("请输入银行卡号");
		}else {
			editBandingNum.setHint("非法访问");
			editBandingNum.setEnabled(false);
		}
	}

	private void getIntentParam() {
		Bundle bundle = getIntent().getExtras();
		// Reads position only when the bundle has entries; otherwise a warning toast appears and
		// position stays at -1.
		if(!bundle.isEmpty()){
			position = bundle.getInt("position");
		}else{
			Toast.makeText(context, "警告！非法访问", Toast.LENGTH_SHORT).show();
		}
	}

	public void findViews(){
		editBandingNum = (EditText) findViewById(R.id.editBandingNum);
		headView = (HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		if(position == 0){
			headView.setTitleTxt("绑定微信账号");
		}else if(position == 1){
			headView.setTitleTxt("绑定支付宝账号");
		}else if(position == 2){
			headView.setTitleTxt("绑定银行卡号");
		}else {
			headView.setTitleTxt("非法访问");
			editBandingNum.setEnabled(false);
		}
		headView.setOnHeadViewClickListener(this);
		
		btnBanding = (Button)findViewById(R.id.btnBanding);
		btnBanding.setOnClickListener(this);
		
		editBandingNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A length of 0 marks the box empty; any character, even a space, enables the
				// button.
				isNumNull = s.length() == 0 ? true : false;
				checkUIStatus();
			}
		});
	}
	/** 检查界面更新状态 */
	protected void checkUIStatus() {
		if(!isNumNull){
			btnBanding.setEnabled(true);
		}else {
			btnBanding.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		if(clickId == R.id.imgMenuLeft){
			callSystemBack();
		}else if (clickId == R.id.btnBanding) {
			// The text is not trimmed, so it is checked and sent exactly as typed.
			number = editBandingNum.getText().toString();
			if(CommonUtil.isEmpty(number)){
				CommonUtil.UToastShort(context, "请检查输入禁止为空");
			}else if (position == 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The phone number is read from StaticClass.hashMapUserInfo at the moment of the
				// press.
				hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
				hashMap.put("wxpay", number);
				new Thread(new BindingWxRunnable(bindingwx, hashMap)).start();
			}else if (position == 1) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
				hashMap.put("alpaypay", number);
				new Thread(new BindingAlipayRunnable(bindingalpay, hashMap)).start();
			}else {
				CommonUtil.UToastShort(context, "错误参数");
			}
		}
	}
	
	/** 绑定微信请求线程 */
	class BindingWxRunnable implements Runnable{
		
		String url;
		HashMap<String, String> hashMap = null;
		
		public BindingWxRunnable(String url, HashMap<String, String> hashMap) {
			super();
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Message 3 shows the wait dialog, and the reply message 2 hides it again, so each
			// show/hide pair keeps the base class counter balanced.
			handler.sendEmptyMessage(3);
			// Runs the blocking network call off the main thread, and the raw response string goes
			// back to the handler as msg.obj.
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
	 
	/** 绑定支付宝请求线程 */
	class BindingAlipayRunnable implements Runnable {
		
		String url;
		HashMap<String, String> hashMap = null;

		public BindingAlipayRunnable(String url, HashMap<String, String> hashMap) {
			super();
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Same flow as the WeChat runnable, but the reply uses what 4, so the handler reports
			// and stores an Alipay binding instead.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
}
