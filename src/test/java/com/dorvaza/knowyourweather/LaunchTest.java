/*
 * Steps through a launch by hand instead of using launch(): builds SplashScreen, checks the
 * rate-prompt launch count is 1, advances the main looper past the splash delay, then starts
 * MainActivity from the exact intent SplashScreen sent and checks the toolbar title, search item,
 * navigation icon and the Weather fragment.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorvaza.AppTestCase;
import com.dorvaza.materialtests.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher icon starts SplashScreen, which counts the launch and opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestCase {

	@Test
	public void launchIsCountedThenMainActivityShowsToolbarAndWeather() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The count is written during onCreate, before the delayed start runs.
		assertEquals(1, app.getSharedPreferences("RateThisApp_KYW", 0).getInt("app_launch_times_KYW", 0));

		// Two seconds passes the 1500 ms splash delay, so the posted runnable has started
		// MainActivity and finished the splash.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs work posted during setup before the views are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
		assertEquals("Know Your Weather", ((TextView) main.getSupportActionBar().getCustomView()).getText().toString());
		assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
		assertNotNull(toolbar.getNavigationIcon());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Weather") instanceof FragmentWeather);
	}
}
