/*
 * Lets the user withdraw a whole-number amount from the balance to a bound account. onResume
 * reloads the balance and the bound accounts from StaticClass.hashMapUserInfo and sets bandType
 * through setBandingType, which also switches between the unbound and bound rows. Confirming
 * checks the amount and the account type; DepositRunnable then posts id, withdraw_money and
 * withdraw_way on a worker thread and reports back through handler. On return code "0" the page
 * opens WidthDrawOKActivity and subtracts the typed amount from the cached balance.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现
 */
public class WithdrawalsActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener {
	private HeadView headView;
	// 上部布局
	private TextView txtAccountName, txtAccount, txtMoney;
	private ImageView imgAccount;
	// 未绑定账户
	private LinearLayout linNotBangding;
	// 已经绑定账户
	private LinearLayout linSelectBangding;
	private ImageView imgSelectEnable;
	// 中部账户输入金额
	private EditText editMoney;
	private Button btnOk;
	private boolean isNumNull = true;// 输入金额，true为null；false为不null；默认是true
	private Context context;
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;
	private String wxpay = "";// 微信
	private String alpaypay = "";// 支付宝
	private String deposit = "";// 提现接口
	/**
	 * Values other than 1 and 2 mean no account; setLocalData stores 1000 for that case, and
	 * onClick then refuses to submit.
	 */
	private int bandType = 0;// 选择绑定类型：0：未选择；1：微信；2：支付宝
	// 处理提现请求的结果
	Handler handler = new Handler() {
		// Message 3 shows the wait dialog, message 2 hides it and handles the server reply, and
		// message 1 toasts its text. All of them run on the main thread, because the handler is
		// created there.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {
				setWaitDialogVisibility(false);
				String sMsg = msg.obj + "";
				if (!CommonUtil.isEmpty(sMsg)) {
					String retCode = CommonUtil.getReturnCode(sMsg);
					// Only code "0" counts as success; any other code shows the server's message,
					// and an empty reply is reported as a failed request.
					if (retCode.equals("0")) {
						startActivity(activity, WidthDrawOKActivity.class);
						// 更新余额
						String strAmount = editMoney.getText().toString();
						// The amount is read from the field again at reply time, and the field is
						// cleared only after this subtraction. Example: balance "100" and field
						// "30" store "70.0", because the result is a double turned into text.
						String totalAmount = StaticClass.hashMapUserInfo
								.get("balance");
						double amount = CommonUtil.getDoubleNum(totalAmount, 0)- CommonUtil.getDoubleNum(strAmount, 0);
						StaticClass.hashMapUserInfo.put("balance", amount + "");
						editMoney.setText("");
					} else {
						String subMsg = CommonUtil.getReturnMsg(sMsg);
						CommonUtil.UToastShort(context, subMsg);
					}
				} else {
					CommonUtil.UToastShort(context, "网络请求失败");
				}
			} else if (msg.what == 3) {
				setWaitDialogVisibility(true);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		// Resolved once per creation; every withdrawal from this page posts to this url.
		deposit = NetUtil.getUrl(context, R.string.deposit);

		setContentView(R.layout.activity_withdrawals);
		findViews();
		checkUIStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows any change that other pages made to hashMapUserInfo in
		// the meantime.
		setLocalData();
	}

