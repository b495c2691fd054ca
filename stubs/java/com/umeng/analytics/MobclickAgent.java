// Stand-in for Umeng's analytics agent: no analytics server here, so every report is dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onProfileSignIn(String id) {
	}

	public static void onProfileSignIn(String provider, String id) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
