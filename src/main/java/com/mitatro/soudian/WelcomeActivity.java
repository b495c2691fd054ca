/*
 * Shows the launch screen with the app version, starts an Umeng update check and then moves on to
 * MainActivity. All navigation goes through message 1 on handler, and message 2 reveals the
 * direct-enter text after 4 seconds. Message 1 is queued in three cases: 2 seconds after the
 * update check returns a status other than 0, 2 seconds after dialog button status 6 or 7, or 50
 * ms after a tap on the direct-enter text.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatro.soudian.util.CommonUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 欢迎页，启动页
 */
public class WelcomeActivity extends BaseFragmentActivity {
	private Context context;
	private TextView txtVersion;//版本号
	private TextView txtDirectIn;//直接进入
	
	//启动主页
	Handler handler = new Handler() {
		// The handler is created as a field on the main thread, so these messages run on the UI
		// thread and can change views and start activities.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Later taps or answers must not start the main page again.
				removeMessages(1);
				startActivity(new Intent(context, MainActivity.class));
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			} else if (msg.what == 2) {
				txtDirectIn.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		setUmeng();
		findViews();
		// Provides a fallback path forward: if the update dialog is answered with status 5 or
		// never answered, no message 1 is queued, and the user can only leave through the text
		// shown at 4 seconds.
		handler.sendEmptyMessageDelayed(2, 4000);
	}

	private void findViews() {
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("版本号:" + CommonUtil.getVersionName(context));// 设置版本号
		// 点击直接进入
		txtDirectIn = (TextView) findViewById(R.id.txtDirectIn);
		txtDirectIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(1, 50);// 50毫秒后跳转页面
			}
		});
	}

	/**
	 * 友盟检查更新
	 */
	private void setUmeng() {
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		// 不限于WiFi下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				Log.d("DYL", updateStatus + "状态码");
				// Status 0 waits for the dialog answer instead of scheduling the main page.
				if (updateStatus == 0) {
					// 有更新时监听对话框按钮，做相应操作
					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
						@Override
						public void onClick(int status) {
							Log.d("DYL", "对话框" + status);
							switch (status) {
							// Status 5 only shows a toast and queues no navigation.
							case 5:// 弹框按钮
								Toast.makeText(context, "更新操作执行中", Toast.LENGTH_SHORT).show();
								break;
							case 6:// 弹框按钮
								Toast.makeText(context, "更新已推迟", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessageDelayed(1, 2000);
								break;
							case 7:// 弹框按钮
								Toast.makeText(context, "该版本被忽略", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessageDelayed(1, 2000);
								break;
							default:
								break;
							}
						}
					});
				} else {
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		});
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(context);
		AnalyticsConfig.enableEncrypt(true);
	}

}
