package com.dorvaza.constants;

import android.content.Context;
import android.support.v7.app.ActionBarDrawerToggle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dorvaza.application.MyApplication;
import com.dorvaza.materialtests.MainActivity;

/**
 * Values and state the screens, the drawer and the widget share.
 */
public class ConstantCodes {

	/** True on the weather screen, where back exits; false elsewhere, where back returns to it. */
	public static boolean isBackPressed = false;
	public static String current_class = "";
	public static boolean isFromLocationSettings = false;
	public static GoogleApiClient mLocationClient;
	public static ActionBarDrawerToggle mActionBarDrawerToggle;
	public static String degreeSymbol = "\u00B0";

	/** The app's own server. */
	public static String URLPrefix = "http://www.apps.example/knowyourweather/api/";
	/** The weather, sunrise/sunset and reverse geocoding services. */
	public static String WeatherURLPrefix = "http://weather.service.msn.com/";
	public static String SunURLPrefix = "http://api.geonames.org/";
	public static String GeocodeURLPrefix = "https://maps.googleapis.com/maps/api/geocode/";

	public static boolean isLocationEnabled(Context context) {
		return MainActivity.isLocationEnabled(context);
	}

	public static void showNetworkDialog(String msg, Context context) {
		((MyApplication) context.getApplicationContext()).showNetworkDialog(msg, context);
	}
}
