/*
 * Stores and reads strings in one private preferences file named "saveInfo", opened by name on
 * each call. Logging out removes only the telnumber and password entries and keeps the other keys.
 * Writes use commit(), which stores the change synchronously before returning.
 */
package com.mitatro.soudian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences储存工具类
 */
public class SharedPreferencesUtil {

	private final static String PREFERENCE_NAME = "saveInfo";

	public static void saveSharePerence(Context context, String key, String value) {
		SharedPreferences mSp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		mSp.edit().putString(key, value).commit();
	}

	public static String getSharePerence(Context context, String key, String defaultString) {
		SharedPreferences mSp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns defaultString when the key has never been saved or was removed.
		return mSp.getString(key, defaultString);
	}
	
	public static void logOutSharePerence(Context context) {
		SharedPreferences mSp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Both removals go into one editor, so they are committed together.
		mSp.edit().remove("telnumber")
		.remove("password")
		.commit();
	}
}
