/*
 * Shows a recharge amount field and two pay buttons, and keeps both buttons disabled while the
 * field is empty. A text watcher updates isNumberNull after each edit and calls
 * checkButtonUIStatus, which enables or disables the two buttons together. onClick only closes the
 * page from the header's back image.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

/**
 * 我要充值
 */
public class WantChargeActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener {
	private HeadView headView;
	private Context context;
	private EditText editNumber;
	private Button btnAlipay, btnWeChat;
	/**
	 * Starts true so the buttons begin disabled; it records only whether the text is empty, not
	 * whether it is a valid number.
	 */
	private boolean isNumberNull = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wantcharge);
		context = this;
		findViews();
		// Applies the initial disabled state, since the watcher fires only on later edits.
		checkButtonUIStatus();
	}

	private void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_back));
		headView.setTitleTxt("借");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		editNumber = (EditText) findViewById(R.id.editNumber);
		btnAlipay = (Button) findViewById(R.id.btnAlipay);
		btnAlipay.setOnClickListener(this);
		btnWeChat = (Button) findViewById(R.id.btnWeChat);
		btnWeChat.setOnClickListener(this);
		editNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as filled, so typing "0" or a single space enables
				// both buttons.
				isNumberNull = s.length() == 0 ? true : false;
				checkButtonUIStatus();
			}
		});
	}

	protected void checkButtonUIStatus() {
		if (!isNumberNull) {
			btnAlipay.setEnabled(true);
			btnWeChat.setEnabled(true);
		} else {
			btnAlipay.setEnabled(false);
			btnWeChat.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgMenuLeft) {
			finish();
		}
	}
}
