/*
 * Shows the signed-in user's profile and lets the user change the name and sex. Profile values
 * come from the shared map StaticClass.hashMapUserInfo, which onResume copies into the views
 * through setLocalData. A name edit goes through the input dialog and onItemClick, and a sex edit
 * goes through the picker listener. Both start a worker thread that posts message 3 to show the
 * wait dialog, then message 2 or 4 with the server reply. The handler runs on the UI thread and,
 * on success, replaces the shared map with the parsed reply and redraws the views.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人资料界面
 */
public class PersonProfileActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener,OnItemClickListener {
	private Context context;

	private HeadView headView;
	
	private LinearLayout linHead;
	private ImageView imgHead;
	
	private LinearLayout linName;
	private TextView txtName;
	
	private LinearLayout linSex;
	private TextView txtSex;
	private OptionsPopupWindow pwOptions;
	/**
	 * Picker choices in display order. The index the picker returns is read back from this list,
	 * so 0 is 男 and 1 is 女.
	 */
	private ArrayList<String> options1ItemsSex = new ArrayList<String>();
	
	private LinearLayout linPhone;
	private TextView txtPhone;
	
	private AlertView mAlertViewExt;//带输入框的扩展窗口
	private EditText etName;

	/**
	 * Used both to test whether the keyboard is up when the name field changes focus and to hide
	 * it when a dialog button is pressed.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personprofile);
		context = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The endpoint URLs are set before any request thread can start. Their field initializers
		// run at construction, before onCreate, so these values are not reset to empty afterwards.
		updateUserUsername = NetUtil.getUrl(context, R.string.updateUserUsername);
		updateUserSex = NetUtil.getUrl(context, R.string.updateUserSex);
		
		initAlertView();
		
		findViews();
		
		// The picker is built last. The sex row's click handler uses pwOptions, which is non-null
		// once onCreate returns.
		initPickUpSex();
	}

	private void initAlertView() {
		// The dialog reports button presses to this activity's onItemClick, with the cancel button
		// as position -1.
		mAlertViewExt = new AlertView("提示", "请输入新用户名", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        etName = (EditText) extView.findViewById(R.id.etName);
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean open = imm.isActive();//open若返回true，则表示输入法打开
				
				// Lifts the dialog by 120 while the field has focus and the input method reports
				// active, so the keyboard does not cover it. In any other case the margin is reset
				// to 0.
				mAlertViewExt.setMarginBottom(open&&hasFocus?120:0);
				System.out.println(open);
			}
		});
        // The inflated form holding etName becomes part of the dialog, which is where onItemClick
        // reads the new name from.
        mAlertViewExt.addExtView(extView);
	}
	
	private void initPickUpSex() {

		pwOptions = new OptionsPopupWindow(this);

		// 选项1
		options1ItemsSex.add("男");
		options1ItemsSex.add("女");

		pwOptions.setPicker(options1ItemsSex);
		pwOptions.setLabels("性别");// 单位
		// Starts the wheel on the first entry, 男, whatever the user's current sex is.
		pwOptions.setSelectOptions(0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 返回的分别是三个级别的选中位置
				String sex = options1ItemsSex.get(options1);
				//执行修改性别操作
				String telnumber = StaticClass.hashMapUserInfo.get("telnumber");
				// No request is sent if CommonUtil.isExitEmpty flags the chosen sex or the phone
				// number read from the shared map. Otherwise the phone number goes out as
				// telnumber alongside sex.
				if(CommonUtil.isExitEmpty(sex,telnumber)){
					CommonUtil.UToastShort(context, "无法获取性别");
				}else{
					HashMap<String,String> hashMap = new HashMap<String, String>();
					hashMap.put("telnumber", telnumber);
					hashMap.put("sex", sex);
					// The POST runs on a new thread, and its reply comes back to the handler as
					// message 4.
					new Thread(new UpdateUserSexRunnable(updateUserSex, hashMap)).start();
				}
			}
		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
	
		// Refreshes on every resume, so any change to the shared map made while another screen was
		// on top is shown on return.
		setLocalData();
	}

	private void setLocalData() {
		// NetUtil.getImageUrl turns the stored pic value into the URL that is loaded into imgHead.
		String headStr = NetUtil.getImageUrl(context, StaticClass.hashMapUserInfo.get("pic"));
		setNetImage(headStr, imgHead);
		
		txtName.setText(StaticClass.hashMapUserInfo.get("username"));
		
		txtSex.setText(StaticClass.hashMapUserInfo.get("sex"));
		
		txtPhone.setText(StaticClass.hashMapUserInfo.get("telnumber"));
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		headView = (HeadView)findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("个人资料");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
	
		imgHead = (ImageView)findViewById(R.id.imgHead);
		imgHead.setOnClickListener(this);
		imgHead = (ImageView)findViewById(R.id.imgHead);
		txtName = (TextView)findViewById(R.id.txtName);
		txtSex = (TextView)findViewById(R.id.txtSex);
		txtPhone = (TextView)findViewById(R.id.txtPhone);
		
		linHead = (LinearLayout)findViewById(R.id.linHead);
		linHead.setOnClickListener(this);
		linName = (LinearLayout)findViewById(R.id.linName);
		linName.setOnClickListener(this);
		linSex = (LinearLayout)findViewById(R.id.linSex);
		linSex.setOnClickListener(this);
		linPhone = (LinearLayout)findViewById(R.id.linPhone);
		linPhone.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linHead:
			startActivity(new Intent(context,ChangeUserPhotoActivity.class));
			break;
		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		case R.id.linName:
			alertShowExt();
			break;
		case R.id.linSex:
			// The picker pops up at the bottom of the window. txtSex only serves as the anchor
			// view.
			pwOptions.showAtLocation(txtSex, Gravity.BOTTOM,0,0);
			break;
		case R.id.linPhone:
			
			break;
		}
	}
	
	
	
	/**
	 * 显示扩展窗口
	 */
	public void alertShowExt() {
		mAlertViewExt.show();
	}
	
