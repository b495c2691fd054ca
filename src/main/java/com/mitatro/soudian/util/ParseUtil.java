/*
 * Turns JSON response strings into flat string maps keyed by field name, one map per record. Each
 * list parser reads the "memberinfo" array of the top-level object and copies fields one by one
 * through formateString. formateString turns null or the text "null"/"NULL" into an empty string.
 * If the JSON is bad or a required field is missing, getString or getJSONArray throws and the
 * parser returns an empty map or list instead of a partial one. The merchant parser also works out
 * each merchant's distance from a given location through CommonUtil.
 */
package com.mitatro.soudian.util;

import android.util.Log;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json数据解析
 * 
 */
public class ParseUtil {
	/**
	 * 解析登陆信息返回
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static HashMap<String, String> parseLoginRunnable(String mStrJson) {
		// The map is filled one key at a time, and on any failure the catch clears it, so the
		// caller never gets a partial profile.
		HashMap<String, String> mMap = new HashMap<String, String>();
		try {
			JSONObject jsoAllObject = new JSONObject(mStrJson);
			// Only the first element of memberinfo is read, and an empty array throws, which
			// yields an empty map.
			JSONObject jsoObject = jsoAllObject.getJSONArray("memberinfo").getJSONObject(0);
			mMap.put("id", formateString(jsoObject.getString("id")));
			mMap.put("username", formateString(jsoObject.getString("username")));
			mMap.put("sex", formateString(jsoObject.getString("sex")));
			mMap.put("telnumber", formateString(jsoObject.getString("telnumber")));
			mMap.put("email", formateString(jsoObject.getString("email")));
			mMap.put("state", formateString(jsoObject.getString("state")));
			mMap.put("place", formateString(jsoObject.getString("place")));
			mMap.put("borrowed_long_time", formateString(jsoObject.getString("borrowed_long_time")));
			mMap.put("invitation_code", formateString(jsoObject.getString("invitation_code")));
			mMap.put("top_up_money", formateString(jsoObject.getString("top_up_money")));
			mMap.put("message_state", formateString(jsoObject.getString("message_state")));
			mMap.put("pic", formateString(jsoObject.getString("pic")));
			mMap.put("lon", formateString(jsoObject.getString("lon")));
			mMap.put("lat", formateString(jsoObject.getString("lat")));
			mMap.put("balance", formateString(jsoObject.getString("balance")));
			mMap.put("balance1", formateString(jsoObject.getString("balance1")));
			mMap.put("cash_pledge", formateString(jsoObject.getString("cash_pledge")));
			mMap.put("bool", formateString(jsoObject.getString("bool")));
			mMap.put("grade", formateString(jsoObject.getString("grade")));
			mMap.put("qqid", formateString(jsoObject.getString("qqid")));
			mMap.put("wxid", formateString(jsoObject.getString("wxid")));
			mMap.put("wbid", formateString(jsoObject.getString("wbid")));
			mMap.put("app_token", formateString(jsoObject.getString("app_token")));
			mMap.put("wxpay", formateString(jsoObject.getString("wxpay")));
			mMap.put("alpaypay", formateString(jsoObject.getString("alpaypay")));
			mMap.put("defaultaccount", formateString(jsoObject.getString("defaultaccount")));
			// messCount is read from the outer object and is optional, defaulting to "0"; every
			// other field here is required.
			mMap.put("messCount", formateString(jsoAllObject.optString("messCount", "0")));
		} catch (Exception e) {
			// Clearing makes an empty map the only failure signal the caller sees.
			mMap.clear();
			Log.e("DYL", "解析parseLoginRunnable出错");
		}
		return mMap;
	}

	/**
	 * 解析商户列表，并计算与当前位置的距离
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static List<HashMap<String, String>> parseMerchantsRunnable(String mStrJson, LatLng myLatLng) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Throws if memberinfo is missing or is not an array, which sends control to the
			// catch.
			JSONArray jsonArray = new JSONObject(mStrJson).getJSONArray("memberinfo");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonArray.getJSONObject(i);
				map.put("id", formateString(object.getString("id")));
				map.put("username", formateString(object.getString("username")));
				map.put("password", formateString(object.getString("password")));
				map.put("mername", formateString(object.getString("mername")));
				map.put("regtime", formateString(object.getString("regtime")));
				map.put("telnumber", formateString(object.getString("telnumber")));
				map.put("lon", formateString(object.getString("lon")));
				map.put("lat", formateString(object.getString("lat")));
				map.put("pic", formateString(object.getString("pic")));
				map.put("business", formateString(object.getString("business")));
				map.put("shop_owner", formateString(object.getString("shop_owner")));
				map.put("owner_telnumber", formateString(object.getString("owner_telnumber")));
				map.put("loan_power_count", formateString(object.getString("loan_power_count")));
				map.put("return_power_count", formateString(object.getString("return_power_count")));
				map.put("address", formateString(object.getString("address")));
				// This uses the already cleaned strings, so a null coordinate reaches CommonUtil
				// as an empty string.
				LatLng endLatLng = CommonUtil.getLatLng(map.get("lat"), map.get("lon"));
				float distanceFloat = CommonUtil.distanceLatLng(myLatLng, endLatLng);
				// The float distance is formatted by CommonUtil.formatDoubleLength with 1 as its
				// second argument and stored as text.
				map.put("distance", formateString(CommonUtil.formatDoubleLength(distanceFloat, 1)));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("DYL", "解析parseMerchantsRunnable出错");
			// One bad record discards the whole list, including the records already parsed.
			list.clear();
		}
		return list;
	}

	/**
	 * 去除空字符串
	 * 
	 * @param str
	 * @return
	 */
	private static String formateString(String str) {
		// Only these three spellings are blanked, so "Null" passes through unchanged. A JSON null
		// read with getString arrives as the text "null" and comes out as "".
		if (str == null || "null".equals(str) || "NULL".equals(str)) {
			str = "";
		}
		return str;
	}

