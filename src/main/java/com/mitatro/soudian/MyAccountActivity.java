/*
 * Shows the account's balances and links to the money-related screens. Each resume first renders
 * the amounts cached in StaticClass.hashMapUserInfo. If a phone number and password were saved in
 * shared preferences, it then re-logs in on a worker thread. On a successful reply the handler
 * replaces that shared user map app-wide, marks the app logged in and redraws the amounts.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyAccountActivity extends BaseFragmentActivity implements View.OnClickListener,
		HeadView.OnHeadViewClickListener {

	private Context context;
	private HeadView headView;
	private Activity activity;
	private TextView txtMoney;

	// 上部分
	private LinearLayout linCharge, linBanding, linWidthDraw, linDiscount, linVIP, linTrans;

	/**
	 * Login endpoint resolved in onCreate and reused by every auto-login.
	 */
	private String login = "";
	private TextView txtBalance, txtBalance1;// 充值余额、赠送余额
	private TextView txtCashPledge;// 保证金余额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);

		context = this;
		activity = this;
		login = NetUtil.getUrl(context, R.string.login);
		findViews();
	}

	/**
	 * Both values default to "" when not saved. Only when CommonUtil.isExitEmpty returns false
	 * does it record the sign-in with Umeng's MobclickAgent and post both values to the login URL.
	 * Otherwise nothing is sent and the cached amounts stay.
	 */
	private void attempAutoLogin() {
		// 检测是否之前自动登录过，如果之前自动登录过，则执行自动登录，不必重新手工输入帐号和密码
		String telnumber = SharedPreferencesUtil.getSharePerence(context, "telnumber", "");
		String password = SharedPreferencesUtil.getSharePerence(context, "password", "");
		if (!CommonUtil.isExitEmpty(telnumber, password)) {
			// 统计用户登录
			MobclickAgent.onProfileSignIn(telnumber);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("telnumber", telnumber);
			hashMap.put("password", password);
			new Thread(new IndexRunnable(login, hashMap)).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached values render first so the screen fills at once; the login reply later redraws
		// them through setLocalData. findViews must already have run in onCreate.
		setLocalData();
		attempAutoLogin();
	}

	private void setLocalData() {
		// Each amount is read from the shared user map with 0 as the getDoubleNum argument and
		// shown to two decimals. txtMoney is the sum of the two balances, for example 12.5 and 3
		// give 15.5; cash_pledge is kept out of it.
		double balance = CommonUtil.getDoubleNum(StaticClass.hashMapUserInfo.get("balance"), 0);
		txtBalance.setText("充值余额:" + CommonUtil.formatDoubleLength(balance, 2) + "元");

		double balance1 = CommonUtil.getDoubleNum(StaticClass.hashMapUserInfo.get("balance1"), 0);
		txtBalance1.setText("赠送余额:" + CommonUtil.formatDoubleLength(balance1, 2) + "元");

		txtMoney.setText(CommonUtil.formatDoubleLength(balance + balance1, 2));

		double cash_pledge = CommonUtil.getDoubleNum(StaticClass.hashMapUserInfo.get("cash_pledge"), 0);
		txtCashPledge.setText(CommonUtil.formatDoubleLength(cash_pledge, 2));
	}

	private void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("我的账户");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);

		txtMoney = (TextView) findViewById(R.id.txtMoney);
		linCharge = (LinearLayout) findViewById(R.id.linCharge);
		linCharge.setOnClickListener(this);
		linBanding = (LinearLayout) findViewById(R.id.linBanding);
		linBanding.setOnClickListener(this);
		linWidthDraw = (LinearLayout) findViewById(R.id.linWidthDraw);
		linWidthDraw.setOnClickListener(this);
		linDiscount = (LinearLayout) findViewById(R.id.linDiscount);
		linDiscount.setOnClickListener(this);
		linVIP = (LinearLayout) findViewById(R.id.linVip);
		linVIP.setOnClickListener(this);
		linTrans = (LinearLayout) findViewById(R.id.linTrans);
		linTrans.setOnClickListener(this);

		txtBalance = (TextView) findViewById(R.id.txtBalance);
		txtBalance1 = (TextView) findViewById(R.id.txtBalance1);
		txtCashPledge = (TextView) findViewById(R.id.txtCashPledge);
	}

	@Override
	public void onClick(View v) {
		// imgMenuLeft is the head view's left image. Every other id opens a screen without passing
		// any data.
		int id = v.getId();
		if (id == R.id.imgMenuLeft) {
			callSystemBack();
		} else if (id == R.id.linCharge) {
			startActivity(activity, RechargeActivity.class);
		} else if (id == R.id.linBanding) {
			startActivity(activity, BindingActivity.class);
		} else if (id == R.id.linWidthDraw) {
			startActivity(activity, WithdrawalsActivity.class);
		} else if (id == R.id.linDiscount) {
			startActivity(activity, DIscountActivity.class);
		} else if (id == R.id.linVip) {
			startActivity(activity, DIscountVIPActivity.class);
		} else if (id == R.id.linTrans) {
			startActivity(activity, TransActivity.class);
		}
	}

	class IndexRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;

		public IndexRunnable(String url, HashMap<String, String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run() {
			// No what 3 is sent before the POST, so auto-login runs without the wait dialog.
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}

	/**
	 * In what 2, an empty body or a code other than "0" is ignored silently and old data stays
	 * shown. On "0" the parsed map replaces StaticClass.hashMapUserInfo for the whole app and
	 * isLogin is set before the amounts redraw.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, "" + msg.obj);
			} else if (msg.what == 2) {
				String result = "" + msg.obj;
				if (!CommonUtil.isEmpty(result) && CommonUtil.getReturnCode(result).equals("0")) {
					StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(result);
					StaticClass.isLogin = true;
					setLocalData();
				}
			} else if (msg.what == 3) {
				setWaitDialogVisibility(true);
			}
		}
	};

}
