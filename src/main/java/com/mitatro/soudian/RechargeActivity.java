/*
 * Lets a user pick one of three fixed recharge amounts and a payment channel, posts them with the
 * user's id to a server URL on a background thread, and hands the returned charge text to the
 * payment library's PaymentActivity. The radio group's selection drives both the highlighted text
 * colour and the amount that is sent. A tap on a channel row calls chargeMeshod, which reads the
 * selection, builds the parameters and starts OnLineRunnable. The runnable reports through handler
 * messages: 3 before the request shows the wait dialog, and 2 after it hides the dialog and
 * carries the response. The payment outcome comes back in onActivityResult and is shown as a
 * toast.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;
import com.pingplusplus.android.PaymentActivity;

import java.util.HashMap;

public class RechargeActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener ,RadioGroup.OnCheckedChangeListener{

	private Context context;
	private HeadView headView;
	private LinearLayout linWeixin;//微信
	private LinearLayout linAliPay;//支付宝
	private EditText editChargeAmount;
	private RadioGroup radioGroup;
	/**
	 * Resolved once in onCreate; every OnLineRunnable posts to this address.
	 */
	private String url = "";
	/**
	 * Both colours are read in onCreate before findViews registers the check listener, so
	 * setRadioUI never paints with the initial zero.
	 */
	private int colorGray = 0;
	private int colorYellow = 0;

	/**
	 *  进行第三方支付回调
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		context = this;
		url = NetUtil.getUrl(context, R.string.rechargeAction);//获取充值的url
		colorGray = this.getResources().getColor(R.color.txt_gray);
		colorYellow = this.getResources().getColor(R.color.txt_yellow);
		findViews();
	}

	
	/**
	 *  找到当前所有控件
	 */
	public void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("账户充值");
		headView.setRightTxt("");
		headView.setOnHeadViewClickListener(this);
		
		//充值金额
		editChargeAmount = (EditText) findViewById(R.id.editChargeAmount);
		//充值方式的两大部分
		linWeixin = (LinearLayout) findViewById(R.id.linWeixin);
		linWeixin.setOnClickListener(this);
		linAliPay = (LinearLayout) findViewById(R.id.linAliPay);
		linAliPay.setOnClickListener(this);
		//充值金额的按钮组合
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	

	


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checkedId argument is ignored and the index is re-derived, so the highlight and
		// chargeMeshod use the same position mapping.
		int checkId = getRadioSelect();
		if(checkId >= 0){
			setRadioUI(checkId);
		}
	}


	

	
	/**
	 * Compares the checked id with the ids of the first three children by position, so the group's
	 * first three children must be the amount buttons; nothing checked gives -1.
	 */
	private int getRadioSelect(){
        int radioSelectedID = radioGroup.getCheckedRadioButtonId();

        int out = -1;
        if (radioSelectedID == radioGroup.getChildAt(0).getId()) {
                out = 0;
        } else if (radioSelectedID == radioGroup.getChildAt(1).getId()) {
                out = 1;
        } else if (radioSelectedID == radioGroup.getChildAt(2).getId()) {
                out = 2;
        }
		return out;
	}
	
	/**
	 * Every child is cast to RadioButton, so the group may contain only radio buttons; the checked
	 * one turns yellow and all others gray.
	 */
	private void setRadioUI(int checkId){

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                if (i == checkId) {  //选中的
                	radioButton.setTextColor(colorYellow);
                } else {
                	radioButton.setTextColor(colorGray);
                }
    	}
	}
	
	/**
	 * Position 0 gives "100", 1 gives "50", 2 gives "10"; any other index yields the "-1" sentinel
	 * that chargeMeshod rejects.
	 */
	private String getRadioMoney(int rChecked){
        String out = "-1";
        switch (rChecked) {
        	case 0:out = "100";
        		break;
            case 1:out = "50";
                   break;
            case 2:out = "10";
                   break;
		}

        return out;
	
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.txtMenuRight:
			
			break;
		case R.id.imgMenuLeft:
			callSystemBack();
			break;
		case R.id.linAliPay:
			// Each channel row passes its own channel string, which is sent unchanged as the
			// "channel" parameter.
			chargeMeshod("upacp_wap");
			break;
		case R.id.linWeixin:
			chargeMeshod("wx");
			break;
		}
	}
	

	/**
	 * Two guards run before any network work: no selection gives the prompt toast, and the
	 * sentinel amount gives the error toast. Example: second button checked and the "wx" row
	 * tapped sends id, amount "50" and channel "wx".
	 */
	private void chargeMeshod(String type){
		int checkId = getRadioSelect();
		if(checkId >= 0){
			String radioMoney = getRadioMoney(checkId);
			if(!"-1".equals(radioMoney)){
				HashMap<String, String> paramHashMap = new HashMap<String, String>();
				// The id comes from the shared user map filled at login or registration;
				// HashMap.get returns null when the key is absent.
				paramHashMap.put("id", StaticClass.hashMapUserInfo.get("id")); //增加充值的人id
				
				paramHashMap.put("amount", radioMoney);
				paramHashMap.put("channel", type);
				// The blocking POST runs off the main thread; every UI reaction happens later in
				// handler.
				new Thread(new OnLineRunnable(url,paramHashMap)).start();
			}else{
				CommonUtil.UToastShort(context, "充值金额错误，请重试");
			}
			
		}else{
			CommonUtil.UToastShort(context, "请先选择充值数量");
		}
		
	}
	
	class OnLineRunnable implements Runnable{
		String url;
		HashMap<String, String> paramHashMap = null;
		public OnLineRunnable(String u,HashMap<String, String> p){
			this.url = u;
			this.paramHashMap = p;
		}

		@Override
		public void run() {
			// Posted before the blocking request so the wait dialog shows while it runs.
			handler.sendEmptyMessage(3);
			String txt = NetUtil.getPostWebPageTxt(url, paramHashMap);
			
			Log.d("DYL",url+"+++"+txt);
			
			// Always sent as message 2, whatever the response, so the dialog is always hidden
			// afterwards.
			Message mess = new Message();
			mess.what = 2;
			mess.obj = txt;
			handler.sendMessage(mess);
		}
		
	}
	
	
	
	
	
	/**
	 * Created during activity construction on the main thread, so messages from worker threads are
	 * handled there and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				CommonUtil.UToastShort(context, ""+msg.obj);
				
			}else if(msg.what == 2){
				setWaitDialogVisibility(false);
				// The response is passed on whole as the charge object when it is not empty.
				String charge = ""+msg.obj;
				if(CommonUtil.isEmpty(charge)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else{
					thirdPay(charge);
				}
			}
			else if(msg.what == 3){
				setWaitDialogVisibility(true);
			}
			else if(msg.what == 4){
				// Message 4 handles a registration-style response: a code other than "0" shows the
				// server message, while "0" stores the parsed user, marks the login and opens
				// MainActivity.
				setWaitDialogVisibility(false);
				String txt = ""+msg.obj;
				if(CommonUtil.isEmpty(txt)){
					CommonUtil.UToastShort(context, "网络请求失败");
				}else if(!CommonUtil.getReturnCode(txt).equals("0")){
					String msgString = CommonUtil.getReturnMsg(txt);
					CommonUtil.UToastShort(context, msgString);
				}else{
					CommonUtil.UToastShort(context, "恭喜！注册成功");
					StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(txt);
					StaticClass.isLogin = true;
					startActivity(new Intent(context, MainActivity.class));
				}
			}
		}
    };
	
	
    /**
     *   正式调用支付调用
     */
    private void thirdPay(String charge){
    	
				Log.d("DYL", "正式支付跳转"+charge);
    			
    			// setClass replaces the component set just above, so the intent ends up targeting
    			// PaymentActivity in this package.
    			Intent intent = new Intent();
    			String packageName = getPackageName();
    			ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
    			intent.setComponent(componentName);
    			intent.setClass(context, PaymentActivity.class);
    			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
    			// The result returns to onActivityResult under REQUEST_CODE_PAYMENT.
    			startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    	
    	
    }

	/**
	 *   检查金额是否已经录入
	 */
	private int checkChargeAumnout(){
		// CommonUtil.getNum falls back to -1, so empty and unparsable text both return -1, each
		// with its own toast.
		String stringMoney = editChargeAmount.getText().toString();
		int money = CommonUtil.getNum(stringMoney, -1);
		if (CommonUtil.isEmpty(stringMoney)) {
			money = -1;
			Toast.makeText(context, "充值金额不允许为空", Toast.LENGTH_SHORT).show();
		}else if(money == -1){
			money = -1;
			Toast.makeText(context, "非法输入，请检查输入", Toast.LENGTH_SHORT).show();
		}
		return money;
	}

	/**
	 * onActivityResult 获得支付结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("DYL",requestCode+"=界面返回="+resultCode);
		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK is inspected; the outcome string is read from the "pay_result"
				// extra.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				* "success" - payment succeed
				* "fail"    - payment failed
				* "cancel"  - user canceld
				*/
				if("success".equals(result)){
					CommonUtil.UToastShort(context, "支付成功");

				}else if("fail".equals(result)){
					CommonUtil.UToastShort(context, "支付失败");

				}else if("cancel".equals(result)){
					CommonUtil.UToastShort(context, "支付取消");
				}else if("invalid".equals(result)){
					// "invalid" shows the same text as "fail"; any other value shows no toast.
					CommonUtil.UToastShort(context, "支付失败");
				}
			}
		}
	}
	
	
}
