/*
 * Lets the user redeem an activation code tied to the stored phone number. A TextWatcher on the
 * input enables the redeem button only while the field holds text. A click builds the parameters
 * and starts an InvitationRunnable, which posts them from a worker thread and returns the reply to
 * handler. handler shows and hides the wait dialog through what codes 3 and 2 and toasts the
 * outcome. The endpoint is resolved at the end of onCreate, which is still before the user can
 * click.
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

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

/**
 * 兑换激活码Activiy
 */
public class DIscountVIPActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener{
	private Context context;
	private HeadView headView;
	private EditText editDiscountAmount;
	/**
	 * True at start, so checkUIStatus in onCreate leaves the button disabled until something is
	 * typed.
	 */
	private boolean isNumNull =true;
	private Button btnDiscount;
	
	//定义网络请求接口
	private String invitation ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_vipdiscount);
		
		findViews();
		checkUIStatus();
		// Set after the views are bound; clicks are only delivered after onCreate returns, so the
		// URL is ready before any request.
		invitation = NetUtil.getUrl(context, R.string.invitation);//兑换激活码接口
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what ==1) {//toast提示
				CommonUtil.UToastShort(context, msg.obj+"");
			}else if (msg.what==2) {
				setWaitDialogVisibility(false);
				String result = msg.obj+"";
				if (CommonUtil.isEmpty(result)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				}else {
					// An empty reply means the request failed; otherwise return code "0" is
					// success, and any other code shows the message the server sent back.
					if (!CommonUtil.getReturnCode(result).equals("0")) {
						String errMsg = CommonUtil.getReturnMsg(result);
						CommonUtil.UToastShort(context, errMsg);
					}else {
						CommonUtil.UToastShort(context, "激活码兑换成功");
					}
				}
			}else if (msg.what==3) {//等待对话框
				setWaitDialogVisibility(true);
			}
		}
	};
	
	
	public void findViews() {
		headView =(HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("兑换激活码");
		headView.setOnHeadViewClickListener(this);
		
		editDiscountAmount = (EditText)findViewById(R.id.editDiscountAmount);
		btnDiscount = (Button)findViewById(R.id.btnDiscount);
		btnDiscount.setOnClickListener(this);
		
		editDiscountAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Length is checked without trimming, so spaces alone enable the button.
				isNumNull = (s.length()==0);
				checkUIStatus();
			}
		});
		
	}
	
	protected void checkUIStatus() {
		if (!isNumNull) {
			btnDiscount.setEnabled(true);
		}else {
			btnDiscount.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		if (clickId == R.id.imgMenuLeft) {//返回
			callSystemBack();
		}else if (clickId == R.id.btnDiscount) {//兑换
			// Sent untrimmed as invitation_code together with the telnumber from the static
			// user-info map; a missing telnumber entry puts null in the request.
			String strAmount = editDiscountAmount.getText().toString();
			if (CommonUtil.isEmpty(strAmount)) {
				CommonUtil.UToastShort(context, "激活码禁止为空");
			}else {
				//请求参数
				HashMap<String, String> hashMap = new HashMap<String, String>();
				//激活码
				hashMap.put("invitation_code", strAmount+"");
				//电话号码
				hashMap.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
				//兑换激活码
				new Thread(new InvitationRunnable(invitation, hashMap)).start();
			}
		}
	}
	
	
	/**
	 * 请求兑换激活码
	 */
	class InvitationRunnable implements Runnable {
		HashMap <String ,String> hashMap = null;
		String url;
		public InvitationRunnable(String url,HashMap <String ,String> hashMap ) {
			this.url = url;
			this.hashMap = hashMap;
		}
		@Override
		public void run() {
			//正在加载
			handler.sendEmptyMessage(3);
			
			// Runs off the main thread; message 3 has already asked handler to show the wait
			// dialog, and the what=2 reply closes it.
			String result =NetUtil.getPostWebPageTxt(url, hashMap);
			Log.d("NET", url+"+++"+result);
			Message mess= new Message();
			mess.what=2; 
			mess.obj = result;
			handler.sendMessage(mess);
		}
	}
	
	
	
	
}
