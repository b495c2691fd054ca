/*
 * Shows a dialog with a spinner and a text line, and closes it after a one-second pause through a
 * Handler message. showDialog sets the window type, shows the dialog and fills in the text.
 * hideDialog swaps the spinner for the finished text before hiding. cancelDialog dismisses the
 * dialog. The view fields are looked up in three places: the constructor, onCreate after the
 * layout is set, and showDialog if either field is still null.
 */
package com.mitatro.soudian.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.umeng.socialize.utils.Log;

/**
 * 加载中对话框，显示进度条和提示文字
 */
public class MyLoadingDialog extends Dialog{
	/**
	 * These are the message codes matched in mHandler's switch; hideDialog posts 16 and
	 * cancelDialog posts 17.
	 */
	private final int LOAD_SUCC = 1;// 加载成功
	private final int LOAD_HIDE = 16;
	private final int LOAD_DISMISS = 17;
	private final int LOAD_SHOW = 273;
	/**
	 * This dialog's own views.
	 */
	private TextView tv_load;
	private ProgressBar pb_loading;

	public MyLoadingDialog(Context context) {
		super(context,R.style.myDialogTheme2);
		// No layout is set before onCreate, so both lookups here can yield null; onCreate and
		// showDialog repeat them.
		findView();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_loading_layout);
		findView();
	}
	private void findView() {
		tv_load = (TextView) findViewById(R.id.tv_load);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}
	public void showDialog() {
		// The type is set before show() so the window is added with it.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.show();
		// The first show() runs onCreate, which sets the layout, so views still missing can be
		// found at this point.
		if (pb_loading==null||tv_load==null) {
			findView();
		}
		pb_loading.setVisibility(View.VISIBLE);
		tv_load.setText("加载中");
		tv_load.setVisibility(View.VISIBLE);
	}
	public void showDialog(String message) {
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.show();
		if (pb_loading==null||tv_load==null) {
			findView();
		}
		pb_loading.setVisibility(View.VISIBLE);
		tv_load.setText(message);
		tv_load.setVisibility(View.VISIBLE);
	}
	public void hideDialog() {
		try {
			pb_loading.setVisibility(View.GONE);
			tv_load.setText("加载完成");
			// The finished text stays visible for one second before LOAD_HIDE calls hide(), which
			// keeps the dialog reusable by a later showDialog.
			mHandler.sendEmptyMessageDelayed(LOAD_HIDE, 1000);
		} catch (Exception e) {
		}
		
	}
	public void cancelDialog() {
		try {
			// Unlike hideDialog, this path dismisses after the delay; if dismiss throws, the
			// handler only logs it.
			mHandler.sendEmptyMessageDelayed(LOAD_DISMISS, 1000);
		} catch (Exception e) {
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A no-argument Handler runs this on the looper of the thread that created the dialog.
			switch (msg.what) {
			case LOAD_HIDE:
				hide();
				break;
			case LOAD_DISMISS:
				try {
					dismiss();
				} catch (Exception e) {
					Log.d("DYL", "界面已经销毁");
				}
				break;
			case LOAD_SHOW:
				show();
				break;
			case LOAD_SUCC:
				hide();
				break;
			default:
				break;
			}
		}
	};
}
