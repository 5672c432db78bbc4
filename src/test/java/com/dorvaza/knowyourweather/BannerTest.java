/*
 * Drives the weather screen's banner rotation by hand: once the first banner appears, the test
 * cancels FragmentWeather's timer and runs its task directly, so each step happens on demand
 * instead of on a timer. It checks that the three banners cycle 1, 2, 3 and back to 1, that a tap
 * opens the link of whichever one is shown, and that destroying the activity clears the timer.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvaza.AppTestCase;
import com.dorvaza.materialtests.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The house banners in the ad slot.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AppTestCase {

	private static int banner(View slot) {
		// Identifies the banner by the drawable resource the slot's background was created from.
		return shadowOf(slot.getBackground()).getCreatedFromResId();
	}

	private static String linkOf(MainActivity main, View slot) {
		slot.performClick();
		// Taps the slot and reads the data URI of the activity that tap started, which is the
		// banner's link.
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@Test
	public void withNoAdTheBannersRotateAndATapOpensTheLinkOfTheOneShown() throws Exception {
		ActivityController<MainActivity> controller = launch();
		final MainActivity main = controller.get();
		final View slot = main.findViewById(R.id.MyAdView);
		final FragmentWeather weather = (FragmentWeather) main.getSupportFragmentManager().findFragmentByTag("Weather");
		assertNotNull(weather.mTimer);
		waitFor(() -> slot.getBackground() != null);
		assertEquals(R.drawable.admob_1, banner(slot));
		assertEquals("http://www.apps.example/cityguide", linkOf(main, slot));

		weather.mTimer.cancel();
		weather.myTask.run();
		waitFor(() -> banner(slot) == R.drawable.admob_2);
		assertEquals("http://www.apps.example/mynino", linkOf(main, slot));
		weather.myTask.run();
		waitFor(() -> banner(slot) == R.drawable.admob_3);
		assertEquals("http://www.apps.example/", linkOf(main, slot));
		weather.myTask.run();
		waitFor(() -> banner(slot) == R.drawable.admob_1);

		controller.pause().stop().destroy();
		assertNull(weather.mTimer);
	}
}
