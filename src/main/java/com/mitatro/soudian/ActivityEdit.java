/*
 * Edit screen with an input box and an OK button; pressing OK trims the input and shows a short
 * toast asking the user to check for empty input when CommonUtil.isExitEmpty reports it empty.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatro.soudian.util.CommonUtil;

/**
 * 编辑模式操作界面
 * 	PHONE电话号码
 *  NONE无模式
 */
public class ActivityEdit extends BaseFragmentActivity implements View.OnClickListener {
	public static String PHONE = "phone";
	public static String NONE = "none";
	
	private Button btnOk;
	private EditText editTxt;
	private Context context;
	private String plajax;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		context = this;
		findViews();
	}
	
	public void findViews(){
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		editTxt = (EditText) findViewById(R.id.editTxt);
		
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btnOk){
			// Trimming first means input made only of spaces is checked the same way as no input.
			String input = editTxt.getText().toString().trim();
			if(CommonUtil.isExitEmpty(input)){
				CommonUtil.UToastShort(context, "请检查输入是否为空");
			}
		}
	}
	
}
