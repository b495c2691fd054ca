/*
 * Runs a two-step phone registration: the user first requests an SMS code for a phone number, then
 * submits a nickname, the phone, the code and a password. Four TextWatchers keep one emptiness
 * flag per field and re-evaluate whether the register button is enabled. Each server call runs on
 * its own thread: its runnable posts message 3 to show the wait dialog, then message 2 for the
 * code request or 4 for registration, with the response body. The handler stores the code from a
 * successful first response, and onClick compares the typed code with it before sending step two.
 * A successful second response becomes the logged-in user in StaticClass and opens MainActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;

import java.util.HashMap;

public class RegistActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener {

	private Context context = null;
	private EditText editPhone;
	private EditText editCode;
	private EditText editPassword;
	private Button btnGetCode;
	private Button btnRegest;
	private HeadView headView;
	private EditText editName;//昵称
	/**
	 * All four flags start true, so the register button starts disabled; each one tracks whether
	 * its field is empty after the latest edit.
	 */
	private boolean isNameNull = true;
	private boolean isPhoneNull = true;
	private boolean isPasswordNull = true;
	private boolean isCodeNull = true;
	private String regUserOne = "";
	/**
	 * Filled by the handler from the "memberinfo" value of a successful code response; until then
	 * the non-empty typed code cannot match it.
	 */
	private String code = "";
	private String regUserSecond = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context = this;
		regUserOne = NetUtil.getUrl(context, R.string.regUserOne);
		regUserSecond = NetUtil.getUrl(context, R.string.regUserSecond);
		findViews();
		// Must run after findViews, because it needs btnRegest; it sets the initial disabled
		// state.
		checkButtonUIStatus();
	}

	
	
	/**
	 *  找到界面对应的所有的控件信息
	 */
	public void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("注册");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		editName = (EditText) findViewById(R.id.editName);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editCode = (EditText) findViewById(R.id.editCode);
		editPassword = (EditText) findViewById(R.id.editPassword);
		btnRegest = (Button) findViewById(R.id.btnRegest);
		btnRegest.setOnClickListener(this);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnGetCode.setOnClickListener(this);
		addListener();
	}
	
	
	public void addListener(){
		editPhone.addTextChangedListener(new TextWatcher(){
			@Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    
			   }
			   @Override
			   public void afterTextChanged(Editable editable) {
			    // Length counts spaces too, so a field holding only spaces enables the button;
			    // onClick trims the text before validating it.
			    isPhoneNull = editable.length() == 0 ; 
			    checkButtonUIStatus();
			   }
		});
		
		editName.addTextChangedListener(new TextWatcher(){
			@Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    
			   }
			   @Override
			   public void afterTextChanged(Editable editable) {
				  
				    isNameNull = editable.length() == 0 ; 
				    checkButtonUIStatus();
				  
			   }
		});
		editPassword.addTextChangedListener(new TextWatcher(){
			@Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    
			   }
			   @Override
			   public void afterTextChanged(Editable editable) {
			    isPasswordNull = editable.length() == 0 ; 
			    checkButtonUIStatus();
			   }
		});
		editCode.addTextChangedListener(new TextWatcher(){
			@Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    
			   }
			   @Override
			   public void afterTextChanged(Editable editable) {
			    isCodeNull = editable.length() == 0 ; 
			    checkButtonUIStatus();
			   }
		});
	}
	
	protected void checkButtonUIStatus(){
		// Any single empty field keeps registration disabled.
		if(isPhoneNull || isPasswordNull || isCodeNull || isNameNull){
			btnRegest.setEnabled(false);
		}else{
			btnRegest.setEnabled(true);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnRegest){
			//提交注册信息
			String name = editName.getText().toString().trim();
			String phone = editPhone.getText().toString().trim();
			String password = editPassword.getText().toString().trim();
			String codeNew = editCode.getText().toString().trim();
			// Checks run in order and the first failure wins. Example: name "ab" with every other
			// field valid gives the three-character toast, and password "12345" gives the
			// six-character toast.
			if(CommonUtil.isExitEmpty(phone, password,codeNew)){
				Toast.makeText(context, "输入禁止为空", Toast.LENGTH_SHORT).show();
			}else if(!CommonUtil.isPhone(phone)){
				CommonUtil.UToastShort(context,"手机号码格式不对");
			}else if(!code.equals(codeNew)){
				CommonUtil.UToastShort(context,"验证码不正确");
			}else if(name.length() < 3){
				CommonUtil.UToastShort(context,"用户名长度最少三位");
			}else if(password.length() < 6){
				CommonUtil.UToastShort(context,"密码长度最少六位");
			}else{
				HashMap<String, String> paramHashMap = new HashMap<String, String>();
				paramHashMap.put("telnumber", phone);
				paramHashMap.put("code", codeNew);
				paramHashMap.put("username", name);
				paramHashMap.put("password", password);
				
				// Step two posts all four fields; its result comes back as message 4.
				new Thread(new RegUserSecondRunnable(regUserSecond,paramHashMap)).start();
			}
		}else if(v.getId() == R.id.btnGetCode){
			//获取验证码
			String phone = editPhone.getText().toString().trim();//手机号码
			if(CommonUtil.isEmpty(phone)){
				Toast.makeText(context, "手机号码禁止为空", Toast.LENGTH_SHORT).show();
			}else if(!CommonUtil.isPhone(phone)){
				Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				// The button is locked and the countdown started before the request, so repeated
				// taps are blocked even if the request fails; only onFinish unlocks it.
				btnGetCode.setEnabled(false);
				countTimer.start();
				
				HashMap<String, String> paramHashMap = new HashMap<String, String>();
				paramHashMap.put("telnumber", phone);
				new Thread(new RegUserOneRunnable(regUserOne,paramHashMap)).start();
			}
		}else if(v.getId() == R.id.imgMenuLeft){
			callSystemBack();
		}
	}
	
	//倒计时
	private CountDownTimer countTimer=new CountDownTimer(60000,1000){
		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(millisUntilFinished/1000+"秒重发");
		}

		@Override
		public void onFinish() {
			btnGetCode.setEnabled(true);
			btnGetCode.setText("获取验证码");		
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown must not outlive the screen.
		countTimer.cancel();
	}
	
	/**
	 *   创建一个线程，请求获取当前的手机号码的验证码
	 * 
	 */
	class RegUserOneRunnable implements Runnable{
		String url;
		HashMap<String, String> hashMap = null;
		public RegUserOneRunnable(String u,HashMap<String, String> paramHashMap){
			this.url = u;
			this.hashMap = paramHashMap;
		}

		@Override
		public void run() {
			// Shows the wait dialog before the blocking request.
			handler.sendEmptyMessage(3);
			String txt = NetUtil.getPostWebPageTxt(url,hashMap);
		
			// 返回内容含验证码，不写入日志
			Log.d("DYL",url+"+++");
			
			// Message 2 routes the response to the code-request branch of the handler.
			Message mess = new Message();
			mess.what = 2;
			mess.obj = txt;
			handler.sendMessage(mess);
		}
		
	}
	

	/**
	 *   创建一个线程，请求用户完整注册地信息
	 * 
	 */
	class RegUserSecondRunnable implements Runnable{
		String url;
		HashMap<String, String> hashMap = null;
		public RegUserSecondRunnable(String u,HashMap<String, String> paramHashMap){
			this.url = u;
			this.hashMap = paramHashMap;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			String txt = NetUtil.getPostWebPageTxt(url,hashMap);
		
			Log.d("DYL",url+"+++"+txt);
			
			Message mess = new Message();
			// Message 4 routes the response to the registration branch of the handler.
			mess.what = 4;
			mess.obj = txt;
			handler.sendMessage(mess);
		}
		
	}
	
	/**
	 * Created on the main thread with the activity, so it can update views for both worker
	 * runnables.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				CommonUtil.UToastShort(context, ""+msg.obj);
				
			}else if(msg.what == 2){
				setWaitDialogVisibility(false);
				String txt = ""+msg.obj;
				if(CommonUtil.isEmpty(txt)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					// A return code of "0" means success; any other code shows the server's
					// message text.
					String returnCode = CommonUtil.getReturnCode(txt);
					if(returnCode.equals("0")){
						CommonUtil.UToastShort(context, "验证码发送成功"); 
						code = CommonUtil.getReturnKeyValue(txt, "memberinfo");
					}else{
						String msgString = CommonUtil.getReturnMsg(txt);
						CommonUtil.UToastShort(context, msgString); 
					}
					
				}
			}else if(msg.what == 4){
				// Hides the dialog first so it closes on every outcome, including an empty
				// response.
				setWaitDialogVisibility(false);
				String txt = ""+msg.obj;
				if(CommonUtil.isEmpty(txt)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					String returnCode = CommonUtil.getReturnCode(txt);
					if(returnCode.equals("0")){
						// On success, the user parsed from the response replaces the shared user
						// info before MainActivity starts.
						CommonUtil.UToastShort(context, "恭喜！注册成功"); 
						
						//解析登陆地用户信息
						StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(txt);
						//设置用户已经登陆
						StaticClass.isLogin = true;
						//跳转到首页
						startActivity(new Intent(context, MainActivity.class));
								
					}else{
						String msgString = CommonUtil.getReturnMsg(txt);
						CommonUtil.UToastShort(context, msgString); 
					}
					
				}
			}
			else if(msg.what == 3){
				// Paired with the hide calls in messages 2 and 4.
				setWaitDialogVisibility(true);
			}
		}
	};
	
}
