package com.dorvaza.application;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dorvaza.constants.NetworkUtil;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.pojo.WeatherInfo;

/**
 * Application class: the state the screens share (the place shown, the degree type, the last
 * weather fetched), the push registration id and small helpers for network and pictures.
 */
public class MyApplication extends Application {

	public static String LocationName = "";
	public static String CurrentFragment;
	public static String degretype = "C";
	public static String reg_id;

	private static MyApplication mInstance;
	private static boolean activityVisible;
	private WeatherInfo weatherInfo = new WeatherInfo();

	/**
	 * Picture names for the weather service's sky codes 0 to 47, by index.
	 */
	private static final String[] WEATHER_IMAGES = {
			"thunderstorm", "thunderstorm", "thunderstorm", "thunderstorm", "thunderstorm", // 0-4
			"snow", "snow", "snow", "rain", "rain", "rain", "rain", "rain", // 5-12
			"snow", "snow", "snow", "snow", "snow", "snow", // 13-18
			"fog", "fog", "fog", "fog", "cloudy", "cloudy", "cloudy", // 19-25
			"cloudy", "cloudy", "cloudy", "partly_cloudy", "partly_cloudy", // 26-30
			"sunny", "sunny", "sunny", "sunny", "rain", "sunny", // 31-36
			"thunderstorm", "thunderstorm", "thunderstorm", "rain", // 37-40
			"snow", "snow", "snow", "partly_cloudy", "thunderstorm", "snow", "thunderstorm" }; // 41-47

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	/**
	 * Records a user action. No analytics service is named, so the event is logged.
	 */
	public void trackEvent(String category, String action, String label) {
		Log.i("Analytics", category + " / " + action + " / " + label);
	}

	public WeatherInfo getWeatherInfo() {
		return weatherInfo;
	}

	public void setWeatherInfo(WeatherInfo weatherInfo) {
		this.weatherInfo = weatherInfo;
	}

	/**
	 * The stored push registration id, "" when none is stored.
	 */
	public String getRegId() {
		return getSharedPreferences("RegistrationPref", MODE_PRIVATE).getString("reg_id", "");
	}

	public void setRegId(String regId) {
		getSharedPreferences("RegistrationPref", MODE_PRIVATE).edit().putString("reg_id", regId).commit();
	}

	public boolean checkNetworkRechability() {
		return NetworkUtil.getConnectivityStatusString(this);
	}

	public void showNetworkDialog(String msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.msg_alert);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Name of the drawable for a sky code; codes outside 0 to 47 get "cloudy".
	 */
	public String GetImageNameFromWeatherCode(int code) {
		if (code < 0 || code >= WEATHER_IMAGES.length) {
			return "cloudy";
		}
		return WEATHER_IMAGES[code];
	}
}
