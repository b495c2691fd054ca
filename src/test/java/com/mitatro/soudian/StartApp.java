package com.mitatro.soudian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: launches WelcomeActivity and prints the screen it reaches. */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== " + welcome.getClass().getSimpleName() + ": " + texts(welcome.getWindow().getDecorView()));
		advance(5000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		simulateFix(NEAR_LAT, NEAR_LON);
		Thread.sleep(1000);
		advance(1000);
		System.out.println("== " + main.getClass().getSimpleName() + ": " + texts(main.getWindow().getDecorView()));
		// The drawer (imgMenuLeft opens it) slides in only when drawn: print what it holds.
		ViewGroup drawer = (ViewGroup) ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
		for (int i = 0; i < drawer.getChildCount(); i++) {
			System.out.println("== drawer: " + texts(drawer.getChildAt(i)));
		}
	}
}
