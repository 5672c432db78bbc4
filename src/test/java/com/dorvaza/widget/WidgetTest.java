/*
 * Tests WidgetProvider and MyWidgetIntentReceiver through Robolectric's widget manager, inflating
 * each widget's RemoteViews into a View to read its texts and visibilities. Weather saved in
 * FragmentKNWPref fills the widget; with nothing saved, it shows a message that depends on whether
 * location is on. The refresh button fetches from the test server and falls back to the saved
 * weather when offline. When only the sun service fails, it still shows and saves the fetched
 * weather. A fetch, whether from the widget or the app, rewrites the placed widget and the saved
 * values.
 */
package com.dorvaza.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorvaza.AppTestCase;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.knowyourweather.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: placed with and without saved weather, its refresh button, and
 * the update the app sends after a fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetService.class)
public class WidgetTest extends AppTestCase {

	/** Android's widget service updates every widget of a provider; Robolectric's does not. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetService extends ShadowAppWidgetManager {
		/**
		 * Without this, an update addressed to the provider would reach no placed widget, and
		 * getViewFor would keep returning the old views.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// This passes the update to the overload taking widget ids, which the shadow records
			// for each widget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void saveOslo() {
		// Saves the weather the widget reads. Day 2's temperatures are stored without a unit,
		// which the widget adds from DegreeType, and WeatherImage holds the image code as a
		// string.
		app.getSharedPreferences("FragmentKNWPref", 0).edit().putString("PlaceName", "Oslo, Norway")
				.putString("Temparature", "-5\u00B0C").putString("WeatherType", "Cloudy").putString("WeatherImage", "26")
				.putString("Day2MinTemp", "-9").putString("Day2MaxTemp", "-4").putString("DegreeType", "C")
				.putString("TimewithDate", "Thu, 17 December 2026 07:00 AM").commit();
	}

	@Test
	public void placedWidgetShowsTheSavedWeatherAndATapOpensTheApp() {
		saveOslo();
		int id = widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		View widget = widgets().getViewFor(id);
		assertEquals("Oslo, Norway", text(widget, R.id.place_txt));
		assertEquals("-5\u00B0C", text(widget, R.id.tem_txt));
		assertEquals("Cloudy", text(widget, R.id.weather_mood));
		// The saved -9 and -4 gain their unit from DegreeType C.
		assertEquals("-9\u00B0C", text(widget, R.id.txtMinTemperature));
		assertEquals("-4\u00B0C", text(widget, R.id.txtMaxTemperature));
		assertEquals("Last Updated at: Thu, 17 December 2026 07:00 AM", text(widget, R.id.date_time_txt));
		assertNotNull(((ImageView) widget.findViewById(R.id.weather_img)).getDrawable());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.weasd).getVisibility());

		widget.findViewById(R.id.weasd).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
		// The tap opens SplashScreen with the saved place as lastvisitedcity.
		assertEquals("Oslo, Norway", open.getStringExtra("lastvisitedcity"));

		// The app has since saved another place, and the widget is updated with location off.
		app.getSharedPreferences("FragmentKNWPref", 0).edit().putString("PlaceName", "Madrid, Spain").commit();
		setLocationOn(false);
		// Placing another widget runs an update for the provider, which the shadow spreads to
		// widget id as well, so its tap now carries the newly saved place.
		widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		widgets().getViewFor(id).findViewById(R.id.weasd).performClick();
		assertEquals("Madrid, Spain", shadowOf(app).getNextStartedActivity().getStringExtra("lastvisitedcity"));
	}

	@Test
	public void placedWidgetWithNothingSavedSaysWhatIsMissing() {
		View widget = widgets().getViewFor(widgets().createWidget(WidgetProvider.class, R.layout.simple_widget));
		assertEquals(app.getString(R.string.net_widget_msg), text(widget, R.id.invisible_txt));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.invisible_txt).getVisibility());
		// With nothing saved, the weather block is INVISIBLE rather than GONE, while the message
		// and the refresh button show.
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.weasd).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh_btn).getVisibility());

		setLocationOn(false);
		widget = widgets().getViewFor(widgets().createWidget(WidgetProvider.class, R.layout.simple_widget));
		// With location off, the message switches to the current-location one.
		assertEquals(app.getString(R.string.current_loc_widget_msg), text(widget, R.id.invisible_txt));
	}

	@Test
	public void refreshButtonFetchesAfreshAndSaves() throws Exception {
		saveOslo();
		final int id = widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		shadowOf(Looper.getMainLooper()).idle();
		widgets().getViewFor(id).findViewById(R.id.refresh_btn).performClick();
		// runOneTask runs only the first posted task, catching the widget mid-fetch with the
		// progress bar visible.
		shadowOf(Looper.getMainLooper()).runOneTask();
		View widget = widgets().getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.progressbar).getVisibility());
		// The saved stamp ends in 07:00 AM, so a changed date line marks the end of the fetch.
		waitFor(() -> !text(widgets().getViewFor(id), R.id.date_time_txt).endsWith("07:00 AM"));
		widget = widgets().getViewFor(id);
		SharedPreferences saved = app.getSharedPreferences("FragmentKNWPref", 0);
		assertEquals("Oslo, Norway", text(widget, R.id.place_txt));
		assertEquals("Last Updated at: " + saved.getString("TimewithDate", ""), text(widget, R.id.date_time_txt));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh_btn).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.progressbar).getVisibility());
		// The test server's Oslo answer is -2 degrees with snow and image code 16, and the
		// forecast maximum is also -2.
		assertEquals("-2\u00B0C", text(widget, R.id.tem_txt));
		assertEquals("Snow", text(widget, R.id.weather_mood));
		assertEquals("-2\u00B0C", text(widget, R.id.txtMaxTemperature));
		assertEquals("-2\u00B0C", saved.getString("Temparature", ""));
		assertEquals("16", saved.getString("WeatherImage", ""));
	}

	@Test
	public void refreshShowsAndSavesTheWeatherWhenTheSunServiceFails() throws Exception {
		saveOslo();
		// Sun requests go to a path the test server does not know, so only the weather request
		// succeeds, and its result must still be shown and saved.
		ConstantCodes.SunURLPrefix = server.url() + "none?";
		final int id = widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		shadowOf(Looper.getMainLooper()).idle();
		widgets().getViewFor(id).findViewById(R.id.refresh_btn).performClick();
		waitFor(() -> text(widgets().getViewFor(id), R.id.tem_txt).equals("-2\u00B0C"));
		assertEquals("-2\u00B0C", app.getSharedPreferences("FragmentKNWPref", 0).getString("Temparature", ""));
	}

	@Test
	public void eachUpdateReplacesTheRefreshLoopOfTheUpdateBefore() {
		saveOslo();
		goOffline();
		MyWidgetIntentReceiver first = new MyWidgetIntentReceiver();
		MyWidgetIntentReceiver second = new MyWidgetIntentReceiver();
		// Both receivers get the update action while offline. After idling, the first receiver's
		// timedTask is no longer queued, but the second's still is.
		first.onReceive(app, new Intent(WidgetUtils.WIDGET_UPDATE_ACTION));
		second.onReceive(app, new Intent(WidgetUtils.WIDGET_UPDATE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.handler.hasCallbacks(first.timedTask));
		assertTrue(second.handler.hasCallbacks(second.timedTask));
	}

	@Test
	public void refreshButtonOfflineFallsBackToTheSavedWeather() throws Exception {
		saveOslo();
		final int id = widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		goOffline();
		widgets().getViewFor(id).findViewById(R.id.refresh_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the tap, the offline message shows; the saved weather then replaces it, with
		// the message and the progress bar GONE.
		assertEquals(app.getString(R.string.net_widget_msg), text(widgets().getViewFor(id), R.id.invisible_txt));
		waitFor(() -> widgets().getViewFor(id).findViewById(R.id.weasd).getVisibility() == View.VISIBLE);
		View widget = widgets().getViewFor(id);
		assertEquals("-5\u00B0C", text(widget, R.id.tem_txt));
		assertEquals(View.GONE, widget.findViewById(R.id.invisible_txt).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void fetchInTheAppUpdatesThePlacedWidget() throws Exception {
		final int id = widgets().createWidget(WidgetProvider.class, R.layout.simple_widget);
		// A fetch in the app must push its result to widgets already placed, and the shadow's
		// provider-wide update makes that visible through getViewFor.
		showParis();
		waitFor(() -> text(widgets().getViewFor(id), R.id.place_txt).equals("Paris, France"));
		assertEquals("14\u00B0C", text(widgets().getViewFor(id), R.id.tem_txt));
	}
}
