/*
 * Runs under Robolectric so Android views and org.json work in a JVM test, and pins down the
 * behaviour of ParseUtil, CommonUtil, SortUtil and the two main menu adapters purely through their
 * outputs. JSON records are built by record from the USER and SHOP field lists, so every field has
 * a predictable value. column reads the distance of each row back after sorting. The tests share
 * no state; each one builds its own input.
 */
package com.mitatro.soudian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.mitatro.soudian.R;
import com.mitatro.soudian.adapter.MainMenuAdapter;
import com.mitatro.soudian.adapter.MainSimpleMenuAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Every field a login record carries; the parsed map is expected to hold each of these plus
	 * messCount, and dropping any one of them is expected to empty the result.
	 */
	private static final String[] USER = { "id", "username", "sex", "telnumber", "email", "state", "place",
			"borrowed_long_time", "invitation_code", "top_up_money", "message_state", "pic", "lon", "lat", "balance",
			"balance1", "cash_pledge", "bool", "grade", "qqid", "wxid", "wbid", "app_token", "wxpay", "alpaypay",
			"defaultaccount" };
	/**
	 * Fields of a shop record; removing one of them, such as address, is expected to empty the
	 * whole shop list.
	 */
	private static final String[] SHOP = { "id", "username", "password", "mername", "regtime", "telnumber", "lon",
			"lat", "pic", "business", "shop_owner", "owner_telnumber", "loan_power_count", "return_power_count", "address" };

	/** ParseUtil: login answers and shop lists are all or nothing; messCount defaults to "0"; distance added. */
	@Test
	public void parsingIsAllOrNothing() throws Exception {
		// Each value is the field name plus "7", e.g. "username7", and id is then the bare "7".
		JSONObject user = record(USER, "7");
		// A JSON null email is expected back as an empty string rather than "null".
		user.put("email", JSONObject.NULL);
		JSONObject answer = new JSONObject().put("retcode", "0").put("memberinfo", new JSONArray().put(user));
		HashMap<String, String> map = ParseUtil.parseLoginRunnable(answer.toString());
		// 26 USER fields plus the defaulted messCount give 27 entries.
		assertEquals(USER.length + 1, map.size());
		assertEquals("0", map.get("messCount"));
		assertEquals("", map.get("email"));
		// A top-level messCount in the answer, outside the record, replaces the default "0";
		// answer keeps it for the later calls.
		assertEquals("3", ParseUtil.parseLoginRunnable(answer.put("messCount", "3").toString()).get("messCount"));
		user.remove("defaultaccount");
		assertTrue(ParseUtil.parseLoginRunnable(answer.toString()).isEmpty());
		// An empty memberinfo array gives an empty map, not an exception.
		assertTrue(ParseUtil.parseLoginRunnable("{\"retcode\":\"0\",\"memberinfo\":[]}").isEmpty());

		JSONObject here = record(SHOP, "1").put("lat", "22.54").put("lon", "113.93");
		// 0.001 degrees north of the reference point; at about 111195 m per degree that is 111.195
		// m, shown as "111.2".
		JSONObject north = record(SHOP, "2").put("lat", "22.541").put("lon", "113.93");
		JSONArray shops = new JSONArray().put(here).put(north);
		String json = new JSONObject().put("memberinfo", shops).toString();
		List<HashMap<String, String>> list = ParseUtil.parseMerchantsRunnable(json, new LatLng(22.54, 113.93));
		assertEquals(2, list.size());
		assertEquals("0.0", list.get(0).get("distance"));
		assertEquals("111.2", list.get(1).get("distance"));
		assertEquals("2", list.get(1).get("id"));
		north.remove("address");
		// The string must be rebuilt, because the earlier json was serialised before address was
		// removed.
		json = new JSONObject().put("memberinfo", shops).toString();
		assertTrue(ParseUtil.parseMerchantsRunnable(json, new LatLng(22.54, 113.93)).isEmpty());
	}

	/** CommonUtil: decimal fallbacks, rounding, server answer fields, distance. */
	@Test
	public void numbersAnswersAndDistance() {
		assertEquals(2.5, CommonUtil.getDoubleNum("2.5", 0), 0);
		// A non-numeric string falls back to the given default, 7.
		assertEquals(7, CommonUtil.getDoubleNum("abc", 7), 0);
		assertEquals("2.35", CommonUtil.formatDoubleLength(2.345, 2));
		// Whole numbers are padded to the requested two decimals.
		assertEquals("100.00", CommonUtil.formatDoubleLength(100, 2));
		// The string overload turns unparsable text into zero at the requested precision.
		assertEquals("0.00", CommonUtil.formatDoubleLength("abc", 2));

		String json = "{\"retcode\":\"2\",\"retmsg\":\"该账号尚未绑定\",\"memberinfo\":\"0421\"}";
		assertEquals("2", CommonUtil.getReturnCode(json));
		assertEquals("该账号尚未绑定", CommonUtil.getReturnMsg(json));
		assertEquals("0421", CommonUtil.getReturnKeyValue(json, "memberinfo"));
		assertEquals("", CommonUtil.getReturnKeyValue(json, "messCount"));
		// A non-JSON answer gives the code "-1" and the parse-failure message instead of throwing.
		assertEquals("-1", CommonUtil.getReturnCode("<html>"));
		assertEquals("数据解析失败", CommonUtil.getReturnMsg("<html>"));

		// One degree of longitude on the equator is about 111195 m, checked to within 1 m.
		assertEquals(111195, CommonUtil.distanceLatLng(new LatLng(0, 0), new LatLng(0, 1)), 1);
		assertEquals(0, CommonUtil.distanceLatLng(new LatLng(22.5, 113.9), new LatLng(22.5, 113.9)), 0);
		float a = CommonUtil.distanceLatLng(new LatLng(22.54, 113.93), new LatLng(22.6, 114.0));
		// Swapping the two points must give the same distance to within 0.01 m.
		assertEquals(a, CommonUtil.distanceLatLng(new LatLng(22.6, 114.0), new LatLng(22.54, 113.93)), 0.01);
	}

	/** CommonUtil and SortUtil: time formats, time ago, elapsed time, sorting both ways. */
	@Test
	public void timesAndSorting() {
		// Month 2 is March because GregorianCalendar months start at zero; the time is local.
		long t = new GregorianCalendar(2016, 2, 5, 8, 9, 10).getTimeInMillis();
		assertEquals("2016-03-05 08:09:10", CommonUtil.mill2timeYMDHMS("" + t));
		assertEquals("", CommonUtil.mill2timeYMDHMS("x"));
		long now = System.currentTimeMillis();
		// Offsets sit well inside each band, e.g. 330000 ms is 5.5 minutes and reads as 5 minutes,
		// so the time that passes before the call cannot tip a result over a boundary.
		assertEquals("刚刚", CommonUtil.getTimeBefore(CommonUtil.mill2timeYMDHMS("" + (now - 10000))));
		assertEquals("5分钟前", CommonUtil.getTimeBefore(CommonUtil.mill2timeYMDHMS("" + (now - 330000))));
		assertEquals("3小时前", CommonUtil.getTimeBefore(CommonUtil.mill2timeYMDHMS("" + (now - 3 * 3600000L - 60000))));
		assertEquals("2天前", CommonUtil.getTimeBefore(CommonUtil.mill2timeYMDHMS("" + (now - 50 * 3600000L))));
		// A timestamp this old comes back as its date alone.
		assertEquals("2016-03-05", CommonUtil.getTimeBefore("2016-03-05 08:09:10"));
		// Text that is not a timestamp is returned unchanged.
		assertEquals("昨天", CommonUtil.getTimeBefore("昨天"));

		// 7530000 ms is 2 h 5 min 30 s; the seconds are dropped and, with no whole day, the day
		// part is left out.
		assertEquals("2小时5分钟", CommonUtil.getDayHourRemain("1000", "" + (1000 + 7530000), 3));
		// 86400000 + 180000 ms is one day and 3 minutes; once days show, the zero hours are kept.
		assertEquals("1天0小时3分钟", CommonUtil.getDayHourRemain("0", "" + (86400000 + 180000), 3));
		// 40 seconds is under a minute and reads as zero minutes.
		assertEquals("0分钟", CommonUtil.getDayHourRemain("0", "40000", 3));

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String d : new String[] { "10.5", "2", "x", "300" }) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("distance", d);
			list.add(row);
		}
		// The sort works in place on the given list.
		SortUtil.bubbleSort(list, "distance", true);
		// The order is numeric, not textual ("10.5" comes after "2"), and the unparsable "x" sorts
		// below every number.
		assertEquals(Arrays.asList("x", "2", "10.5", "300"), column(list));
		SortUtil.bubbleSort(list, "distance", false);
		assertEquals(Arrays.asList("300", "10.5", "2", "x"), column(list));
	}

	/** Menu adapters: a spacer row's view handed back for a normal row is not reused as that row. */
	@Test
	public void menuAdaptersRecycleSpacerRows() {
		Context c = RuntimeEnvironment.getApplication();
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Row 0 has an empty resid, the spacer row.
		rows.add(new HashMap<String, String>(Map.of("resid", "")));
		// Row 1 is a normal row with resid "-1" and a label.
		rows.add(new HashMap<String, String>(Map.of("resid", "-1", "restxt", "设置")));
		for (BaseAdapter adapter : new BaseAdapter[] { new MainMenuAdapter(c, rows, R.layout.item_main_menu), new MainSimpleMenuAdapter(c, rows, R.layout.item_menu) }) {
			// The spacer row's view is passed back as convertView for row 1; the label must still
			// appear.
			View row = adapter.getView(1, adapter.getView(0, null, null), null);
			assertEquals("设置", ((TextView) row.findViewById(R.id.menuTxt)).getText().toString());
		}
	}

	/**
	 * Builds a JSONObject with each field set to its name plus id, then overwrites id with the
	 * bare id.
	 */
	private static JSONObject record(String[] fields, String id) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			o.put(f, f + id);
		}
		return o.put("id", id);
	}

	/**
	 * Collects the distance value of each row in list order, so a sort result can be compared with
	 * a plain list.
	 */
	private static List<String> column(List<HashMap<String, String>> list) {
		List<String> out = new ArrayList<String>();
		for (HashMap<String, String> row : list) {
			out.add(row.get("distance"));
		}
		return out;
	}
}
