/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password typed twice. Text watchers keep four emptiness flags,
 * and checkButtonUIStatus enables the submit button only when all four fields hold text. Each
 * request runs on a new thread that posts message 3 to show the wait dialog, makes a blocking
 * POST, then posts the response back as message 2 (code sent) or 4 (password changed). The
 * main-thread handler reads the server's return code and toasts the result; a successful reset
 * stores the parsed user info, marks the user logged in and opens LoginActivity.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

public class GetCodeActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener {
	private Context context=null;
	private HeadView headView;
	private EditText editPhone,editCode,editPassword,editRePassword;
	private Button btnGetCode,btnOk;
	/**
	 * All four start true so the submit button stays disabled until every field has been typed
	 * into.
	 */
	private boolean isPhoneNull=true,isCodeNull=true,isPasswordNull=true,isRePasswordNull=true;
	
	/**
	 * Both endpoints are resolved from string resources in onCreate, before any click can use
	 * them.
	 */
	private String resetOne="";
	private String updatapass="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcode);
		context=this;
		
		resetOne=NetUtil.getUrl(context, R.string.resetOne);
		updatapass=NetUtil.getUrl(context, R.string.updatapass);
		
		findViews();
		// Has to follow findViews, because btnOk is only assigned there.
		checkButtonUIStatus();
	}
	
	public void findViews(){
		headView=(HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("找回密码");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		editPhone=(EditText) findViewById(R.id.editPhone);
		editCode=(EditText) findViewById(R.id.editCode);
		editPassword=(EditText) findViewById(R.id.editPassword);
		editRePassword=(EditText) findViewById(R.id.editRePassword);
		
		btnGetCode=(Button) findViewById(R.id.btnGetCode);
		btnGetCode.setOnClickListener(this);
		btnOk=(Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		
		addListener();
	}
	/**
	 * The four watchers differ only in which flag they set; each one re-runs checkButtonUIStatus
	 * after every edit.
	 */
	public void addListener(){
		editPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only zero length counts as empty here, so a field holding just spaces still
				// enables the button; onClick checks the trimmed values again.
				isPhoneNull=s.length()==0;
				checkButtonUIStatus();
			}
		});
		editRePassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				isRePasswordNull=s.length()==0;
				checkButtonUIStatus();
			}
		});
		editPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				isPasswordNull=s.length()==0;
				checkButtonUIStatus();
			}
		});
		editCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				isCodeNull=s.length()==0;
				checkButtonUIStatus();
			}
		});
	}

	protected void checkButtonUIStatus() {
		if (!isPhoneNull && !isPasswordNull && !isCodeNull && !isRePasswordNull) {
			btnOk.setEnabled(true);
		} else {
			btnOk.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnOk) {
			String telnumber=editPhone.getText().toString().trim();
			String code=editCode.getText().toString().trim();
			String password=editPassword.getText().toString().trim();
			String repass=editRePassword.getText().toString().trim();
			
			// Checks run in order and the first one that fails shows its toast and stops. For
			// example, "abc123" and "abc124" both pass the six-character checks but fail the
			// equality check, so nothing is sent.
			if (CommonUtil.isExitEmpty(telnumber,code,password,repass)) {
				Toast.makeText(context, "输入禁止为空", Toast.LENGTH_SHORT).show();
			}else if (!CommonUtil.isPhone(telnumber)) {
				CommonUtil.UToastShort(context, "手机号码格式不对");
			}else if (password.length()<6) {
				CommonUtil.UToastShort(context, "密码长度最少六位");
			}else if (repass.length()<6) {
				CommonUtil.UToastShort(context, "重复输入密码长度最少六位");
			}else if (!password.equals(repass)) {
				CommonUtil.UToastShort(context, "两次输入密码不相同");
			}else {
				HashMap<String, String> hashMap=new HashMap<>();
				hashMap.put("telnumber", telnumber);
				hashMap.put("code", code);
				hashMap.put("password", password);
				hashMap.put("repass", repass);
				// The POST runs off the main thread; the result comes back through the handler as
				// message 4.
				new Thread(new UpdatePassRunnable(updatapass, hashMap)).start();
			}
		}else if (v.getId()==R.id.btnGetCode) {
			String mobile=editPhone.getText().toString().trim();
			if (CommonUtil.isEmpty(mobile)) {
				Toast.makeText(context, "手机号码禁止为空", Toast.LENGTH_SHORT).show();
			}else if(!CommonUtil.isPhone(mobile)){
				Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else {
				// The button is disabled and the 60-second countdown started before the request is
				// sent, so it stays disabled until onFinish even if the request fails.
				btnGetCode.setEnabled(false);
				countTimer.start();
				
				HashMap<String, String> hashMap=new HashMap<>();
				hashMap.put("telnumber", mobile);
				new Thread(new ResetOneRunnable(resetOne, hashMap)).start();
			}
		}else if (v.getId()==R.id.imgMenuLeft) {
			callSystemBack();
		}
	}
	/**获取验证码*/
	class ResetOneRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public ResetOneRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Message 3 shows the wait dialog on the main thread before the blocking POST starts.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
	/**提交修改密码*/
	class UpdatePassRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public UpdatePassRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
	
	/**
	 * Counts down 60 seconds in 1-second ticks; integer division gives whole seconds, so 42500 ms
	 * left shows 42.
	 */
	private CountDownTimer countTimer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(millisUntilFinished / 1000 + "秒重发");
		}

		public void onFinish() {
			btnGetCode.setEnabled(true);
			btnGetCode.setText("获取验证码");
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown must not outlive the screen.
		countTimer.cancel();
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and dialogs that the worker threads cannot.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {
				setWaitDialogVisibility(false);
				String result = msg.obj + "";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String returnCode = CommonUtil.getReturnCode(result);
					// The server reports success with return code "0"; any other code shows the
					// server's own message.
					if (!returnCode.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else {
						CommonUtil.UToastShort(context, "验证码发送成功");
					}
				}
			}else if (msg.what==3) {
				setWaitDialogVisibility(true);
			}else if (msg.what==4) {
				setWaitDialogVisibility(false);
				String result = msg.obj + "";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String returnCode = CommonUtil.getReturnCode(result);
					if (!returnCode.equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else {
						CommonUtil.UToastShort(context, "恭喜！修改密码成功");
						
						// The reset response is parsed as login data; InviteFriendActivity later
						// reads the invitation code from this shared map.
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
						StaticClass.isLogin = true;
						startActivity(GetCodeActivity.this,LoginActivity.class);
					}
				}
			}
		}
	};

}
