/*
 * Drives the welcome and main screens under Robolectric against the local server from the base
 * class, checking launch timing, map markers and camera, drawer contents, the no-network dialog,
 * the back-press hint, which shop the charge button opens, marker info windows, the nearby list,
 * swipe-back and the crash report. Most tests start from mainWithShops, which waits until the map
 * holds five markers, and give the device a position with simulateFix before acting, because the
 * charge and nearby flows depend on the latest fix. A screen change is checked with started, which
 * waits for the next started intent and asserts its target class; a test that goes on in that
 * screen builds it separately from the returned intent.
 */
package com.mitatro.soudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainScreenTest extends AppTestBase {
	/**
	 * Latitude and longitude of shops 4 and 5; both latitudes are among the five marker positions
	 * checked below, and both points serve as device positions in the charge-rule test.
	 */
	static final double[] SHOP4 = { 22.524058, 113.944207 }, SHOP5 = { 22.520218, 113.928743 };

	/**
	 * Looks the map up again on each call, so it also answers for the map after a pause and
	 * resume.
	 */
	private static AMap map(Activity main) {
		return ((MapView) main.findViewById(R.id.map)).getMap();
	}

	/**
	 * Sets the main screen fully up, then idles the looper (10 s at most) until exactly five
	 * markers are on the map, that is until the server's shop list has been loaded and drawn.
	 */
	private static Activity mainWithShops() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> map(main).getMapScreenMarkers().size() == 5);
		return main;
	}

	/**
	 * Draws the window's decor view 40 times with 20 ms of looper time before each draw, 800 ms in
	 * all, onto a bitmap of the window's size, so a frame-driven animation such as the drawer
	 * sliding open can run to its end before its state is asserted.
	 */
	private static void drawFrames(Activity a) {
		View decor = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			advance(20);
			decor.draw(canvas);
		}
	}

	/**
	 * The fix is given before the tap so that the screen chosen depends on this position; the
	 * started intent is returned so its extras can be checked.
	 */
	private static Intent charge(Activity main, double[] at, Class<?> expected) throws Exception {
		simulateFix(at[0], at[1]);
		main.findViewById(R.id.linWandCharge).performClick();
		return started(main, expected);
	}

	/** Job 1: version shown, "no update" moves on after 2 s, direct entry shows at 4 s and starts the main screen once, even tapped twice. */
	@Test
	public void launchShowsVersionThenMain() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(texts(welcome.getWindow().getDecorView()).contains("版本号:1.0.0"));
		// At 1.9 s nothing has started; 200 ms more passes the 2 s mark, at which the no-update
		// path starts the main screen.
		advance(1900);
		assertNull(nextStarted(welcome));
		advance(200);
		started(welcome, MainActivity.class);
		View direct = welcome.findViewById(R.id.txtDirectIn);
		assertEquals(View.GONE, direct.getVisibility());
		// The direct-entry view was hidden at 2.1 s; 2 s more reaches the 4 s mark at which it
		// must be shown.
		advance(2000);
		assertEquals(View.VISIBLE, direct.getVisibility());
		direct.performClick();
		direct.performClick();
		advance(100);
		started(welcome, MainActivity.class);
		// The two taps must give one start only: after the one intent is taken, none is left.
		assertNull(nextStarted(welcome));
	}

	/** Job 2 (my-location button too): markers from the server, drawer after auto-login, no-network dialog, first back press. */
	@Test
	public void mainMapDrawerNetworkAndBack() throws Exception {
		// An activation code is redeemed and the credentials are saved to shared preferences, so
		// the main screen logs in by itself and its drawer later shows the name and amounts; the
		// 50.00 asserted below matches the 50 that the JH050A code adds in MoneyTest's job 19.
		String phone = newUser();
		post("invitation", "telnumber", phone, "invitation_code", "JH050A");
		SharedPreferencesUtil.saveSharePerence(app(), "telnumber", phone);
		SharedPreferencesUtil.saveSharePerence(app(), "password", "123456");
		Activity main = mainWithShops();
		// Latitudes are gathered and checked with containsAll, so the check does not depend on
		// marker order.
		List<Double> lats = new ArrayList<Double>();
		for (Marker m : map(main).getMapScreenMarkers()) {
			lats.add(m.getPosition().latitude);
		}
		assertTrue(lats.containsAll(Arrays.asList(22.540503, 22.517104, 22.542935, SHOP4[0], SHOP5[0])));
		simulateFix(NEAR_LAT, NEAR_LON);
		// The camera is moved away first, so the next assertion proves the tap brought it back to
		// the fix and not that it was there already.
		map(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.5, 113.9)));
		main.findViewById(R.id.imgMyLocation).performClick();
		assertEquals(NEAR_LAT, map(main).getCameraPosition().target.latitude, 1e-9);
		// A second tap: the zoom must be unchanged after 1 s without idling the looper, then must
		// rise by more than 1.8 once the looper runs.
		zoomsOnMainThread(map(main), main.findViewById(R.id.imgMyLocation), 1.8f);
		main.findViewById(R.id.linPerson).performClick();
		main.findViewById(R.id.linExpand).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.linPerson).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linExpand).getVisibility());
		String name = "用户" + phone.substring(7);
		// The auto-login answer fills the name; the expected text takes the last four of the
		// phone's eleven digits, as newUser does when registering.
		waitFor(() -> name.equals(((TextView) main.findViewById(R.id.txtName)).getText().toString()));
		main.findViewById(R.id.imgMenuLeft).performClick();
		// Without these drawn frames the drawer would not have finished opening when isDrawerOpen
		// is asserted.
		drawFrames(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList(name, "50.00", "0.00")));
		// The third row of the side menu must show exactly its label and a count of one, and no
		// other visible text.
		assertEquals(Arrays.asList("我的消息", "1"), texts(((ListView) main.findViewById(R.id.listMenu)).getChildAt(2)));

		// With the default network state the broadcast shows no dialog; only after mobile and
		// Wi-Fi info are both cleared does the next broadcast bring up the warning dialog.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		advance(100);
		assertNull(ShadowDialog.getLatestDialog());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		advance(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("网络出现问题，可能影响正常操作!"));
		dialog.dismiss();

		// A single back press shows the press-again hint and leaves the screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		advance(2500);
	}

	/** Job 3: charge without login opens login, which returns to the main screen; then the nearest shop opens. */
	@Test
	public void chargeLogsInThenOpensNearestShop() throws Exception {
		String phone = newUser();
		Activity main = mainWithShops();
		// With nobody logged in the charge tap opens the login screen, which carries the main
		// screen's class name as the screen to go to after login.
		Intent toLogin = charge(main, new double[] { NEAR_LAT, NEAR_LON }, LoginActivity.class);
		assertEquals(MainActivity.class.getName(), toLogin.getStringExtra("IfOkJump"));
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.editName)).setText(phone);
		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		started(login, MainActivity.class);
		// The second charge runs on the first main screen, which now treats the user as logged in
		// and opens the nearest shop, shop 1.
		Intent shop = charge(main, new double[] { NEAR_LAT, NEAR_LON }, StoreInfoActivity.class);
		assertEquals("科技园咖啡店", shop.getStringExtra("username"));
		assertEquals("6", shop.getStringExtra("return_power_count"));
		assertEquals("13800000001", shop.getStringExtra("owner_telnumber"));
		// The position extras are strings; NEAR_LAT plus the empty string gives the same
		// Double.toString form, 22.5406.
		assertEquals(NEAR_LAT + "", shop.getStringExtra("myLat"));
		assertEquals("22.540503", shop.getStringExtra("lat"));
	}

	/** Job 4: a marker's info window shows its shop, after a reload too; a click opens that shop's page. */
	@Test
	public void markerInfoWindowOpensShop() throws Exception {
		// The controller is kept to drive pause and resume; the first marker object is kept to
		// prove the reload put new markers on the map while the count stays at five.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = c.get();
		waitFor(() -> map(main).getMapScreenMarkers().size() == 5);
		Marker old = map(main).getMapScreenMarkers().get(0);
		c.pause().resume();
		waitFor(() -> !map(main).getMapScreenMarkers().contains(old));
		assertEquals(5, map(main).getMapScreenMarkers().size());
		simulateFix(NEAR_LAT, NEAR_LON);
		for (Marker m : map(main).getMapScreenMarkers()) {
			// Exact comparison works because the marker's latitude is the seed value 22.542935 of
			// shop 3.
			if (m.getPosition().latitude == 22.542935) {
				m.showInfoWindow();
			}
		}
		ViewGroup mapView = (ViewGroup) main.findViewById(R.id.map);
		// The info window is taken as the map view's last child, where the shown window is added.
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		assertTrue(texts(window).contains("深大北门便利店"));
		window.performClick();
		Intent shop = started(main, StoreInfoActivity.class);
		assertEquals("深大北门便利店", shop.getStringExtra("username"));
		assertEquals("113.943261", shop.getStringExtra("lon"));
		assertEquals("13800000003", shop.getStringExtra("owner_telnumber"));
		assertEquals(NEAR_LON + "", shop.getStringExtra("myLon"));
	}

	/** Job 5: nearby list sorted by distance, tap opens the shop, swipe right returns to the map. */
	@Test
	public void nearbyShopsSortedTapAndSwipe() throws Exception {
		Activity main = mainWithShops();
		simulateFix(NEAR_LAT, NEAR_LON);
		main.findViewById(R.id.imgMenuRight).performClick();
		Intent toStores = started(main, StoresActivity.class);
		assertEquals(NEAR_LAT + "", toStores.getStringExtra("lat"));
		Activity stores = Robolectric.buildActivity(StoresActivity.class, toStores).setup().get();
		ListView list = (ListView) stores.findViewById(R.id.listStores);
		waitFor(() -> list.getAdapter().getCount() == 5);
		advance(200);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("username") + "");
		}
		// Order expected from NEAR_LAT, NEAR_LON, with shop 1 first as the nearest.
		assertEquals(Arrays.asList("科技园咖啡店", "深大北门便利店", "后海地铁站奶茶店", "南山书城", "海岸城书吧"), names);
		assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("科技园咖啡店", "可借:6")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent shop = started(stores, StoreInfoActivity.class);
		assertEquals("科技园咖啡店", shop.getStringExtra("username"));
		assertEquals(NEAR_LAT + "", shop.getStringExtra("myLat"));
		long t = SystemClock.uptimeMillis();
		// Each row is action, time after the down event in ms, and x; y stays at 40. The finger
		// moves right from x 100 to 320 within 50 ms, which the stores screen takes as a swipe
		// back to the map.
		float[][] moves = { { MotionEvent.ACTION_DOWN, 0, 100 }, { MotionEvent.ACTION_MOVE, 20, 200 },
				{ MotionEvent.ACTION_MOVE, 40, 300 }, { MotionEvent.ACTION_UP, 50, 320 } };
		for (float[] m : moves) {
			stores.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) m[1], (int) m[0], m[2], 40, 0));
		}
		started(stores, MainActivity.class);
	}

	/** Job 29: BaseApplication installs AbnormalHandler; an uncaught exception leaves a report file. */
	@Test
	public void crashWritesReport() throws Exception {
		// The application set up by Robolectric has installed the handler already; the base class
		// clears it after each test.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AbnormalHandler);
		Thread crasher = new Thread(() -> {
			throw new IllegalStateException("boom-29");
		}, "crasher-29");
		crasher.start();
		// join returns only after the handler has run on the crashing thread, so the file check
		// below sees its output.
		crasher.join();
		File[] files = app().getFilesDir().listFiles((dir, n) -> n.startsWith("crash-") && n.endsWith(".log"));
		assertNotNull(files);
		assertEquals(1, files.length);
		String report = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(report.contains("crasher-29") && report.contains("IllegalStateException: boom-29"));
	}

	/** Rule getTopPosition: nearest shop with a positive count for the user's state; no state → nothing opens. */
	@Test
	public void chargePicksNearestShopWithCount() throws Exception {
		String phone = newUser();
		post("invitation", "telnumber", phone, "invitation_code", "JH100A");
		// Scanning shop 3's code with the activated user returns retcode 0 and sets the user's
		// state to 1.
		assertEquals("0", post("Scan", "id", loginAs(phone).get("id"), "content", "SHOP-0003-P9D4").getString("retcode"));
		assertEquals("1", loginAs(phone).get("message_state"));
		Activity main = mainWithShops();
		// State 1 at shop 5's point opens shop 5 itself.
		assertEquals("海岸城书吧", charge(main, SHOP5, StoreInfoActivity.class).getStringExtra("username"));
		// The shared user info is replaced by a new user in state 0, which the main screen reads
		// at its next charge tap.
		assertEquals("0", loginAs(newUser()).get("message_state"));
		// In state 0, standing at shop 4 opens another shop and standing at shop 5 opens yet
		// another, so with that state both of those nearest shops are passed over.
		assertEquals("海岸城书吧", charge(main, SHOP4, StoreInfoActivity.class).getStringExtra("username"));
		assertEquals("南山书城", charge(main, SHOP5, StoreInfoActivity.class).getStringExtra("username"));
		// Only the local map loses the state; with no state, 100 ms after the tap no screen has
		// started.
		StaticClass.hashMapUserInfo.remove("message_state");
		main.findViewById(R.id.linWandCharge).performClick();
		advance(100);
		assertNull(nextStarted(main));
	}
}
