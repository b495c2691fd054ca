/*
 * Lets the user send a feedback message with an optional contact field. The submit button posts
 * uid, message and contact from a worker thread. The handler on the UI thread shows the wait
 * dialog for message 3 and handles the reply for message 2, clearing both fields on success. A
 * text watcher on the message field keeps the delete icon and the submit button in step with
 * whether the field is empty.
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
import android.widget.ImageView;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

/**
 * 问题反馈
 */
public class QuestionFeedBackActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener {
	private Context context;

	private HeadView headView;
	private EditText editPhone;
	private EditText editMes;
	private ImageView imgDel;
	private Button btnSubMit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionfeedback);
		context = this;
		
		// The endpoint is set before findViews wires up the submit button that uses it.
		addfeedback = NetUtil.getUrl(context, R.string.addfeedback);

		findViews();
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		headView = (HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("问题反馈");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);

		editPhone = (EditText) findViewById(R.id.editPhone);
		editMes = (EditText) findViewById(R.id.editMes);
		// The watcher reads imgDel and btnSubMit, which are looked up below. Both are set by the
		// time the user types.
		editMes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Empty text hides the delete icon and disables submit, and any character shows
				 // and enables them. Clearing through imgDel or after a successful send passes
				 // through here too.
				 if(s.length() == 0){
					 imgDel.setVisibility(View.GONE);
					 
					 btnSubMit.setEnabled(false);
					
				 }else{
					 imgDel.setVisibility(View.VISIBLE);
					
					 btnSubMit.setEnabled(true);
				 }
			}
		});
		
		imgDel = (ImageView) findViewById(R.id.imgDel);
		imgDel.setOnClickListener(this);
		
		btnSubMit = (Button) findViewById(R.id.btnSubMit);
		btnSubMit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenuLeft:
			finish();
			break;
		case R.id.imgDel:
			// Setting empty text fires the watcher, which hides this icon and disables submit.
			editMes.setText("");
			break;
		case R.id.btnSubMit:
			
			//获取文字信息
			String message = editMes.getText().toString().trim();
			//获取用户信息
			String uid = StaticClass.hashMapUserInfo.get("id");
			
			//获取联系方式信息
			String contact = editPhone.getText().toString().trim();
			
			// Only message and uid must be present. Contact may be empty and is sent as it is.
			if (CommonUtil.isExitEmpty(message,uid)) {
				CommonUtil.UToastShort(context, "反馈内容禁止为空");
			}else{
				HashMap<String,String> hashMap = new HashMap<String, String>();
				hashMap.put("uid", uid);
				hashMap.put("message", message);
				hashMap.put("contact", contact);
				// The reply arrives at the handler as message 2.
				new Thread(new AddFeedBackRunnable(addfeedback, hashMap)).start();
			}
			break;
		}
	}

	

	/**
	 * Bound to the main thread's looper, so view updates triggered by the worker happen there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {
				// The wait dialog is hidden before the reply is inspected, so it closes on failure
				// and success alike.
				setWaitDialogVisibility(false);
				String resultData = msg.obj + "";
				if (CommonUtil.isEmpty(resultData)) {
					CommonUtil.UToastShort(context,  "网络请求失败");
				} else {
					String returnCode = CommonUtil
							.getReturnCode(resultData);
					// "0" is the success code. Clearing editMes also resets the delete icon and
					// submit button through the watcher.
					if (returnCode.equals("0")) {
						CommonUtil.UToastShort(context,"反馈发送成功");
						editMes.setText("");
						editPhone.setText("");
					} else {
						String returnMsg = CommonUtil
								.getReturnMsg(resultData);
						CommonUtil.UToastShort(context, returnMsg);
					}
				}
			}else if (msg.what == 3) {
				setWaitDialogVisibility(true);
			}
		}
	};
	
	/**
	 * Handles one submission per instance: message 3 goes out before the blocking POST, and
	 * message 2 with the raw reply goes out after it.
	 */
	class AddFeedBackRunnable implements Runnable{
		String url;
		HashMap<String,String> hashMap = null;
		
		public AddFeedBackRunnable(String url,HashMap<String,String> hashMap) {
			this.url = url;
			this.hashMap = hashMap;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url,hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
			
		}
	}
	
	/**
	 * Set in onCreate. This field initializer runs first, at construction.
	 */
	private String addfeedback = "";


}
