package com.mitatro.soudian;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The device's key injection, which Robolectric drops: a key sent with
 * Instrumentation.sendKeyDownUpSync (BaseFragmentActivity.callSystemBack) reaches the resumed
 * screen, as it does on a phone.
 */
@Implements(Instrumentation.class)
public class InjectedKeys extends ShadowInstrumentation {

	@Implementation
	protected void sendKeyDownUpSync(final int keyCode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
				}
			}
		});
	}
}
