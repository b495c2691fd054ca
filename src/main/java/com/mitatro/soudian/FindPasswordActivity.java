/*
 * First screen of password recovery: collects a phone number and a code. It enables the "get code"
 * button once the phone field has text, and the submit button once both fields do. Each
 * TextWatcher updates its empty flag and reruns checkButtonUIStatus. Pressing "get code" checks
 * the number with CommonUtil.isPhone, disables the button and starts a 60-second countdown shown
 * on the button, which enables the button again at the end. A valid submit opens GetCodeActivity
 * and closes this screen.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

public class FindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener ,HeadView.OnHeadViewClickListener{
	
	private Context context=null;

	private HeadView headView;
	private EditText editPhone;
	private EditText editCode;
	private Button btnSubmit;
	private Button btnGetCode;
	
	/**
	 * Both start true, so the checkButtonUIStatus call in onCreate disables both buttons until the
	 * user types.
	 */
	private boolean isPhoneNull = true;
	private boolean isCodeNull = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		
		context = this;
		findViews();
		checkButtonUIStatus();
	}
	
	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("找回密码");
		headView.setOnHeadViewClickListener(this);
		
		editPhone = (EditText)findViewById(R.id.editPhone);
		editCode = (EditText)findViewById(R.id.editCode);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnGetCode.setOnClickListener(this);
		
		addListener();
	}
	
	public void addListener(){
		editPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Untrimmed length: spaces alone enable a button, but onClick trims before its own
				// emptiness checks.
				isPhoneNull = (s.length()==0);
				checkButtonUIStatus();
			}
		});
		
		
		editCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				isCodeNull = (s.length()==0);
				checkButtonUIStatus();
			}
		});
	}

	/**
	 * "Get code" depends on the phone field alone; submit needs both fields.
	 */
	protected void checkButtonUIStatus() {
		//验证按钮
		if (!isPhoneNull) {
			btnGetCode.setEnabled(true);
		}else {
			btnGetCode.setEnabled(false);
		}
		
		//提交按钮
		if (!isPhoneNull&&!isCodeNull) {
			btnSubmit.setEnabled(true);
		}else {
			btnSubmit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {//提交
			String phone = editPhone.getText().toString().trim();
			String code = editCode.getText().toString().trim();
			// Both trimmed values go to isExitEmpty; if it reports an empty one, a toast is shown.
			// Otherwise GetCodeActivity starts and finish removes this screen from the back stack.
			if (CommonUtil.isExitEmpty(phone, code)) {
				Toast.makeText(context, "输入禁止为空", Toast.LENGTH_SHORT).show();
			}else {
					Intent intent = new Intent(context, GetCodeActivity.class);
					startActivity(intent);
					finish();
			}
		}else if (v.getId() == R.id.btnGetCode) {//验证
			String mobile = editPhone.getText().toString().trim();
			if (CommonUtil.isEmpty(mobile)) {
				Toast.makeText(context, "手机号码禁止为空", Toast.LENGTH_SHORT).show();
			}else if (!CommonUtil.isPhone(mobile)) {
				Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else {
				// The button is disabled before the countdown starts so a second tap cannot
				// restart it while it runs; onFinish enables the button again.
				btnGetCode.setEnabled(false);
				countTimer.start();
			}
		}else if (v.getId() == R.id.imgMenuLeft) {
			// The head bar's back image closes the screen directly.
			finish();
		}
	}
	
	/**
	 * 60,000 ms in total with a tick every 1,000 ms; onTick shows the whole seconds left, so
	 * 59,400 ms remaining displays as 59 by integer division.
	 */
	private CountDownTimer countTimer = new CountDownTimer(60*1000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(millisUntilFinished/1000+"秒");
		}
		@Override
		public void onFinish() {
			// Restores the original label and lets the user request a code again.
			btnGetCode.setEnabled(true);
			btnGetCode.setText("验证");
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown must not outlive the screen.
		countTimer.cancel();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1:
				
				
				break;
				
			default:
				break;
			}
			
		};
	};
	
	private void setProgressState(boolean show){
		Message mess = new Message();
		mess.what =2;
		mess.obj = show;
		handler.sendMessage(mess);
	}
}
