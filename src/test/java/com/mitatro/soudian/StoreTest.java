/*
 * Robolectric tests cover the shop page, QR scanning, the two route screens, navigation and the
 * RouteTask helper, run against server data fetched with post and a simulated location fix. Two
 * shadows, BusQuery and DriveQuery, record the mode of every bus and drive route query built into
 * the static queries list, then run the real constructor; routeTaskModeAndStrategy clears and
 * reads that list. Shared helpers open a shop page from MainActivity's first map marker, deliver a
 * scanned code as the scanner's result, and check a route screen's distance against the
 * straight-line distance from Location.distanceBetween.
 */
package com.mitatro.soudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.dyl.codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitatro.soudian.util.PositionEntity;
import com.mitatro.soudian.util.RouteTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shadows apply to every test here, so queries grows in all of them; only
 * routeTaskModeAndStrategy clears it before reading.
 */
@Config(shadows = { StoreTest.BusQuery.class, StoreTest.DriveQuery.class })
public class StoreTest extends AppTestBase {
	// Static so the shadow classes can append to it.
	static final List<String> queries = new ArrayList<String>();

	/** Job 6: shop page from MainActivity's marker: name, counts, distance, address; call; shop help; route. */
	@Test
	public void job6ShopPage() throws Exception {
		StoreInfoActivity store = openShop();
		// The check relies on the first merchant returned for coordinates 0,0 being the shop
		// behind MainActivity's first marker.
		JSONObject shop = shop(0);
		assertEquals(shop.getString("username") + shop.getString("return_power_count") + shop.getString("loan_power_count") + shop.getString("address"),
				text(store, R.id.txtName) + text(store, R.id.txtBorrow) + text(store, R.id.txtBack) + text(store, R.id.txtAddress));
		// The shown distance is parsed as meters; the 0.5 tolerance covers rounding of the
		// displayed value.
		assertEquals(straight(NEAR_LAT, NEAR_LON, shop.getDouble("lat"), shop.getDouble("lon")), Double.parseDouble(text(store, R.id.txtDistance)), 0.5);
		MapView map = (MapView) store.findViewById(R.id.map);
		map.getMap().getMapScreenMarkers().get(0).showInfoWindow();
		// The opened info window is the map view's last child.
		assertTrue(texts(map.getChildAt(map.getChildCount() - 1)).contains(shop.getString("username")));
		store.findViewById(R.id.imgDialog).performClick();
		Intent call = nextStarted(store);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + shop.getString("owner_telnumber"), call.getDataString());
		store.findViewById(R.id.txtMenuRight).performClick();
		ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.listhelp);
		JSONArray help = post("shophelp").getJSONArray("memberinfo");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < help.length(); i++) {
			rows.add(help.getJSONObject(i).getString("content"));
		}
		// Each poll advances 100 ms so posted work on the dialog's list can run before counting
		// its children.
		waitFor(() -> {
			advance(100);
			return list.getChildCount() == rows.size() && texts(list).containsAll(rows);
		});
		store.findViewById(R.id.btnGuide).performClick();
		Intent guide = started(store, MapSimpleGuideActivity.class);
		// The extra keys are read as spelled, including "longtitude".
		assertEquals(shop.getString("lat") + shop.getString("lon") + shop.getString("address"),
				guide.getStringExtra("latitude") + guide.getStringExtra("longtitude") + guide.getStringExtra("address"));
	}

	/** Job 6: scan to borrow: login first, recharge dialog under 100, scanner at 100, success dialog, lent on the server. */
	@Test
	public void job6ScanToBorrow() throws Exception {
		StoreInfoActivity store = openShop();
		store.findViewById(R.id.btnScann).performClick();
		Intent login = started(store, LoginActivity.class);
		// IfOkJump names the screen to return to after logging in.
		assertEquals(StoreInfoActivity.class.getName(), login.getStringExtra("IfOkJump"));
		String phone = newUser();
		loginAs(phone);
		store.findViewById(R.id.btnScann).performClick();
		// The recharge dialog appears because this user has not yet had the invitation call.
		ShadowDialog.getLatestDialog().findViewById(R.id.linNow).performClick();
		started(store, RechargeActivity.class);
		post("invitation", "telnumber", phone, "invitation_code", "JH100A");
		// A second login follows the server-side change so the scan starts from a fresh login.
		loginAs(phone);
		scan(store, "SHOP-0001-K7Q2");
		// The success dialog is told apart from the custom failure dialog by being an AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("操作成功"));
		// message_state becomes "1" after a lend; the failure test expects it to stay "0".
		assertEquals("1", info(phone, "message_state"));
		assertEquals(100, Double.parseDouble(info(phone, "cash_pledge")), 0.001);
	}

	/** Job 6 error path: unknown QR text → failure dialog with the server's reason; its re-scan returns the code. */
	@Test
	public void scanUnknownCodeFails() throws Exception {
		String phone = newUser();
		post("invitation", "telnumber", phone, "invitation_code", "JH100B");
		String id = loginAs(phone).get("id");
		StoreInfoActivity store = openShop();
		scan(store, "SHOP-9999-ZZZZ");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
		Dialog fail = ShadowDialog.getLatestDialog();
		// Repeating the same scan through post yields the server's reason, which the dialog must
		// show word for word.
		assertEquals(post("Scan", "id", id, "content", "SHOP-9999-ZZZZ").getString("retmsg"), ((TextView) fail.findViewById(R.id.txtMsg)).getText().toString());
		assertEquals("0", info(phone, "message_state"));
		fail.findViewById(R.id.txtReBorrow).performClick();
		ShadowActivity.IntentForResult again = shadowOf(store).getNextStartedActivityForResult();
		// 1111 is the same request code that scan checks for the first scanner start.
		assertEquals("txtReBorrow starts the scanner without asking for its result", 1111, again.requestCode);
	}

	/** Job 7: the scanner ignores a frame without a code and hands back the text of a QR code frame. */
	@Test
	public void job7ScannerDecodesQr() throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		Camera camera = capture.camera;
		// An NV21 frame of 640x480 holds 307200 luma bytes plus half as many chroma bytes: 460800
		// in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// An all-zero frame holds no code, so the scanner must keep running.
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		BitMatrix qr = new QRCodeWriter().encode("SHOP-0001-K7Q2", BarcodeFormat.QR_CODE, 300, 300);
		// Only the luma plane is written: the 300x300 code sits at x offset 170 and y offset 90,
		// centred since (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90. For example i = 640 * 90 +
		// 170 maps to the code's (0,0); dark modules become 0 and all else 255.
		for (int i = 0; i < 640 * 480; i++) {
			int x = i % 640 - 170, y = i / 640 - 90;
			frame[i] = (byte) (x >= 0 && x < 300 && y >= 0 && y < 300 && qr.get(x, y) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("SHOP-0001-K7Q2", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	/** Job 8: on foot, by bus and by car each show a route distance and time to the shop, on this screen only; both controls navigate; my location; no mobile radio. */
	@Test
	public void job8RouteToShop() throws Exception {
		JSONObject shop = shop(1);
		double lat = shop.getDouble("lat"), lon = shop.getDouble("lon");
		Intent intent = new Intent(app(), MapSimpleGuideActivity.class).putExtra("latitude", shop.getString("lat"))
				.putExtra("longtitude", shop.getString("lon")).putExtra("address", shop.getString("address"));
		// This screen is set up and destroyed before any fix exists, so it must never show a
		// route.
		MapSimpleGuideActivity closed = Robolectric.buildActivity(MapSimpleGuideActivity.class, intent).setup().destroy().get();
		MapSimpleGuideActivity guide = Robolectric.buildActivity(MapSimpleGuideActivity.class, intent).setup().get();
		simulateFix(NEAR_LAT, NEAR_LON);
		float d = straight(NEAR_LAT, NEAR_LON, lat, lon);
		// Mode 0 clicks nothing and reads the result of the screen's first search, which is on
		// foot.
		int walk = route(guide, 0, d);
		assertEquals("", text(closed, R.id.txtNewDistance));
		guide.findViewById(R.id.imgNowLead).performClick();
		// guideType 3 is what the lead button sends in the initial on-foot mode; after driving,
		// btnNewGuide sends 2.
		assertNavi(nextStarted(guide), lat, lon, 3);
		int bus = route(guide, R.id.imgBus, d);
		int drive = route(guide, R.id.imgDrive, d);
		// Walking must take longer than both bus and car, and the car time must be positive.
		assertTrue(walk > bus && walk > drive && drive > 0);
		guide.findViewById(R.id.btnNewGuide).performClick();
		assertNavi(nextStarted(guide), lat, lon, 2);
		AMap map = ((MapView) guide.findViewById(R.id.map)).getMap();
		// The camera is centred on the fix first so the zoom check starts from a known position.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(NEAR_LAT, NEAR_LON)));
		zoomsOnMainThread(map, guide.findViewById(R.id.imgMyLocation), 0.8f);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing mobile network info and then broadcasting the connectivity change makes the
		// screen report no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowToast.reset();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		advance(100);
		assertEquals("网络不可以用", ShadowToast.getTextOfLatestToast());
	}

	/** Job 9: the route screen routes from the fix to its fixed destination and fills the options bar per mode. */
	@Test
	public void job9FixedDestinationOptions() throws Exception {
		MapGuideActivity closed = Robolectric.buildActivity(MapGuideActivity.class).setup().destroy().get();
		MapGuideActivity guide = Robolectric.buildActivity(MapGuideActivity.class).setup().get();
		simulateFix(NEAR_LAT, NEAR_LON);
		ViewGroup bar = (ViewGroup) guide.findViewById(R.id.linAllRoatSelect);
		// The route is computed after the fix, so the test waits for the first distance.
		waitFor(() -> text(guide, R.id.txtDistance).length() > 0);
		assertEquals("", text(closed, R.id.txtDistance));
		// The options bar is hidden until a bus or car mode is chosen.
		assertEquals(View.GONE, bar.getVisibility());
		guide.findViewById(R.id.imgBus).performClick();
		assertEquals(Arrays.asList("最快捷模式", "最少步行", "最少换乘", "最经济模式"), texts(bar));
		// Idling the main looper delivers the route result posted for the new mode.
		shadowOf(Looper.getMainLooper()).idle();
		// Every non-digit is stripped before parsing, so a text such as 4元 parses as 4.
		assertTrue("bus fare, not the taxi fare: " + text(guide, R.id.txtCost), Integer.parseInt(text(guide, R.id.txtCost).replaceAll("\\D", "")) < 10);
		guide.findViewById(R.id.imgDrive).performClick();
		assertEquals(Arrays.asList("速度优先", "距离优先", "便捷优先"), texts(bar));
		bar.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// These fixed coordinates are the screen's own destination, as the navigation intent below
		// confirms.
		float d = straight(NEAR_LAT, NEAR_LON, 22.544356, 114.085366);
		int meters = Integer.parseInt(text(guide, R.id.txtDistance).replaceAll("\\D", ""));
		assertTrue(meters + " m for " + d, meters >= d && meters < 2 * d);
		guide.findViewById(R.id.imgNowLead).performClick();
		Intent navi = nextStarted(guide);
		assertNavi(navi, 22.544356, 114.085366, 2);
		// The second drive option, index 1, is sent as search type 2.
		assertEquals(2, navi.getIntExtra("roatSearchType", 0));
	}

	/** Job 10: navigation shows the remaining distance and walking time from the fix; back stops it; no fix fails. */
	@Test
	public void job10Navigation() throws Exception {
		JSONObject shop = shop(1);
		double lat = shop.getDouble("lat"), lon = shop.getDouble("lon");
		Intent intent = new Intent(app(), SimpleNaviActivity.class).putExtra("lat", lat).putExtra("lng", lon).putExtra("guideType", 3).putExtra("roatSearchType", 1);
		// No fix has been simulated yet in this test, so route calculation must fail with the
		// toast below.
		Robolectric.buildActivity(SimpleNaviActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("路线计算失败，请检查定位后重试", ShadowToast.getTextOfLatestToast());
		simulateFix(NEAR_LAT, NEAR_LON);
		SimpleNaviActivity navi = Robolectric.buildActivity(SimpleNaviActivity.class, intent).setup().get();
		waitFor(() -> text(navi, R.id.txtNaviDistance).startsWith("剩余"));
		String shown = text(navi, R.id.txtNaviDistance);
		// All but digits and dots are stripped, and kilometres are scaled: "剩余1.2公里" gives 1.2 *
		// 1000 = 1200 m.
		double meters = Double.parseDouble(shown.replaceAll("[^0-9.]", "")) * (shown.contains("公里") ? 1000 : 1);
		float d = straight(NEAR_LAT, NEAR_LON, lat, lon);
		assertTrue(shown, meters >= d - 50 && meters < 2 * d);
		// Speed is in m/s, for example 1200 m in 15 minutes is about 1.33, inside the walking
		// range.
		double speed = meters / (minutes(text(navi, R.id.txtNaviTime)) * 60);
		assertTrue("walking speed " + speed, speed > 0.7 && speed < 2.5);
		navi.onBackPressed();
		assertTrue(navi.isFinishing());
		// A fix at the destination after back must change nothing and raise no arrival toast.
		simulateFix(lat, lon);
		assertEquals(shown, text(navi, R.id.txtNaviDistance));
		assertNotEquals("已到达目的地", ShadowToast.getTextOfLatestToast());
	}

	/** Rule: RouteTask maps route type and search type to the query and strategy, answers each listener once. */
	@Test
	public void routeTaskModeAndStrategy() throws Exception {
		// RouteTask is reached through getInstance, so the listener is removed at the end to keep
		// it out of later tests.
		RouteTask task = RouteTask.getInstance(app());
		List<String> answers = new ArrayList<String>();
		// Each answer is the first letter of the result's class name plus route type plus search
		// type, for example "B11".
		RouteTask.OnRouteCalculateListener listener = (result, type, search) -> answers.add(result.getClass().getSimpleName().charAt(0) + "" + type + search);
		task.addRouteCalculateListener(listener);
		// The same listener is added twice, yet answers holds one entry per search, so a duplicate
		// is not called twice.
		task.addRouteCalculateListener(listener);
		PositionEntity from = new PositionEntity(NEAR_LAT, NEAR_LON, ""), to = new PositionEntity(22.517104, 113.936352, "");
		queries.clear();
		// Type 1 with searches 1 to 4 builds bus queries with modes 0, 3, 2, 1; type 2 with
		// searches 1 to 3 builds drive modes 0, 2, 8; {3,2} answers "W32" without a recorded
		// query; {4,1} gives neither.
		int[][] cases = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 3, 2 }, { 4, 1 } };
		for (int[] c : cases) {
			task.setRoatType(c[0]);
			task.setSearchType(c[1]);
			task.search(from, to);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A null start point followed by search() with no arguments adds no answer.
		task.setStartPoint(null);
		task.setRoatType(3);
		task.search();
		shadowOf(Looper.getMainLooper()).idle();
		task.removeRouteCalculateListener(listener);
		assertEquals(Arrays.asList("bus0", "bus3", "bus2", "bus1", "drive0", "drive2", "drive8"), queries);
		assertEquals(Arrays.asList("B11", "B12", "B13", "B14", "D21", "D22", "D23", "W32"), answers);
	}

	private StoreInfoActivity openShop() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapView map = (MapView) main.findViewById(R.id.map);
		// The fix comes after MainActivity is up, and markers appear only after it.
		simulateFix(NEAR_LAT, NEAR_LON);
		waitFor(() -> !map.getMap().getMapScreenMarkers().isEmpty());
		map.getMap().getMapScreenMarkers().get(0).showInfoWindow();
		// Clicking the info window, the map's last child, starts the shop page.
		map.getChildAt(map.getChildCount() - 1).performClick();
		return Robolectric.buildActivity(StoreInfoActivity.class, started(main, StoreInfoActivity.class)).setup().get();
	}

	private static void scan(StoreInfoActivity store, String code) {
		store.findViewById(R.id.btnScann).performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(store).getNextStartedActivityForResult();
		assertEquals(1111, scanner.requestCode);
		assertEquals(MipcaActivityCapture.class.getName(), scanner.intent.getComponent().getClassName());
		// The code is handed back as the scanner's "result" extra, as MipcaActivityCapture returns
		// it in job7ScannerDecodesQr.
		shadowOf(store).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	private static int route(MapSimpleGuideActivity guide, int mode, float straight) throws Exception {
		TextView distance = (TextView) guide.findViewById(R.id.txtNewDistance);
		if (mode != 0) {
			// Clearing the field first makes waitFor wait for the new mode's result rather than
			// the old text.
			distance.setText("");
			guide.findViewById(mode).performClick();
		}
		waitFor(() -> distance.length() > 0);
		int meters = Integer.parseInt(distance.getText().toString());
		// A route is never shorter than the straight line; twice the straight line bounds detours.
		assertTrue(meters + " m for " + straight, meters >= straight && meters < 2 * straight);
		assertEquals(meters + " 米", text(guide, R.id.txtDistance));
		// The new and old time fields must agree; the returned minutes let callers compare modes.
		assertEquals(text(guide, R.id.txtNewTime), text(guide, R.id.txtTime));
		return minutes(text(guide, R.id.txtNewTime));
	}

	private static void assertNavi(Intent navi, double lat, double lng, int guideType) {
		assertEquals(SimpleNaviActivity.class.getName(), navi.getComponent().getClassName());
		// The 1e-9 tolerance only allows for double rounding.
		assertEquals(lat, navi.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(lng, navi.getDoubleExtra("lng", 0), 1e-9);
		assertEquals(guideType, navi.getIntExtra("guideType", 0));
	}

	private static JSONObject shop(int index) throws Exception {
		// Coordinates 0,0 give a fixed order, so an index picks the same merchant across tests.
		return post("Merchants", "lon", "0", "lat", "0").getJSONArray("memberinfo").getJSONObject(index);
	}

	private static float straight(double lat1, double lon1, double lat2, double lon2) {
		float[] d = new float[1];
		// distanceBetween writes the distance in meters into d[0].
		Location.distanceBetween(lat1, lon1, lat2, lon2, d);
		return d[0];
	}

	private static int minutes(String time) {
		// Runs of non-digits become spaces: "1小时20分钟" becomes "1 20", giving 1 * 60 + 20 = 80; a
		// single number is taken as minutes.
		String[] n = time.replaceAll("\\D+", " ").trim().split(" ");
		return n.length == 1 ? Integer.parseInt(n[0]) : Integer.parseInt(n[0]) * 60 + Integer.parseInt(n[1]);
	}

	// Records the bus mode, then runs the real constructor so the query still works for the route
	// search.
	@Implements(BusRouteQuery.class)
	public static class BusQuery {
		@RealObject BusRouteQuery real;

		@Implementation
		protected void __constructor__(FromAndTo ft, int mode, String city, int night) {
			queries.add("bus" + mode);
			Shadow.invokeConstructor(BusRouteQuery.class, real, from(FromAndTo.class, ft), from(int.class, mode), from(String.class, city), from(int.class, night));
		}
	}

	// Records the drive mode, then runs the real constructor with all five arguments in the same
	// order.
	@Implements(DriveRouteQuery.class)
	public static class DriveQuery {
		@RealObject DriveRouteQuery real;

		@Implementation
		protected void __constructor__(FromAndTo ft, int mode, List<?> points, List<?> avoid, String road) {
			queries.add("drive" + mode);
			Shadow.invokeConstructor(DriveRouteQuery.class, real, from(FromAndTo.class, ft), from(int.class, mode), from(List.class, points), from(List.class, avoid), from(String.class, road));
		}
	}

}