	/**
	 * 解析我的消息列表
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static List<HashMap<String, String>> parseMyNewRunnable(String mStrJson) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsonArray = new JSONObject(mStrJson).getJSONArray("memberinfo");
			// Each message record must carry all seven fields, or the whole list is discarded.
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonArray.getJSONObject(i);
				map.put("id", formateString(object.getString("id")));
				map.put("uid", formateString(object.getString("uid")));
				map.put("pic", formateString(object.getString("pic")));
				map.put("title", formateString(object.getString("title")));
				map.put("content", formateString(object.getString("content")));
				map.put("time", formateString(object.getString("time")));
				map.put("bool", formateString(object.getString("bool")));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("DYL", "解析parseMyNewRunnable出错");
			list.clear();
		}
		return list;
	}

	/**
	 * 解析借用记录
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static List<HashMap<String, String>> parseBorrowedLogRunnable(String mStrJson) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// The outer object is kept because every record also takes a value from it; optString
			// returns "" when the key is absent, so that field never fails the parse.
			JSONObject object1 = new JSONObject(mStrJson);
			JSONArray jsonArray = object1.getJSONArray("memberinfo");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonArray.getJSONObject(i);
				map.put("id", formateString(object.getString("id")));
				map.put("uid", formateString(object.getString("uid")));
				map.put("borrowed_time", formateString(object.getString("borrowed_time")));
				map.put("borrowed_money", formateString(object.getString("borrowed_money")));
				map.put("borrowed_place", formateString(object.getString("borrowed_place")));
				map.put("get_time", formateString(object.getString("get_time")));
				map.put("pic", formateString(object.getString("pic")));
				map.put("bool", formateString(object.getString("bool")));
				// "time" 取自外层对象，每条记录相同
				map.put("time", formateString(object1.optString("time")));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("DYL", "解析parseMyNewRunnable出错");
			list.clear();
		}
		return list;
	}

	/**
	 * 解析帮助类目
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static List<HashMap<String, String>> parseUserHelpRunnable(String mStrJson) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject object1 = new JSONObject(mStrJson);
			JSONArray jsonArray = object1.getJSONArray("memberinfo");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonArray.getJSONObject(i);
				map.put("id", formateString(object.getString("id")));
				map.put("title", formateString(object.getString("title")));
				// As with every getString here, a record without count makes the whole list empty.
				map.put("count", formateString(object.getString("count")));
				map.put("time", formateString(object.getString("time")));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("DYL", "解析parseUserHelpRunnable出错");
			list.clear();
		}
		return list;
	}

	/**
	 * 解析网页文本内容，取第一条记录的count字段
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static String parseGetWebTextRunnable(String mStrJson) {
		String str = "";
		try {
			JSONObject object1 = new JSONObject(mStrJson);
			// Unlike the list parsers, a missing or empty memberinfo array is not an error here,
			// and the result simply stays "".
			JSONArray jsonArray = object1.optJSONArray("memberinfo");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);
				// Only the first record's count is read; any later records are ignored.
				str = object.optString("count", "");
			}
		} catch (Exception e) {
			// For malformed JSON the method logs and still returns ""; there is no list to clear.
			Log.e("DYL", "解析parseGetWebTextRunnable出错");
		}
		return str;
	}

	/**
	 * 解析帮助类目
	 * 
	 * @param mStrJson
	 * @return
	 */
	public static List<HashMap<String, String>> parseListMenuHelpRunnable(String mStrJson) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject object1 = new JSONObject(mStrJson);
			JSONArray jsonArray = object1.getJSONArray("memberinfo");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonArray.getJSONObject(i);
				map.put("id", formateString(object.getString("id")));
				// The record's "content" field is stored under the key "title", so callers read it
				// as the title.
				map.put("title", formateString(object.getString("content")));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("DYL", "解析parseListMenuHelpRunnable出错");
			list.clear();
		}
		return list;
	}
}
