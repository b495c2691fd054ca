/*
 * Base for the app's screens. onCreate initialises the shared ImageLoader and the decoding options
 * that setNetImage uses to load network images with rounded corners, so subclasses must call
 * super.onCreate first. The public startActivity overloads all go through one static helper that
 * sets FLAG_ACTIVITY_NEW_TASK and turns failures into a toast. The class also keeps a counted
 * loading dialog, reports page start and end plus resume and pause to MobclickAgent, and can
 * simulate a back key press.
 */
package com.mitatro.soudian;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mitatro.soudian.util.AnimateFirstDisplayListener;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.MyLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @Description: 基础类
 * @ClassName: BaseFragmentActivity
 * 
 * {@link FragmentActivity}
 */
public class BaseFragmentActivity extends FragmentActivity {
	/** 等待对话框 */
	private MyLoadingDialog loadingWaitDialog = null;// 等待对话框
	/**
	 * Pending-show count of this screen's own dialog.
	 */
	private int showCont = 0;
	/**
	 * Set to this in onCreate; the loading dialog and the image loader configuration are built
	 * from it, so neither works before onCreate.
	 */
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = null;
	/**
	 * A sample size of 1 decodes images at full resolution; setOption passes this same instance
	 * into every DisplayImageOptions it builds.
	 */
	private BitmapFactory.Options decodingOptions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		decodingOptions = new BitmapFactory.Options();
		decodingOptions.inSampleSize = 1;

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

	}

	public void setNetImage(String url, ImageView imageview) {
		// Uses a corner radius of 1 pixel; options is rebuilt on every call, so the shared field
		// always holds the radius of the latest call.
		setOption(1);
		imageLoader.displayImage(url, imageview, options, animateFirstListener);
	}

	public void setNetImage(String url, ImageView imageview, int round) {
		setOption(round);
		imageLoader.displayImage(url, imageview, options, animateFirstListener);
	}

	private void setOption(int roundPix) {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_no_roundimg)
				.showImageForEmptyUri(R.drawable.default_no_roundimg)
				.showImageOnFail(R.drawable.default_no_roundimg)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(roundPix))
				.decodingOptions(decodingOptions).build();
	}

	private void initImagerConfig() {
		// Rebuilds only when the loader or the options is null, and then uses its own local
		// decoding options with inSampleSize 3 rather than the full-size field set in onCreate.
		if (imageLoader == null || options == null) {
			BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
			decodingOptions.inSampleSize = 3;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_no_roundimg)
					.showImageForEmptyUri(R.drawable.default_no_roundimg)
					.showImageOnFail(R.drawable.default_no_roundimg)
					.cacheInMemory().cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(1))
					.decodingOptions(decodingOptions).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
	}

	/**
	 * 无参跳转
	 * 
	 * @param activity
	 * @param targetActivity
	 *            目标Activity的类
	 */
	public void startActivity(Activity activity,Class<? extends Activity> targetActivity) {
		try {
			// Delegates with isClose false, so the current screen is not finished.
			startActivity(activity, targetActivity, false);
		} catch (Exception e) {
			CommonUtil.UToastShort(activity, "界面跳转失败");
		}
	}

	/**
	 * 有参跳转
	 * 
	 * @param activity
	 * @param targetActivity
	 *            目标Activity的类
	 * @param hashMap
	 *            如果为null或isEmpty则相当于无参跳转
	 */
	public void startActivity(Activity activity,
							  Class<? extends Activity> targetActivity, HashMap<String, String> hashMap) {
		try {
			Intent intent = new Intent(activity, targetActivity);
			// Each map entry becomes a string extra under the same key, so {"id":"5"} gives the
			// extra "id" = "5"; a null or empty map sends a bare intent.
			if (null != hashMap && !hashMap.isEmpty()) {
				for (String key : hashMap.keySet()) {// 循环保存数据
					intent.putExtra(key, hashMap.get(key));// 传递Value
				}
			}
			startActivity(activity, intent, false);
		} catch (Exception e) {
			CommonUtil.UToastShort(activity, "界面跳转失败");
		}
	}

	/**
	 * 界面跳转
	 * 
	 * @param activity
	 *            -- 当前Activity
	 * @param targetActivity
	 *            -- 跳转的目标Activity
	 */
	public void startActivity(Activity activity,
							  Class<? extends Activity> targetActivity, boolean isClose) {
		try {
			Intent intent = new Intent(activity, targetActivity);
			startActivity(activity, intent, isClose);
		} catch (Exception e) {
			CommonUtil.UToastShort(activity, "界面跳转失败");
		}
	}

	// 界面跳转
	private static void startActivity(Activity activity, Intent intent,boolean isClose) {
		try {
			// setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			// finish runs only after startActivity returned without throwing, so a failed launch
			// leaves the current screen open.
			if (isClose) {
				activity.finish();
			}
		} catch (Exception e) {
			CommonUtil.UToastShort(activity, "界面跳转失败");
		}
	}
	

	/**
	 * 显示或者隐藏等待加载转圈
	 * 
	 * @param flag
	 *            -- flag: true为显示，false为隐藏
	 */
	public void setWaitDialogVisibility(boolean flag) {
		// The dialog is created lazily on first use, built with mContext.
		if (null == loadingWaitDialog) {
			loadingWaitDialog = new MyLoadingDialog(mContext);
		}
		// showCont counts outstanding show requests: two shows and then one hide leave it at 1
		// with the dialog still up, and the second hide brings it to 0 and hides the dialog. Extra
		// hides reset the count to 0 so it does not stay negative.
		if (flag) {
			showCont++;
			if (!loadingWaitDialog.isShowing()) {
				loadingWaitDialog.showDialog();
			}
		} else {
			showCont--;
			if (showCont <= 0) {
				loadingWaitDialog.hideDialog();
				showCont = 0;
			}
		}
	}

	/** 获取Activity的名称 */
	private String getClassName() {
		// Uses the runtime class name, so each subclass is reported as its own page.
		return getClass().getName();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so each visible period is recorded as
		// one page view.
		MobclickAgent.onPageStart(getClassName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClassName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Leaving the screen resets its count. The catch also covers a dialog that was
			// never created.
			showCont = 0;
			loadingWaitDialog.cancelDialog();
		} catch (Exception e) {
			Log.d("DYL", "释放加载圈圈出错");
		}
	}

	/** 模拟按下系统返回键 */
	public void callSystemBack(){
		// Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so it runs on a
		// new thread. The back key then reaches the focused window like a hardware press, and any
		// exception is ignored.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
