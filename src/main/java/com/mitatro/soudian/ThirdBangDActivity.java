/*
 * Links an external account, identified by a uid and type from the launching Intent, to an
 * existing phone-and-password account. Two text watchers keep the bind button enabled only while
 * both fields hold text. A click validates the inputs and posts type, uid, telnumber and password
 * on a new thread through thirdBangDingRunnable. That thread sends message 3 before the request
 * and message 4 with the response text. The handler processes both on the UI thread: it toggles
 * the wait dialog and then either shows an error or logs the user in and opens MainActivity.
 */
package com.mitatro.soudian;

import android.app.Activity;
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
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

/**
 * @描述 已有账号绑定<br>
 */
public class ThirdBangDActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener
{
	/**
	 * Set to this in onCreate; the handler uses it for toasts, preference writes and the cast to
	 * Activity when opening MainActivity.
	 */
	private Context					context			= null;
	private HeadView				headView		= null;
	private EditText				editName		= null;														// 电话
	private EditText				editPassword	= null;														// 密码
	private Button					btnBangD		= null;														// 绑定
	/**
	 * Both flags start true, so the button stays disabled until each watcher has reported
	 * non-empty text.
	 */
	private boolean					isPhoneNull		= true;
	private boolean					isPasswordNull	= true;
	/**
	 * Hold the trimmed values captured at click time, so the handler saves exactly what was
	 * submitted, not later edits to the fields.
	 */
	String							telnumber		= "";
	String							password		= "";
	private String					thirdbangding	= "";
	private String					uid				= "";
	private String					type			= "";

	// 1: 提示, 3: 请求开始, 4: 请求结束
	Handler							handler			= new Handler()
													{
														public void handleMessage(Message msg)
														{
															if (msg.what == 1)
															{
																CommonUtil.UToastShort(context, msg.obj + "");
															}
															else if (msg.what == 3)
															{
																setWaitDialogVisibility(true);
															}
															else if (msg.what == 4)
															{
																setWaitDialogVisibility(false);
																String result = msg.obj + "";
																if (CommonUtil.isEmpty(result))
																{
																	CommonUtil.UToastShort(context, "网络请求失败");
																}
																else
																{
																	// Any code other than "0" counts as failure; the
																	// server's message is toasted and the screen stays
																	// open for another try.
																	if (!CommonUtil.getReturnCode(result).equals("0"))
																	{
																		String errMsg = CommonUtil.getReturnMsg(result);
																		CommonUtil.UToastShort(context, errMsg);
																	}
																	else
																	{
																		// User info and the login flag are stored before
																		// MainActivity starts, so that screen can read them
																		// from StaticClass.
																		StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
																		StaticClass.isLogin = true;
																		SharedPreferencesUtil.saveSharePerence(context, "telnumber", telnumber);
																		SharedPreferencesUtil.saveSharePerence(context, "password", password);
																		startActivity((Activity) context, MainActivity.class);
																	}
																}
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_thirdbangd);
		thirdbangding = NetUtil.getUrl(context, R.string.thirdbangding);
		findViews();
		// Runs before the saved values are filled in, so the button starts disabled. The watchers
		// are already attached by findViews, so the setText calls below re-run them and enable the
		// button only if both saved values are non-empty.
		checkLoginButtonUIStatus();
		editName.setText(SharedPreferencesUtil.getSharePerence(context, "telnumber", ""));
		editPassword.setText(SharedPreferencesUtil.getSharePerence(context, "password", ""));
		getIntentParam();
	}

	private void getIntentParam()
	{
		try
		{
			// With no extras, getExtras() yields null and getString throws; the catch then leaves
			// uid and type as "", and the click check rejects the submission.
			Bundle bundle = getIntent().getExtras();
			uid = bundle.getString("uid", "");
			type = bundle.getString("type", "");
		}
		catch (Exception e)
		{
		}

	}

	public void findViews()
	{
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("绑定已有账号");
		headView.setOnHeadViewClickListener(this);
		editName = (EditText) findViewById(R.id.editName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		btnBangD = (Button) findViewById(R.id.btnBangD);
		btnBangD.setOnClickListener(this);
		editPassword.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				isPasswordNull = (s.length() == 0);
				checkLoginButtonUIStatus();
			}
		});
		editName.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				isPhoneNull = (s.length() == 0);
				checkLoginButtonUIStatus();
			}
		});
	}

	protected void checkLoginButtonUIStatus()
	{
		if (!isPhoneNull && !isPasswordNull)
		{
			btnBangD.setEnabled(true);
		}
		else
		{
			btnBangD.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		int clickId = v.getId();
		switch (clickId)
		{
		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		case R.id.btnBangD:
			// Both values are trimmed, so input made only of spaces reaches the emptiness check as
			// "".
			telnumber = editName.getText().toString().trim();
			password = editPassword.getText().toString().trim();
			// type and uid are checked together with the typed values, so a missing Intent extra
			// blocks the request just like an empty field.
			if (CommonUtil.isExitEmpty(telnumber, password, type, uid))
			{
				Toast.makeText(context, "提交数据禁止为空", Toast.LENGTH_SHORT).show();
			}
			else if (!CommonUtil.isPhone(telnumber))
			{
				CommonUtil.UToastShort(context, "手机号码格式有误");
			}
			else
			{
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("type", type);
				hashMap.put("uid", uid);
				hashMap.put("telnumber", telnumber);
				hashMap.put("password", password);
				// The request runs on a new thread because the network call blocks; its result
				// returns only through the handler.
				new Thread(new thirdBangDingRunnable(thirdbangding, hashMap)).start();
			}
			break;
		}
	}

	class thirdBangDingRunnable implements Runnable
	{
		String				url			= null;
		HashMap<String, String>	hashMap		= null;

		public thirdBangDingRunnable(String url, HashMap<String, String> hashMap)
		{
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run()
		{
			// Message 3 shows the wait dialog before the blocking POST, and message 4 hides it and
			// carries the response text, or null.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
}