	/**
	 * 设置最新数据
	 */
	private void setLocalData() {
		txtMoney.setText(CommonUtil.formatDoubleLength(StaticClass.hashMapUserInfo.get("balance"), 2));// 可提现金额
		wxpay = StaticClass.hashMapUserInfo.get("wxpay");
		alpaypay = StaticClass.hashMapUserInfo.get("alpaypay");
		String defaultaccount = StaticClass.hashMapUserInfo.get("defaultaccount");
		if ("1".equals(defaultaccount)) {// 1表示微信
			setBandingType(1);
		} else if ("2".equals(defaultaccount)) {// 2表示支付宝
			setBandingType(2);
		} else {
			// Any other defaultaccount value, including null, maps to 1000 and shows the unbound
			// row.
			setBandingType(1000);
		}
		// 1.判断绑定微信和支付宝的号码是否都为空，如果为空，不允许切换账户
		if (CommonUtil.isExitEmpty(wxpay, alpaypay)) {
			// INVISIBLE, unlike GONE, keeps the icon's layout space.
			imgSelectEnable.setVisibility(View.INVISIBLE);
		} else {
			imgSelectEnable.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置界面绑定账户类型
	 */
	private void setBandingType(int type) {
		bandType = type;
		if (type == 1) {// 1表示微信界面显示
			linNotBangding.setVisibility(View.GONE);
			linSelectBangding.setVisibility(View.VISIBLE);
			txtAccountName.setText("微信钱包");
			txtAccount.setText(StaticClass.hashMapUserInfo.get("wxpay"));
			imgAccount.setImageBitmap(CommonUtil.getBitmapFromRes(context,R.drawable.menu_weixin));
		} else if (type == 2) {// 2表示支付宝界面显示
			linNotBangding.setVisibility(View.GONE);
			linSelectBangding.setVisibility(View.VISIBLE);
			txtAccountName.setText("支付宝");
			txtAccount.setText(StaticClass.hashMapUserInfo.get("alpaypay"));// 支付宝账号
			imgAccount.setImageBitmap(CommonUtil.getBitmapFromRes(context,R.drawable.menu_alipay));
		} else {// 默认是未绑定账户，其他情况也当未绑定账户
			linNotBangding.setVisibility(View.VISIBLE);
			linSelectBangding.setVisibility(View.GONE);
		}
	}

	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("账户提现");
		headView.setOnHeadViewClickListener(this);
		txtAccountName = (TextView) findViewById(R.id.txtAccountName);
		txtAccount = (TextView) findViewById(R.id.txtAccount);
		txtMoney = (TextView) findViewById(R.id.txtMoney);
		imgAccount = (ImageView) findViewById(R.id.imgAccount);
		editMoney = (EditText) findViewById(R.id.editMoney);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		editMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks emptiness only; whether the text is a positive number is checked on
				// confirm.
				isNumNull = s.length() == 0 ? true : false;
				checkUIStatus();
			}
		});
		linNotBangding = (LinearLayout) findViewById(R.id.linNotBangding);
		linNotBangding.setOnClickListener(this);
		linSelectBangding = (LinearLayout) findViewById(R.id.linSelectBangding);
		linSelectBangding.setOnClickListener(this);
		imgSelectEnable = (ImageView) findViewById(R.id.imgSelectEnable);
	}

	protected void checkUIStatus() {
		if (!isNumNull) {
			btnOk.setEnabled(true);
		} else {
			btnOk.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		if (resId == R.id.imgMenuLeft) {
			callSystemBack();
		} else if (resId == R.id.btnOk) {// 确认信息
			// 1.检查输入金额是否合法
			int amount = checkChargeAumnout();
			// 2.检查金额合法性
			double total = CommonUtil.getDoubleNum(StaticClass.hashMapUserInfo.get("balance"), 2);
			// checkChargeAumnout has already toasted and returned -1 for bad input. The balance
			// comparison comes first, but with a non-negative balance -1 never exceeds it, so bad
			// input falls through to the amount != -1 test without a second toast. Example:
			// balance 50 with input 80 is refused with the less-than toast.
			if (amount > total) {
				CommonUtil.UToastShort(context, "可提现金额应小于" + total);
			} else {
				if (amount != -1) {// 表示金额合法
					// 3.判断提现账户类型，异常，提示
					if (bandType != 1 && bandType != 2) {
						CommonUtil.UToastShort(context, "请选择提现账户类型");
					} else {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", StaticClass.hashMapUserInfo.get("id"));
						hashMap.put("withdraw_money", amount + "");
						// Only types 1 or 2 reach this point, so "无" is never sent. The network
						// call runs on a new thread, and its result returns only through handler
						// messages.
						hashMap.put("withdraw_way", getWidthWay(bandType));
						// 上传数据到服务器，确认提现请求
						new Thread(new DepositRunnable(deposit, hashMap)).start();
					}
				}
			}
		} else if (resId == R.id.linNotBangding) {// 操作未绑定账户
			startActivity(activity, BindingActivity.class);
		} else if (resId == R.id.linSelectBangding) {// 操作已经绑定账户
			// Uses the same check that hides imgSelectEnable, so this row opens
			// SelectAccountActivity only while that icon is visible.
			if (!CommonUtil.isExitEmpty(wxpay, alpaypay)) {
				startActivity(activity, SelectAccountActivity.class);
			}
		}
	}
	
	public String getWidthWay(int bandType) {
		String withdraw_way = "无";
		if (bandType == 1) {// 微信
			withdraw_way = "wx";
		} else if (bandType == 2) {// 支付宝
			withdraw_way = "upacp_wap";
		}
		return withdraw_way;
	}

	/**
	 * 1.检查提现编辑框合法性
	 */
	private int checkChargeAumnout() {
		String strAmount = editMoney.getText().toString();
		// -1 is the fallback handed to getNum, and the same value is the invalid marker returned
		// to onClick.
		int amount = CommonUtil.getNum(strAmount, -1);
		// 1.输入不能为空
		if (CommonUtil.isEmpty(strAmount)) {
			Toast.makeText(context, "金额不允许为空", Toast.LENGTH_SHORT).show();
			amount = -1;
		} else {
			// 2.1输入不能为非数字，也不能小于等于0
			if (amount <= 0) {
				// Catches zero and negative amounts, such as "0" or "-5", and turns them into -1.
				Toast.makeText(context, "非法输入，请检查输入", Toast.LENGTH_SHORT).show();
				amount = -1;
			}
		}
		return amount;
	}

	/**
	 * Runs on a worker thread: it shows the wait dialog through message 3, does the blocking POST,
	 * then passes the raw reply text to message 2.
	 */
	class DepositRunnable implements Runnable {
		String url;
		HashMap<String, String> paramHashMap;

		public DepositRunnable(String url, HashMap<String, String> paramHashMap) {
			this.url = url;
			this.paramHashMap = paramHashMap;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, paramHashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
}
