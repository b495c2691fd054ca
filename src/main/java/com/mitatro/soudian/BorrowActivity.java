/*
 * Recharge screen: the user types an amount and picks one of two payment buttons, which stay
 * disabled while the field is empty. A TextWatcher keeps isNumNull in step with the field and
 * calls checkUIStatus after each edit. Each payment click re-reads the text through
 * checkChargeAumnout, which yields the amount or -1. Both payment branches, like the header's
 * right text, only show a toast.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

/**
 * 充值
 */
public class BorrowActivity extends BaseFragmentActivity implements View.OnClickListener,HeadView.OnHeadViewClickListener{
	
	private Context context;
	private HeadView headView;
	private EditText editChargeAmount;
	private Button btnAliPay,btnWeixin;
	/**
	 * Starts true so both payment buttons begin disabled; the checkUIStatus call in onCreate
	 * applies this before any typing.
	 */
	private boolean isNumNull = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_recharge);
		
		findViews();
		// Must follow findViews, since checkUIStatus uses the buttons that findViews looks up.
		checkUIStatus();
	}
	
	public void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("充值");
		headView.setRightTxt("明细列表");
		headView.setOnHeadViewClickListener(this);
		
		editChargeAmount = (EditText) findViewById(R.id.editChargeAmount);
		btnAliPay = (Button) findViewById(R.id.btnAliPay);
		btnAliPay.setOnClickListener(this);
		btnWeixin = (Button) findViewById(R.id.btnWeixin);
		btnWeixin.setOnClickListener(this);
		
		editChargeAmount.addTextChangedListener(new TextWatcher() {
			
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	// Recomputed after every edit, so deleting the last character disables both
            	// buttons again.
            	isNumNull = s.length() == 0;
            	checkUIStatus();
            }
        });
	}
	
	protected void checkUIStatus(){
		 if(!isNumNull){
         	btnAliPay.setEnabled(true);
         	btnWeixin.setEnabled(true);
         }else{
         	btnAliPay.setEnabled(false);
         	btnWeixin.setEnabled(false);
         }
	}
	
  	@Override
  	public void onClick(View v) {
  		int clickId = v.getId();
  		if(clickId == R.id.imgMenuLeft){
  			finish();
  		}else if(clickId == R.id.txtMenuRight){
  			Toast.makeText(context, "打开明细列表暂时未做", Toast.LENGTH_SHORT).show();
  		}else if(clickId == R.id.btnAliPay){
  			int chargeAumnout = checkChargeAumnout();
  			
  			// -1 means the amount was rejected, and checkChargeAumnout has already shown a toast
  			// saying why, so nothing more is done here.
  			if(chargeAumnout != -1){
  				Toast.makeText(context, "进行支付宝充值操作"+chargeAumnout, Toast.LENGTH_SHORT).show();
  			}
  		}else if(clickId == R.id.btnWeixin){
  			int chargeAumnout = checkChargeAumnout();
  			
  			if(chargeAumnout != -1){
  				Toast.makeText(context, "进行微信充值操作"+chargeAumnout, Toast.LENGTH_SHORT).show();
  			}
  		}
  	}
  	
  	/**
  	 * -1 doubles as the failure value: it is the default handed to CommonUtil.getNum, so text that
  	 * parses to -1 is rejected as illegal input just like text that does not parse.
  	 */
  	private int checkChargeAumnout(){
  		String chargeAumnout = editChargeAmount.getText().toString();
  		
  		int chargeNum = CommonUtil.getNum(chargeAumnout, -1);
  		
  		if(CommonUtil.isEmpty(chargeAumnout)){
  			Toast.makeText(context, "充值金额不允许为空", Toast.LENGTH_SHORT).show();
  			chargeNum = -1;
  		}else{
  			if(chargeNum == -1){
  				Toast.makeText(context, "非法输入，请检查输入", Toast.LENGTH_SHORT).show();
  				chargeNum = -1;
  			}
  		}
  		
  		return chargeNum;
  	}
}
