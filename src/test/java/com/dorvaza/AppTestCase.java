package com.dorvaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.knowyourweather.SplashScreen;
import com.dorvaza.materialtests.MainActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * A phone with network, location on and permitted, whose services are the stand-in server: what
 * the host and the outside world give the app. The app's shared statics start as on a new start.
 */
public abstract class AppTestCase {

	protected Application app;
	protected StandInServer server;

	@Before
	public void startPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandInServer.start(0);
		ConstantCodes.URLPrefix = server.url();
		ConstantCodes.WeatherURLPrefix = server.url();
		ConstantCodes.SunURLPrefix = server.url();
		ConstantCodes.GeocodeURLPrefix = server.url() + "geocode/";
		ConstantCodes.isBackPressed = false;
		ConstantCodes.isFromLocationSettings = false;
		MyApplication.LocationName = "";
		MyApplication.degretype = "C";
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void giveFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	protected void setLocationOn(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
	}

	protected void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Taps the launcher icon: SplashScreen, then the MainActivity it starts. */
	protected ActivityController<MainActivity> launch() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Launches the app with a fix in Paris and waits for its weather. */
	protected ActivityController<MainActivity> showParis() throws Exception {
		giveFix(48.86, 2.34);
		ActivityController<MainActivity> controller = launch();
		final MainActivity main = controller.get();
		waitFor(() -> text(main, R.id.txtPlace).equals("Paris, France") && text(main, R.id.txtSunset).length() > 0);
		return controller;
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The text of a view on screen, "" when the screen has no such view. */
	protected static String text(android.app.Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}
}
