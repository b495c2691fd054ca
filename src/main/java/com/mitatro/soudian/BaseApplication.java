/*
 * Sets up AbnormalHandler with the application context when the process starts, before any
 * activity is created.
 */
package com.mitatro.soudian;

import android.app.Application;

public class BaseApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		AbnormalHandler crashHandler = AbnormalHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
}
