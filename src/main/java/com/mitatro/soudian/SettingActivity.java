/*
 * Settings screen that routes taps to the profile, password-code and about screens, keeps the
 * message-notification preference, and handles logout. The preference is stored as the text "true"
 * or "false" under isMessageOn in shared preferences. It is read once in setLocalData and written
 * on every switch change, with the switch holding its inverse in both directions. Logout goes
 * through an action-sheet confirmation, whose item callback clears the static login state and the
 * saved preferences before opening MainActivity.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.ui.MySwitch;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener, MySwitch.MyOnCheckedChangeListener,OnItemClickListener {
	private HeadView headView;
	private Context context;
	private Activity activity;
	private MySwitch mySwitch;
	private LinearLayout linMessage,linAbout,linPersonDetail,linPassword;
    private Button btnLogOut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		activity = this;
		findViews();
		setLocalData();
	}

	private void setLocalData() {
 		// A missing key yields "true", so with nothing saved, notifications count as on and the
 		// switch starts unchecked.
 		String isMessageOnStr=SharedPreferencesUtil.getSharePerence(context, "isMessageOn", "true");
		boolean isMessageOn="true".equals(isMessageOnStr);
		// the switch shows the inverse of the stored setting
		isMessageOn=!isMessageOn;
		Log.d("DYL", isMessageOnStr+"---"+isMessageOn);
		mySwitch.setCheck(isMessageOn);
	
	}

	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
				R.drawable.menu_back));
		headView.setTitleTxt("设置");
		headView.setRightImg(null);

		headView.setOnHeadViewClickListener(this);
		mySwitch = (MySwitch) findViewById(R.id.mySwitch);
		mySwitch.setOnCheckedChangeListener(this);
		
		linPersonDetail=(LinearLayout) findViewById(R.id.linPersonDetail);
		linPersonDetail.setOnClickListener(this);
		
		linPassword=(LinearLayout) findViewById(R.id.linPassword);
		linPassword.setOnClickListener(this);
		
		linMessage = (LinearLayout) findViewById(R.id.linMessage);
		linMessage.setOnClickListener(this);
 		linAbout = (LinearLayout) findViewById(R.id.linAbout);
		linAbout.setOnClickListener(this);
		btnLogOut = (Button) findViewById(R.id.btnLogOut);
		btnLogOut.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		case R.id.linPersonDetail:
			startActivity(activity, PersonProfileActivity.class);
			break;
		case R.id.linPassword:
			startActivity(activity, GetCodeActivity.class);
			break;
			
		case R.id.linMessage:

			break;
		case R.id.linAbout:
			startActivity(activity, AboutActivity.class);
			break;
		case R.id.btnLogOut:
			LogOutConfirm();
 
			break;

		default:
			break;
		}
	}
   
	private void LogOutConfirm(){
		new AlertView("确认退出吗？", null, "取消退出", null,
				new String[] { "确认退出" }, this, AlertView.Style.ActionSheet, this)
				.show();
	}
	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		// Undoes the inversion from setLocalData: checking the switch stores "false", and
		// unchecking it stores "true".
		boolean isMessageOn=!isChecked;
		Log.d("DYL", "onCheckedChanged---"+isMessageOn);
		
		if(isMessageOn){
			CommonUtil.UToastShort(context, "消息通知已开启");
		}else{
			CommonUtil.UToastShort(context, "消息通知已关闭");
		}
		// Saved as the boolean's text so that the equals("true") test in setLocalData reads it
		// back correctly.
		SharedPreferencesUtil.saveSharePerence(context, "isMessageOn", isMessageOn+"");
		
		
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Position 0 is the single option "确认退出" given in LogOutConfirm; any other position leaves
		// the session as it is.
		if(position==0){
			// The static flag and the user map are reset first, so that anything reading them
			// after the switch to MainActivity sees a logged-out user.
			StaticClass.isLogin=false;
			StaticClass.hashMapUserInfo.clear();
			SharedPreferencesUtil.logOutSharePerence(activity);
			startActivity(activity, MainActivity.class,true);
		}
	}
}
