package com.mitatro.soudian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.mitatro.soudian.util.ParseUtil;
import com.mitatro.soudian.util.StaticClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.AppServer;

/** Shared set-up: a fresh server stand-in per test class, users made through the server, waits. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = InjectedKeys.class)
public abstract class AppTestBase {
	static final String BASE = "http://127.0.0.1:8765/";
	/** Shop 1 of the seed data and a place next to it. */
	static final double NEAR_LAT = 22.5406, NEAR_LON = 113.9346;
	private static AppServer server;
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetApp() {
		StaticClass.isLogin = false;
		StaticClass.hashMapUserInfo = new HashMap<String, String>();
		StaticClass.hashMapStoreInfo = new HashMap<String, String>();
	}

	/** The process ends after each test: the next application's crash handler must not chain to this one. */
	@After
	public void dropCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** POSTs form fields (key, value, ...) to the server and answers the JSON. */
	static JSONObject post(String endpoint, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new JSONObject(buf.toString("UTF-8"));
	}

	static String newPhone() {
		return "139" + String.format("%08d", phones.incrementAndGet() % 100000000);
	}

	/** Registers a user through the server (password "123456") and answers the phone number. */
	static String newUser() throws Exception {
		String phone = newPhone();
		String code = post("regUserOne", "telnumber", phone).getString("memberinfo");
		post("regUserSecond", "telnumber", phone, "code", code, "username", "用户" + phone.substring(7), "password", "123456");
		return phone;
	}

	/** Logs the user in as the app does after a successful login answer. */
	static HashMap<String, String> loginAs(String phone) throws Exception {
		StaticClass.hashMapUserInfo = ParseUtil.parseLoginRunnable(post("login", "telnumber", phone, "password", "123456").toString());
		StaticClass.isLogin = true;
		return StaticClass.hashMapUserInfo;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the main looper's clock run on by ms. */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Gives the device a location fix (network and GPS), 6 s after the last so none is dropped. */
	static void simulateFix(double lat, double lon) {
		advance(6000);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(location);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps my-location with the camera on the fix: no zoom step runs off the main thread, then the zoom rises by more than `by`. */
	static void zoomsOnMainThread(AMap map, View button, float by) throws Exception {
		float zoom = map.getCameraPosition().zoom;
		button.performClick();
		Thread.sleep(1000);
		assertEquals("the map zooms on the main thread", zoom, map.getCameraPosition().zoom, 0);
		waitFor(() -> map.getCameraPosition().zoom > zoom + by);
	}

	/** One field of the user's login answer on the server. */
	static String info(String phone, String key) throws Exception {
		return post("login", "telnumber", phone, "password", "123456").getJSONArray("memberinfo").getJSONObject(0).getString(key);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into fields given as (id, text, ...). */
	static void type(Activity a, Object... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
	}

	/** Clicks and answers the toast that follows. */
	static String clickToast(View v) throws Exception {
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next screen the activity starts; it must be the expected one. */
	static Intent started(Activity a, Class<?> expected) throws Exception {
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = nextStarted(a)) != null);
		assertEquals(expected.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every visible text on the screen, in layout order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
