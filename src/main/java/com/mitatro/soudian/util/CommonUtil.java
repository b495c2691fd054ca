/*
 * Holds static helpers shared across screens: toasts, text and number checks, and lenient parsing
 * that falls back to defaults. It also covers decimal and time formatting, reading retcode and
 * retmsg from server JSON replies, and coordinate distance. Most parse helpers catch every
 * exception and return a fallback value; getDayHourRemain instead lets parse errors through.
 */
package com.mitatro.soudian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：提示、校验、数字与时间格式、服务器返回解析、坐标距离
 */
public class CommonUtil {

	/** 拍照/相册图片存放目录（以分隔符结尾） */
	public static final String FILE_PATH_TakingPhoto = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "soudian" + File.separator + "photo" + File.separator;

	/**
	 * Shared by mill2timeYMDHMS and getTimeBefore, so text from one parses in the other.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 短提示 */
	public static void UToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** null、空白或 "null" 都算空 */
	public static boolean isEmpty(String str) {
		// For example, "  " and "null" count as empty, but "NULL" does not.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** 任意一个为空即 true */
	public static boolean isExitEmpty(String... strs) {
		// Stops at the first empty value; with no arguments the result is false.
		for (String s : strs) {
			if (isEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	/** 大陆11位手机号 */
	public static boolean isPhone(String str) {
		// For example, 13812345678 matches, while 12345678901 fails on its second digit.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 纯数字 */
	public static boolean isNumber(String str) {
		// The empty string fails because at least one digit is needed; a sign or a decimal point
		// also fails.
		return str != null && str.matches("^\\d+$");
	}

	public static int getNum(String str, int def) {
		try {
			// Null, blank or non-integer text, or a value outside int range, gives def.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double getDoubleNum(String str, double def) {
		try {
			// Surrounding spaces are trimmed first; null or unparsable text gives def.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 不能解析时为 0 */
	public static double getDoubleString(String str) {
		return getDoubleNum(str, 0);
	}

	public static boolean isDoubleZero(double d) {
		// A tolerance of 1e-9 treats tiny rounding leftovers as zero.
		return Math.abs(d) < 1e-9;
	}

	/** 比较两个数字字符串：小于为负，相等为0，大于为正 */
	public static int compareDouble(String a, String b) {
		// Unparsable text counts as 0, so compareDouble("abc", "0") is 0.
		return Double.compare(getDoubleString(a), getDoubleString(b));
	}

	/** 保留 length 位小数（四舍五入） */
	public static String formatDoubleLength(double d, int length) {
		// Going through Double.toString keeps the short decimal form: 2.675 becomes "2.675" and
		// rounds to "2.68", whereas new BigDecimal(2.675) would round to 2.67.
		return new BigDecimal(Double.toString(d)).setScale(length, RoundingMode.HALF_UP).toPlainString();
	}

	public static String formatDoubleLength(String str, int length) {
		// Unparsable text formats as zero, e.g. length 2 gives "0.00".
		return formatDoubleLength(getDoubleString(str), length);
	}

	/** 给文字加颜色，供 Html.fromHtml 使用 */
	public static String formatTxtColor(String txt, String color) {
		// For example, ("5", "#ff0000") gives <font color='#ff0000'>5</font>.
		return "<font color='" + color + "'>" + txt + "</font>";
	}

	/** 把带 HTML 标签或实体的文字转成纯文本；null 为 "" */
	public static String formatHtmlString(String str) {
		if (str == null) {
			return "";
		}
		// fromHtml drops tags and decodes entities, e.g. "a&amp;b" gives "a&b"; trim removes
		// whitespace left at the ends by block tags.
		return Html.fromHtml(str).toString().trim();
	}

	/** retcode，"0" 为成功；不是 JSON 时为 "-1" */
	public static String getReturnCode(String json) {
		try {
			// An object without retcode also gives "-1"; a numeric retcode 0 comes back as "0".
			return new JSONObject(json).optString("retcode", "-1");
		} catch (Exception e) {
			return "-1";
		}
	}

	public static String getReturnMsg(String json) {
		try {
			// A missing retmsg gives ""; only text that is not a JSON object gives the
			// parse-failure message.
			return new JSONObject(json).optString("retmsg", "");
		} catch (Exception e) {
			return "数据解析失败";
		}
	}

	/** 任一顶层字段的文本值，没有时为 "" */
	public static String getReturnKeyValue(String json, String key) {
		try {
			// Both non-object input and a missing key give "".
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/** 字符串坐标转 LatLng，不能解析的为 0 */
	public static LatLng getLatLng(String lat, String lng) {
		return new LatLng(getDoubleString(lat), getDoubleString(lng));
	}

	/** 两点间球面距离（米） */
	public static float distanceLatLng(LatLng start, LatLng end) {
		// Uses the haversine formula on a sphere of radius 6371000 m; 0.01 degree of latitude
		// comes out at about 1112 m.
		double lat1 = Math.toRadians(start.latitude), lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Math.min(1, ...) keeps rounding from pushing asin outside its domain for nearly opposite
		// points.
		return (float) (2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** 是否同一位置 */
	public static boolean comperLatLng(LatLng a, LatLng b) {
		if (a == null || b == null) {
			return false;
		}
		// Within 1e-6 degrees on both axes (about 0.1 m of latitude) counts as the same place;
		// null never matches.
		return Math.abs(a.latitude - b.latitude) < 1e-6 && Math.abs(a.longitude - b.longitude) < 1e-6;
	}

	public static Bitmap getBitmapFromRes(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static String getVersionName(Context context) {
		try {
			// Any lookup failure gives an empty name.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int convertDipToPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero, e.g. 10 dip at density 1.5 gives 15, and -3 dip gives -4.5 -
		// 0.5, truncated to -5.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	public static int convertPxToDip(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction, e.g. 15 px at density 2 gives 7.5 + 0.5, so 8.
		return (int) (px / scale + 0.5f * (px >= 0 ? 1 : -1));
	}

	/** 毫秒文本转 "yyyy-MM-dd HH:mm:ss"；不能解析时为 "" */
	public static String mill2timeYMDHMS(String mill) {
		try {
			// Formats in the device's time zone; null or non-numeric text gives "".
			return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(Long.parseLong(mill.trim())));
		} catch (Exception e) {
			return "";
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 转多久以前，如 "3分钟前"；不能解析时原样返回 */
	public static String getTimeBefore(String time) {
		long then;
		try {
			then = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return time;
		}
		// Counts whole minutes, rounded toward zero; a time in the future gives a count below 1
		// and so shows "刚刚".
		long minutes = (System.currentTimeMillis() - then) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		// For example, 150 minutes gives "2小时前" and 2 days gives "2天前".
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// From 30 days on, only the yyyy-MM-dd date part is shown.
		return time.substring(0, 10);
	}

	/**
	 * 从 startMs 到 nowMs 经过的时间，按 天、小时、分钟、秒 取前 parts 个单位，
	 * 去掉开头为0的单位，如 "2小时5分钟"。参数不能解析时抛出异常。
	 */
	public static String getDayHourRemain(String startMs, String nowMs, int parts) {
		// A negative span clamps to 0, and the result is in whole seconds, e.g. 7500000 ms gives
		// 7500 s.
		long diff = Math.max(0, Long.parseLong(nowMs.trim()) - Long.parseLong(startMs.trim())) / 1000;
		// For example, 7500 s splits into 0 days, 2 hours, 5 minutes and 0 seconds.
		long[] values = { diff / 86400, diff % 86400 / 3600, diff % 3600 / 60, diff % 60 };
		String[] units = { "天", "小时", "分钟", "秒" };
		// parts is clamped to the range 1 to 4.
		int n = Math.max(1, Math.min(parts, units.length));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Leading zero units are skipped, but the last unit always prints. Parts 3 on 7500 s
			// gives "2小时5分钟", and a zero span with parts 2 gives "0小时".
			if (sb.length() == 0 && values[i] == 0 && i < n - 1) {
				continue;
			}
			sb.append(values[i]).append(units[i]);
		}
		return sb.toString();
	}
}
