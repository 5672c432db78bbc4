/*
 * Counts launches through launch() and reads the rate prompt from ShadowAlertDialog. The tests
 * seed and check the RateThisApp_KYW preferences to steer the launch count, the interval and the
 * install date. Each launchAndFindPrompt resets the dialog record first, so a null result means
 * that very launch showed no prompt.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dorvaza.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rate prompt: after five launches or seven days; Rate opens the store and never asks
 * again; Later starts the count anew with the other interval.
 */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest extends AppTestCase {

	private AlertDialog launchAndFindPrompt() {
		ShadowAlertDialog.reset();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			assertEquals(app.getString(R.string.rta_dialog_message), shadowOf(dialog).getMessage().toString());
		}
		return dialog;
	}

	@Test
	public void fifthLaunchPromptsAndRateOpensTheStoreAndNeverAsksAgain() {
		// Launches one to four stay silent, and the fifth reaches the five-launch interval.
		for (int i = 1; i < 5; i++) {
			assertNull(launchAndFindPrompt());
		}
		AlertDialog prompt = launchAndFindPrompt();
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.dorvaza.knowyourweather", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(launchAndFindPrompt());
	}

	@Test
	public void laterStartsTheCountAgainWithTheOtherIntervalAndSevenDaysAlsoPrompt() {
		// Seeding the count at 4 makes the next launch the fifth, so the first launchAndFindPrompt
		// already returns the prompt.
		app.getSharedPreferences("RateThisApp_KYW", 0).edit().putInt("app_launch_times_KYW", 4).commit();
		launchAndFindPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Later from the five-launch interval switches it to 10. Nine more launches then pass
		// silently, the tenth prompts, and Later there switches the interval back to 5.
		assertEquals(10, app.getSharedPreferences("RateThisApp_KYW", 0).getInt("launch_interval_KYW", 0));
		for (int i = 1; i < 10; i++) {
			assertNull(launchAndFindPrompt());
		}
		launchAndFindPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, app.getSharedPreferences("RateThisApp_KYW", 0).getInt("launch_interval_KYW", 0));

		// The install date is set to eight days back, past the seven-day limit, so the next launch
		// prompts even though Later has just reset the count.
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L;
		app.getSharedPreferences("RateThisApp_KYW", 0).edit().putLong("app_install_date_KYW", eightDaysAgo).commit();
		assertNotNull(launchAndFindPrompt());
	}
}