	private void closeKeyboard() {
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		mAlertViewExt.setMarginBottom(0);
	}
	 
	@Override
	public void onItemClick(Object o, int position) {
			// The keyboard is hidden and the dialog margin reset for every button, cancel
			// included.
			closeKeyboard();
			// -1 为取消按钮
			if(o == mAlertViewExt&&position != -1){
			// The input is trimmed, so an entry of only spaces counts as empty, and "  Tom " is
			// compared and sent as "Tom".
			String username = etName.getText().toString().trim();
			
			if(CommonUtil.isEmpty(username)){
				Toast.makeText(this, "输入数据为空", Toast.LENGTH_SHORT).show();
			}else{
				//判断 用户名是否被修改
					if(username.equals(StaticClass.hashMapUserInfo.get("username"))){
						CommonUtil.UToastShort(context, "用户名未修改操作");
					}else{
						//执行修改姓名操作
						String telnumber = StaticClass.hashMapUserInfo.get("telnumber");
						HashMap<String,String> hashMap = new HashMap<String, String>();
						hashMap.put("telnumber", telnumber);
						hashMap.put("username", username);
						// The reply arrives at the handler as message 2.
						new Thread(new UpdateUserUserRunnable(updateUserUsername, hashMap)).start();
					
					}
			}
			}
	}
	/**
	 * Created on the main thread, so it handles messages there, and worker threads reach the views
	 * only through it. Message 1 toasts msg.obj, 3 shows the wait dialog, and 2 and 4 handle the
	 * name and sex replies.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtil.UToastShort(context, msg.obj + "");
			} else if (msg.what == 2) {
				String resultData = msg.obj + "";
				if (CommonUtil.isEmpty(resultData)) {
					CommonUtil.UToastShort(context,  "网络请求失败");
				} else {
					String returnCode = CommonUtil
							.getReturnCode(resultData);
					if (returnCode.equals("0")) {
						CommonUtil.UToastShort(context,"用户名修改成功");
						// A return code of "0" means success. The reply is parsed as a full user
						// record and replaces the shared map, which setLocalData then redisplays.
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(resultData);
						setLocalData();
					} else {
						String returnMsg = CommonUtil
								.getReturnMsg(resultData);
						CommonUtil.UToastShort(context, returnMsg);
					}
				}
				// The wait dialog is hidden whether the request failed, was rejected or succeeded.
				setWaitDialogVisibility(false);
			}else if (msg.what == 3) {
				setWaitDialogVisibility(true);
			}else if (msg.what == 4) {
				String resultData = msg.obj + "";
				if (CommonUtil.isEmpty(resultData)) {
					CommonUtil.UToastShort(context, "网络请求失败");
				} else {
					String returnCode = CommonUtil
							.getReturnCode(resultData);
					if (returnCode.equals("0")) {
						CommonUtil.UToastShort(context,"性别修改成功");
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(resultData);
						setLocalData();
					} else {
						String returnMsg = CommonUtil
								.getReturnMsg(resultData);
						CommonUtil.UToastShort(context, returnMsg);
					}
				}
				setWaitDialogVisibility(false);
			}
		}
	};
	
	/**
	 * Sends one name update: message 3 goes out before the blocking POST, and message 2 with the
	 * raw reply goes out after it.
	 */
	class UpdateUserUserRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;
		
		public UpdateUserUserRunnable(String url, HashMap<String, String> hashMap){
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
	 * Same flow as the name runnable, but it replies with message 4 so the handler shows the sex
	 * success text.
	 */
	class UpdateUserSexRunnable implements Runnable {
		String url;
		HashMap<String, String> hashMap = null;
		
		public UpdateUserSexRunnable(String url, HashMap<String, String> hashMap){
			this.url = url;
			this.hashMap = hashMap;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String result = NetUtil.getPostWebPageTxt(url,hashMap);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 4;
			mess.obj = result;
			handler.sendMessage(mess);
			
		}
	}
	/**
	 * Set in onCreate from string resources.
	 */
	private String updateUserUsername = "";
	private String updateUserSex = "";

}
