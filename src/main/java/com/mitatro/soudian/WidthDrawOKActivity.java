/*
 * Shows the withdrawal-success page, where both the header's back image and the OK button leave
 * through callSystemBack.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

/**
 * 提现成功展示页
 */
public class WidthDrawOKActivity extends BaseFragmentActivity implements
		View.OnClickListener, HeadView.OnHeadViewClickListener {
	private Context context;
	private HeadView headView;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widthdrawok);
		context = this;
		findViews();
	}

	public void findViews() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context,R.drawable.menu_back));
		headView.setTitleTxt("提现成功");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// The back image and the OK button take the same exit, so changing one exit means changing
		// both branches.
		if (resId == R.id.imgMenuLeft) {
			callSystemBack();
		} else if (resId == R.id.btnOK) {
			callSystemBack();
		}
	}
}
