/*
 * Exercises MainActivity's weather screen against the test server and the location fixes given
 * through AppTestCase. A fix is geocoded, its weather fetched, shown and saved to FragmentKNWPref.
 * A granted permission, a search through PlacesSearch and a pull to refresh each start a fetch.
 * Failures keep the weather already shown or saved and raise an alert dialog. With location off,
 * the app offers the location settings and fetches once the user comes back.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaza.AppTestCase;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.materialtests.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The weather jobs: where I am, search, pull to refresh, no network and location off.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends AppTestCase {

	@Test
	public void fixIsGeocodedAndItsWeatherShownAndSaved() throws Exception {
		MainActivity main = showParis().get();
		assertTrue(main.findViewById(R.id.txtPlace).isShown() && main.findViewById(R.id.txtTemparature).isShown());
		// The date line uses the default locale's day and month names, so the expectation is
		// today's date formatted with the same pattern rather than a fixed string.
		assertEquals(new SimpleDateFormat("EEE, dd MMMM yyyy").format(new Date()), text(main, R.id.txtDate));
		assertEquals("Last updated just now", text(main, R.id.txtTime));
		assertEquals("14\u00B0C", text(main, R.id.txtTemparature));
		assertEquals("Partly Cloudy", text(main, R.id.txtWeatherType));
		assertEquals("Humidity 72%", text(main, R.id.txtHumidity));
		assertEquals("Wind 15 km/h W", text(main, R.id.txtWind));
		// Sunrise and sunset depend on the sun service's times in the local zone, so only their
		// HH:MM shape is checked.
		assertTrue(text(main, R.id.txtSunrise).matches("Sunrise \\d\\d:\\d\\d"));
		assertTrue(text(main, R.id.txtSunset).matches("Sunset \\d\\d:\\d\\d"));
		assertNotNull(((ImageView) main.findViewById(R.id.imgWeatherImage)).getDrawable());
		LinearLayout days = (LinearLayout) main.findViewById(R.id.galleryDocs);
		// Five forecast rows are expected; row 1 must carry the 16 degree maximum, and the last
		// row, row 4, must still get an icon.
		assertEquals(5, days.getChildCount());
		assertEquals("16\u00B0C", ((TextView) days.getChildAt(1).findViewById(R.id.txtMaxTemperature)).getText().toString());
		assertNotNull(((ImageView) days.getChildAt(4).findViewById(R.id.imgWeather)).getDrawable());

		// The fetch is saved as strings: the place, the temperature with its unit, the weather
		// image code as a number string, and per-day values without a unit, as Day3MinTemp "8"
		// shows.
		SharedPreferences saved = app.getSharedPreferences("FragmentKNWPref", 0);
		assertEquals("Paris, France", saved.getString("PlaceName", ""));
		assertEquals("14\u00B0C", saved.getString("Temparature", ""));
		assertEquals("30", saved.getString("WeatherImage", ""));
		assertEquals("8", saved.getString("Day3MinTemp", ""));
	}

	@Test
	public void grantingLocationFetchesTheWeatherOfTheNextFix() throws Exception {
		String[] location = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
		// Denying both permissions first means the launch cannot ask for a fix. The permissions
		// are granted in the shadow before the result callback, so a check made during the
		// callback sees them granted.
		shadowOf(app).denyPermissions(location);
		final MainActivity main = launch().get();
		shadowOf(app).grantPermissions(location);
		main.onRequestPermissionsResult(1, location, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// One second of looper time lets the work posted by the callback, such as a location
		// request, run before the fix is given.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		giveFix(48.86, 2.34);
		waitFor(() -> text(main, R.id.txtPlace).equals("Paris, France"));
	}

	private void search(MainActivity main, String place) {
		shadowOf(main).clickMenuItem(R.id.action_search);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The search screen is built from the intent MainActivity started for a result. Its result
		// is fed back by hand through receiveResult, because Robolectric does not pass results
		// between activities on its own.
		PlacesSearch search = Robolectric.buildActivity(PlacesSearch.class, request).setup().get();
		((EditText) search.findViewById(R.id.edtPlace)).setText(place);
		search.findViewById(R.id.btnSearch).performClick();
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	@Test
	public void searchedPlaceIsShownAndAnUnknownOneKeepsTheSavedWeather() throws Exception {
		final MainActivity main = launch().get();
		search(main, "madrid");
		waitFor(() -> text(main, R.id.txtPlace).equals("Madrid, Spain") && text(main, R.id.txtTemparature).equals("19\u00B0C"));

		// Atlantis is unknown to the test server. The dialog must name the place as typed, and the
		// Madrid place and its Sunny type stay on screen.
		search(main, "Atlantis");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Weather of Atlantis is not found.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Madrid, Spain", text(main, R.id.txtPlace));
		assertEquals("Sunny", text(main, R.id.txtWeatherType));
	}

	@Test
	public void aFailingSunServiceStopsTheSpinnerAndSaysSo() throws Exception {
		final MainActivity main = showParis().get();
		final Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
		// A server started and at once stopped leaves a URL where nothing listens, so the second
		// case meets a refused connection instead of an HTTP error.
		StandInServer down = StandInServer.start(0);
		down.stop();
		// A sun service that answers 404, then one that does not answer.
		String[] suns = { server.url() + "none?", down.url() };
		String[] places = { "madrid", "london" };
		for (int i = 0; i < suns.length; i++) {
			// SunURLPrefix is a static field read by the next fetch, so setting it here switches
			// the sun service for the search that follows.
			ConstantCodes.SunURLPrefix = suns[i];
			final String message = "Weather of " + places[i] + " is not found.";
			search(main, places[i]);
			// The wait matches the message text, not just any dialog, because the first search's
			// dialog is still the latest one when the second search starts. A hidden refresh item
			// is how the stopped spinner shows.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())
					&& !toolbar.getMenu().findItem(R.id.action_refresh).isVisible());
		}
	}

	@Test
	public void pullToRefreshFetchesAgain() throws Exception {
		MainActivity main = showParis().get();
		final SharedPreferences times = app.getSharedPreferences("LastUpdatedTimePref", 0);
		final String before = times.getString("Time", "");
		final int fetches = server.requests().size();
		// The pause gives the clock time to move, so the time saved by the refresh can differ from
		// the one saved before.
		Thread.sleep(5);

		FragmentWeather weather = (FragmentWeather) main.getSupportFragmentManager().findFragmentByTag("Weather");
		weather.onRefresh();
		waitFor(() -> !times.getString("Time", "").equals(before));
		// Only requests made after the refresh are searched, so the data.aspx request must come
		// from this refresh and not from the first fetch.
		assertTrue(server.requests().subList(fetches, server.requests().size()).toString().contains("data.aspx"));
		assertEquals("Last updated just now", text(main, R.id.txtTime));
	}

	@Test
	public void offlineRefreshShowsTheSavedWeatherAndTheNoInternetDialog() throws Exception {
		MainActivity main = showParis().get();
		goOffline();
		((FragmentWeather) main.getSupportFragmentManager().findFragmentByTag("Weather")).onRefresh();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.NoInternet), shadowOf(dialog).getMessage().toString());
		assertEquals("Paris, France", text(main, R.id.txtPlace));
		assertEquals("14\u00B0C", text(main, R.id.txtTemparature));
	}

	@Test
	public void locationOffOffersTheSettingsAndComingBackFetches() throws Exception {
		setLocationOn(false);
		ActivityController<MainActivity> controller = launch();
		final MainActivity main = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.NetworkMessage), shadowOf(dialog).getMessage().toString());

		// The button's handling is posted to the main looper, and idling runs it so the settings
		// activity is recorded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// The activity is paused and stopped as if the settings screen covered it. Location is
		// switched on and the fix given before the restart, so the resume path finds both and
		// fetches London.
		controller.pause().stop();
		setLocationOn(true);
		giveFix(51.5, -0.12);
		controller.restart().start().resume();
		waitFor(() -> text(main, R.id.txtPlace).equals("London, United Kingdom"));
	}
}
