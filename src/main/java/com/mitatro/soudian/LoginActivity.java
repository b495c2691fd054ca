/*
 * Provides the login screen, which supports phone-and-password login or QQ/WeChat authorization
 * through the Umeng social SDK. Phone login checks the fields, then posts them on a background
 * IndexRunnable that reports back to the main-thread handler. Third-party login starts with
 * doOauthVerify; its callback stores uid and type in fields and posts them through weixinRunnable.
 * Both runnables send message 3 to show a wait dialog, then send the result as message 2 or 4. A
 * successful result fills StaticClass with the user info and opens MainActivity or the class named
 * by the IfOkJump extra.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener {

	private HeadView headView;
	private EditText editName;
	private EditText editPassword;
	private Button btnLogin;
	private TextView txtForgetPassword;
	/**
	 * Both flags start true, so the login button stays disabled until each field has had text
	 * entered.
	 */
	private boolean isPhoneNull = true;
	private boolean isPasswordNull = true;
	private Context context;
	private String url = "";
	/**
	 * Read from the fields when login is clicked and saved to preferences only when the server
	 * accepts the login.
	 */
	String telnumber = "";
	String password = "";
	private String weixin = "";
	/**
	 * Filled by the auth callback ("uid" for QQ, "unionid" for WeChat), sent to the server, and
	 * passed on to ThirdBangDActivity when the server asks for phone binding.
	 */
	private String uid = "";
	/**
	 * Holds "1" for WeChat or "2" for QQ; weixinRunnable reads this field when it runs, not the
	 * value stored in its map.
	 */
	private String type = "";
	private LinearLayout linLoginQQ;
	private String platformName;
	private LinearLayout linLoginWeixin;

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * A fully qualified class name to open after a successful login; empty means go to
	 * MainActivity.
	 */
	private String ifOkJump = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = LoginActivity.this;
		setContentView(R.layout.activity_login);
		url = NetUtil.getUrl(context, R.string.login);
		weixin = NetUtil.getUrl(context, R.string.weixin);

		findViews();
		// findViews must run first because this reads btnLogin; with both flags still true the
		// button starts disabled.
		checkLoginButtonUIStatus();

		// Both SSO handlers are registered here, so they are in place before a click can start
		// doOauthVerify.
		addQZoneQQPlatform();
		addWeiXinPlatform();
		
		// The text watchers are already attached, so restoring saved non-empty credentials updates
		// the flags and can enable the button right away.
		editName.setText(SharedPreferencesUtil.getSharePerence(context, "telnumber", ""));
		editPassword.setText(SharedPreferencesUtil.getSharePerence(context, "password", ""));
		getIntentParam();
	}

	private void getIntentParam() {
		try {
			// A missing extras bundle or key throws a NullPointerException, which the catch turns
			// into an empty string.
			ifOkJump = getIntent().getExtras().get("IfOkJump").toString().trim();
		} catch (Exception e) {
			ifOkJump = "";
		}
	}

	/**
	 * @功能描述 : 添加微信平台授权登录
	 */
	private void addWeiXinPlatform() {
		String appId = getResources().getString(R.string.UM_WeiXin_APPID);
		String appKey = getResources().getString(R.string.UM_WeiXin_APPKEY);

		UMWXHandler weixinSsoHandler = new UMWXHandler(this, appId, appKey);
		weixinSsoHandler.setTargetUrl("http://www.umeng.com");
		weixinSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ和QQ空间授权登录
	 */
	private void addQZoneQQPlatform() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.

		String appId = getResources().getString(R.string.UM_QQ_APPID);
		String appKey = getResources().getString(R.string.UM_QQ_APPKEY);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("登录");
		headView.setRightTxt("免费注册");
		headView.setOnHeadViewClickListener(this);

		editName = (EditText) findViewById(R.id.editName);
		editPassword = (EditText) findViewById(R.id.editPassword);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		txtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
		txtForgetPassword.setOnClickListener(this);

		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with a name typed and the password cleared to length 0, isPasswordNull
				// becomes true and the button is disabled.
				isPasswordNull = (s.length() == 0);
				checkLoginButtonUIStatus();
			}
		});
		editName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isPhoneNull = (s.length() == 0);
				checkLoginButtonUIStatus();
			}
		});
		
		linLoginQQ = (LinearLayout) findViewById(R.id.linLoginQQ);
		linLoginQQ.setOnClickListener(this);

		linLoginWeixin = (LinearLayout) findViewById(R.id.linLoginWeixin);
		linLoginWeixin.setOnClickListener(this);
		
	}

	/**
	 * The button is enabled only when both fields hold text; the click handler still checks the
	 * trimmed values.
	 */
	protected void checkLoginButtonUIStatus() {
		if (isPhoneNull || isPasswordNull) {
			btnLogin.setEnabled(false);
		} else {
			btnLogin.setEnabled(true);
		}
	}

	/**
	 * @功能描述 : 授权登录QQ
	 */
	private void loginQQ(final SHARE_MEDIA platform) {
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Log.d("DYL", "第三方扣扣");
				// QQ results carry the account id under "uid"; an empty id stops the flow with a
				// failure toast.
				uid = value.getString("uid");
				type = "2";
				Log.d("DYL", uid+"= UIS==");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getUserInfo(SHARE_MEDIA platform) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("uid", uid);
		hashMap.put("type", type);
		// The network call runs on a new thread; its result comes back to the handler as message
		// 4.
		new Thread(new weixinRunnable(weixin,hashMap)).start();
	}

	/**
	 * @功能描述 : 授权登录微信
	 */
	private void loginWeixin(final SHARE_MEDIA platform) {
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Log.d("DYL", "第三方微信");
				// WeChat results are read under "unionid" instead of "uid".
				uid = value.getString("unionid");
				type = "1";
				Log.d("DYL", "==="+platform);
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressWarnings("unused")
	private void logoutQQ(final SHARE_MEDIA platform) {
		mController.deleteOauth(context, platform, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
				Toast.makeText(context, "解除扣扣授权", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				String showText = "解除" + platform.toString() + "平台授权成功";
				// Any status other than 200 counts as failure, and the toast includes the status
				// code.
				if (status != 200) {
					showText = "解除" + platform.toString() + "平台授权失败[" + status + "]";
				}
				Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		case R.id.txtMenuRight:
			startActivity(LoginActivity.this, RegistActivity.class);
			break;
		case R.id.btnLogin:
			telnumber = editName.getText().toString().trim();
			password = editPassword.getText().toString().trim();
			// Both values are trimmed first, so input made only of spaces counts as empty here
			// even though the button was enabled.
			if (CommonUtil.isExitEmpty(telnumber, password)) {
				Toast.makeText(context, "密码不允许为空", Toast.LENGTH_SHORT).show();
			} else if (!CommonUtil.isPhone(telnumber)) {
				CommonUtil.UToastShort(context, "手机号码格式有误");
			} else {
				// The sign-in is sent to analytics before the server has replied.
				MobclickAgent.onProfileSignIn(telnumber);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("telnumber", telnumber);
				hashMap.put("password", password);
				new Thread(new IndexRunnable(url, hashMap)).start();
			}
			break;
		case R.id.txtForgetPassword:
			startActivity(new Intent(context, GetCodeActivity.class));
			break;
		case R.id.linLoginQQ:
			loginQQ(SHARE_MEDIA.QQ);
			// The entry is disabled for 3000 ms to block repeat taps; message 5 or onResume turns
			// it back on.
			linLoginQQ.setEnabled(false);
			handler.sendEmptyMessageDelayed(5, 3000);
			break;
		case R.id.linLoginWeixin:
			loginWeixin(SHARE_MEDIA.WEIXIN);
			linLoginWeixin.setEnabled(false);
			handler.sendEmptyMessageDelayed(6, 3000);
			break;
		default:
			break;
		}

	}

	/**
	 * Created on the main thread during construction, so it binds to the main looper; background
	 * runnables post here, which keeps all view and dialog work on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Message codes: 1 toasts obj, 2 is a phone-login result, 3 shows the wait dialog, 4
			// is a third-party result, and 5 and 6 re-enable the QQ and WeChat entries.
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {
				setWaitDialogVisibility(false);
				// Prefixing "" turns a null obj into the text "null", so the result is never a
				// null string.
				String result = "" + msg.obj;
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String code = CommonUtil.getReturnCode(result);
					// Return code "0" means success; any other code shows the server's message.
					if (code.equals("0")) {
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
						StaticClass.isLogin = true;
						SharedPreferencesUtil.saveSharePerence(context, "telnumber", telnumber);
						SharedPreferencesUtil.saveSharePerence(context, "password", password);
						if(CommonUtil.isEmpty(ifOkJump)){
							LoginActivity.this.startActivity(LoginActivity.this, MainActivity.class);
						}else{
							try {
								// Class.forName needs a fully qualified name; if the class cannot
								// be loaded, the error is only logged and this screen stays open.
								Class cls = Class.forName(ifOkJump);
								LoginActivity.this.startActivity(LoginActivity.this, cls,true);
							} catch (Exception e) {
								Log.e("DYL",ifOkJump+"跳转失败");
								e.printStackTrace();
							}
						}
					} else {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}
				}
			} else if (msg.what == 3) {
				// 加载动画
				setWaitDialogVisibility(true);
			} else if (msg.what == 4) {
				setWaitDialogVisibility(false);
				String result = "" + msg.obj;
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String code = CommonUtil.getReturnCode(result);
					// For third-party login, code "1" means error, "2" means the account must bind
					// a phone number, and any other code counts as success.
					if (code.equals("1")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					} else if (code.equals("2")) {
						// 需要绑定手机号码
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("uid", uid);
						// arg1 is set by weixinRunnable: 1 for WeChat, 2 for QQ, 3 for anything
						// else.
						hashMap.put("type", msg.arg1+"");
						
						LoginActivity.this.startActivity(LoginActivity.this, ThirdBangDActivity.class,hashMap);
					} else {
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
						StaticClass.isLogin = true;
						SharedPreferencesUtil.saveSharePerence(context, "telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
						SharedPreferencesUtil.saveSharePerence(context, "password", StaticClass.hashMapUserInfo.get(""));
						if(CommonUtil.isEmpty(ifOkJump)){
							LoginActivity.this.startActivity(LoginActivity.this, MainActivity.class);
						}else{
							try {
								Class cls = Class.forName(ifOkJump);
								LoginActivity.this.startActivity(LoginActivity.this, cls,true);
							} catch (ClassNotFoundException e) {
								Log.e("DYL",ifOkJump+"跳转失败");
								e.printStackTrace();
							}
						}
						MobclickAgent.onProfileSignIn(platformName, "第三方账号id");

					}
				}
			} else if(msg.what == 5){
				linLoginQQ.setEnabled(true);
			}else if(msg.what == 6){
				linLoginWeixin.setEnabled(true);
			}
		};
	};

	/*
	 * 内部Runnable类
	 */
	class IndexRunnable implements Runnable {

		/**
		 * The endpoint and form fields are given to the constructor and posted once in run.
		 */
		String url;
		HashMap<String, String> hashMap = null;

		public IndexRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// Message 3 shows the wait dialog before the blocking request, and message 2 hides it
			// again.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}

	}

	class weixinRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public weixinRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			// Example: after a WeChat callback sets type to "1", arg1 becomes 1 and later goes to
			// the binding screen as "1".
			if(type.equals("1")){
				mess.arg1=1;
			}else if(type.equals("2")){
				mess.arg1=2;
			}else{
				mess.arg1=3;
			}
			handler.sendMessage(mess);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both third-party entries are re-enabled here too, which covers returning from the
		// authorization screen before the 3000 ms delay ends.
		linLoginQQ.setEnabled(true);
		linLoginWeixin.setEnabled(true);
	}

}
