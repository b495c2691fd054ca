// Stand-in for the Umeng social SDK's log helper: passes on to Android's Log.
package com.umeng.socialize.utils;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
