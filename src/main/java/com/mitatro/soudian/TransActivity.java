/*
 * Moves part of the user's deposit, held as cash_pledge in StaticClass.hashMapUserInfo, into their
 * balance. A text watcher enables the button only while the amount field holds text. A click runs
 * checkChargeAumnout, which returns a positive whole amount or -1. A valid amount is posted on a
 * new thread by ChangeDepositRunnable, which sends message 3 before the request and message 2 with
 * the response. On success the handler subtracts the amount from the cached deposit, refreshes the
 * label and clears the field, without fetching the deposit again.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

/**
 * @描述 押金转余额<br>
 */
public class TransActivity extends BaseFragmentActivity implements View.OnClickListener, HeadView.OnHeadViewClickListener
{
	private Context		context			= null;
	private HeadView	headView		= null;
	private EditText	editTransAmount	= null;
	private Button		btnTrans		= null;
	private TextView	txtAvailable	= null;
	private boolean		isNumNull		= true;
	/**
	 * Request URL, resolved once in onCreate from R.string.changedeposit.
	 */
	private String	   changedeposit = "";

	// 1: 提示, 2: 请求结束, 3: 请求开始
	Handler				handler			= new Handler()
										{
											public void handleMessage(Message msg)
											{
												if (msg.what == 1)
												{
													CommonUtil.UToastShort(context, msg.obj + "");
												}
												else if (msg.what == 2)
												{
													setWaitDialogVisibility(false);
													String result = msg.obj + "";
													if (CommonUtil.isEmpty(result))
													{
														CommonUtil.UToastShort(context, "网络请求失败");
													}
													else
													{
														if (!CommonUtil.getReturnCode(result).equals("0"))
														{
															String errMsg = CommonUtil.getReturnMsg(result);
															CommonUtil.UToastShort(context, errMsg);
														}
														else
														{
															CommonUtil.UToastShort(context, "押金转余额成功");
															String cash_pledge = StaticClass.hashMapUserInfo.get("cash_pledge");
															// Subtracts the text still in the field, not the
															// value that was sent, so the field must be cleared
															// only after this line. For example, a cash_pledge
															// of "100" and a field of "30" give 70.0, stored as
															// "70.0".
															double available = CommonUtil.getDoubleNum(cash_pledge, 0) - CommonUtil.getDoubleNum(editTransAmount.getText().toString().trim(), 0);
															StaticClass.hashMapUserInfo.put("cash_pledge", available + "");
															txtAvailable.setText("可用押金为" + StaticClass.hashMapUserInfo.get("cash_pledge") + "元");
															editTransAmount.setText("");
														}
													}
												}
												else if (msg.what == 3)
												{
													setWaitDialogVisibility(true);
												}
											}
										};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_trans);
		changedeposit = NetUtil.getUrl(context, R.string.changedeposit);
		findViews();
		checkUIStatus();
	}

	public void findViews()
	{
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("押金转余额");
		headView.setOnHeadViewClickListener(this);
		editTransAmount = (EditText) findViewById(R.id.editTransAmount);
		btnTrans = (Button) findViewById(R.id.btnTrans);
		btnTrans.setOnClickListener(this);
		txtAvailable = (TextView) findViewById(R.id.txtAvailable);
		// Reads the cached user info that a successful login stores in
		// StaticClass.hashMapUserInfo; the label is refreshed after each successful transfer.
		txtAvailable.setText("可用押金为" + StaticClass.hashMapUserInfo.get("cash_pledge") + "元");
		editTransAmount.addTextChangedListener(new TextWatcher()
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
				isNumNull = (s.length() == 0);
				checkUIStatus();
			}
		});
	}

	protected void checkUIStatus()
	{
		if (!isNumNull)
		{
			btnTrans.setEnabled(true);
		}
		else
		{
			btnTrans.setEnabled(false);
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
		case R.id.btnTrans:
			// Any rejection returns -1 and accepted amounts are always above 0, so the check below
			// only lets validated amounts through.
			int amount = checkChargeAumnout();
			if (amount >= 0)
			{
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("cash_pledge", amount + "");
				// The phone number comes from the cached login data, not from user input.
				hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
				new Thread(new ChangeDepositRunnable(changedeposit, hashMap)).start();
			}
			break;
		}
	}

	/**
	 * Returns the whole-number amount or -1 after showing a toast. The checks run in order: empty
	 * text, then a non-positive number, then an amount above the cached deposit. With cash_pledge
	 * "50", input "80" fails the third check and returns -1, while "20" returns 20.
	 */
	private int checkChargeAumnout()
	{
		String strAmount = editTransAmount.getText().toString();
		int amount = CommonUtil.getNum(strAmount, -1);
		if (CommonUtil.isEmpty(strAmount))
		{
			Toast.makeText(context, "金额不允许为空", Toast.LENGTH_SHORT).show();
			amount = -1;
		}
		else if (amount <= 0)
		{
			Toast.makeText(context, "非法输入，请检查输入", Toast.LENGTH_SHORT).show();
			amount = -1;
		}
		else if (CommonUtil.compareDouble(StaticClass.hashMapUserInfo.get("cash_pledge"), amount+"")<0)
		{
			CommonUtil.UToastShort(context, "金额超过可用押金");
			amount = -1;
		}
		return amount;
	}

	class ChangeDepositRunnable implements Runnable
	{
		String				url			= null;
		HashMap<String, String>	hashMap		= null;

		public ChangeDepositRunnable(String url, HashMap<String, String> hashMap)
		{
			this.url = url;
			this.hashMap = hashMap;
		}

		@Override
		public void run()
		{
			// Message 3 shows the wait dialog, and message 2 hides it and carries the response
			// text to the handler.
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("DYL", url + "+++" + result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);

		}
	}
}
