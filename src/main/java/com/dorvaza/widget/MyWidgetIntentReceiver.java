/*
 * Refreshes a home-screen weather widget when an update broadcast arrives, either by fetching
 * fresh weather XML over HTTP or by redrawing values cached in SharedPreferences. onReceive
 * records whether one of the app's activities is running and passes control to a dispatcher that
 * picks one of three AsyncTasks. One task fetches and renders at once, one fetches and renders two
 * seconds later through a second handler, and one only shows a status message before loading the
 * cache two seconds later. The fetch runs the weather request, then a sunrise/sunset request,
 * copies the results into instance fields and the application's shared WeatherInfo, and saves them
 * to preferences for the cache path. Every render pushes this receiver's single RemoteViews
 * through WidgetProvider, and a runnable on the static main-thread handler repeats the fetch until
 * the next update clears that handler.
 */
package com.dorvaza.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.constants.NetworkUtil;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.pojo.WeatherInfo;
import com.dorvaza.pojo.WeekInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance handles one broadcast, but the runnables it posts keep it reachable, so its fields
 * carry results from one scheduled fetch to the next; a fetch that fails leaves the earlier values
 * in place.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {
	public static int clickCount = 0;

	/**
	 * Display strings filled by CallForSunriseSunsetData on the background thread and read by the
	 * render code on the main thread; AsyncTask makes the background writes visible to
	 * onPostExecute, and the all-null checks treat them as "nothing fetched yet".
	 */
	String tem_str, weather_loc_str, weather_type_str,
			formattedDate, min_tem, max_tem, sho_day;
	/**
	 * Weather icon taken from the sky code's drawable; it is one of the seven fields in the
	 * "nothing fetched" checks.
	 */
	Bitmap bitmap;
	/**
	 * Replaced with a new object at the start of each parse and then handed to MyApplication, so
	 * the application's copy is swapped rather than edited.
	 */
	private WeatherInfo weatherInfo = new WeatherInfo();
	private ArrayList<WeekInfo> weekInfoArray = new ArrayList<WeekInfo>();
	WebServicesTask webserv_asy;
	WebServicesTask1 webserv_asy1;
	WebServicesTask2 webserv_asy2;
	/**
	 * Set in onReceive from the running tasks; it picks which branch of the dispatcher runs.
	 */
	boolean is_app = false;
	/**
	 * Captured in onReceive; every task, runnable and preference helper reads it, so onReceive
	 * must run before any of them.
	 */
	Context context;
	/**
	 * Created once per update and shared by all tasks; each push sends the accumulated state, so a
	 * visibility set by an earlier step stays until a later step changes it.
	 */
	RemoteViews remoteViews;
	private WeekInfo dayInfo;

	// Shared by every receiver, so that each update replaces the refresh loop of the one before.
	static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Both handlers bind to the looper of the thread that builds the receiver; handler2 delays the
	 * post-fetch redraw and handler1 delays the cache redraw.
	 */
	final Handler handler2 = new Handler();
	final Handler handler1 = new Handler();

	/**
	 * Repeat interval in milliseconds for timedTask, read from the broadcast's "Time" extra; it
	 * stays 0 when the intent has no extras or no such key.
	 */
	private long value = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			value = extras.getLong("Time");
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// From Lollipop on, every running task is scanned for a base activity whose short string
		// contains the app's package text; the loop stops at the first match, and an empty list
		// leaves is_app false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningTaskInfo> recentTasks = activityManager
					.getRunningTasks(Integer.MAX_VALUE);
			for (int i = 0; i < recentTasks.size(); i++) {
				boolean isAppTask = recentTasks.get(i).baseActivity.toShortString()
						.contains("com.dorvaza.knowyourweather");
				if (isAppTask) {
					is_app = true;
					break;
				} else {
					is_app = false;
				}
			}
		} else {
			// Older releases check only the foreground task, so is_app is true only when its top
			// activity belongs to this package; an empty list leaves the default false.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().equals(context.getPackageName()))
					is_app = true;
				else
					is_app = false;
			}
		}

		// Any other action only records is_app and changes nothing on the widget.
		if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
			updateWidgetPictureAndButtonListener(context);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateWidgetPictureAndButtonListener(Context context) {

		// A fresh RemoteViews per update, so nothing carries over from the views of an earlier
		// receiver.
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.simple_widget);
		// Passing null removes every pending callback and message on the shared handler, not only
		// this instance's timedTask.
		handler.removeCallbacksAndMessages(null);

		System.out.println("is_app=" + is_app);
		if (is_app) {
			// The "SetData" location skips the network and redraws from the cache, but still
			// starts the repeating loop.
			if (MyApplication.LocationName.equalsIgnoreCase("SetData")) {
				webserv_asy1 = new WebServicesTask1();
				webserv_asy1.execute();
				handler.post(timedTask);
			} else if (MyApplication.LocationName != null
					&& MyApplication.LocationName.toString().trim().length() > 0) {
				boolean internet_check = NetworkUtil
						.getConnectivityStatusString(context);
				// With a location name, connectivity decides between a live fetch and the cache
				// redraw; both start the loop.
				if (internet_check) {
					WebService();
					// timedTask's first run calls WebService again, so this branch starts a fetch
					// now and another as soon as the main looper reaches the posted runnable.
					handler.post(timedTask);
				} else {
					webserv_asy1 = new WebServicesTask1();
					webserv_asy1.execute();
					handler.post(timedTask);
				}
			} else {
				// With the app running and no location name, only the cache redraw runs and no
				// loop is started.
				webserv_asy1 = new WebServicesTask1();
				webserv_asy1.execute();
			}
		} else {
			// When the app is not running, only connectivity decides; the location name is not
			// checked here.
			boolean internet_check = NetworkUtil
					.getConnectivityStatusString(context);
			if (internet_check) {
				WebService();
				handler.post(timedTask);
			} else {
				webserv_asy1 = new WebServicesTask1();
				webserv_asy1.execute();
				handler.post(timedTask);
			}
		}
	}

	/**
	 * Returns month name from Month Number
	 * 
	 * @param monthNumber
	 *            0 based index
	 * @return Month Name
	 */
	public static String getMonthShortName(int monthNumber) {

		// Out-of-range numbers skip the formatting and return the empty string; under an English
		// locale 0 gives "Jan" and 12 gives "".
		String monthName = "";

		if (monthNumber >= 0 && monthNumber < 12) {

			try {
				// Today's calendar with only the month changed is formatted, so the month text
				// follows the default locale.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MONTH, monthNumber);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM"); // "MMMM"
																					// for
																					// long
																					// month
																					// name

				simpleDateFormat.setCalendar(calendar);

				monthName = simpleDateFormat.format(calendar.getTime());

			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}
		return monthName;
	}

	/**
	 * Chooses the data path from connectivity and the location setting: online with location
	 * services off runs WebServicesTask2, online with them on runs WebServicesTask, and offline
	 * runs WebServicesTask1, which only shows the cache. Both the dispatcher and each timedTask
	 * run call it.
	 */
	public void WebService() {
		boolean internet_check = NetworkUtil
				.getConnectivityStatusString(context);
		if (internet_check) {
			if (!ConstantCodes.isLocationEnabled(context)) {
				webserv_asy2 = new WebServicesTask2();
				webserv_asy2.execute();
			} else {
				webserv_asy = new WebServicesTask();
				webserv_asy.execute();
			}

		} else {
			webserv_asy1 = new WebServicesTask1();
			webserv_asy1.execute();
		}
	}

	/**
	 * Shows a status message and a spinner, then after an empty background step loads the cached
	 * data two seconds later through handler1.
	 */
	class WebServicesTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			boolean internet_check = NetworkUtil
					.getConnectivityStatusString(context);
			// Both location branches set identical views, so online it shows the current-location
			// message and offline the network message.
			if (internet_check) {
				if (!ConstantCodes.isLocationEnabled(context)) {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.current_loc_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
					remoteViews.setViewVisibility(R.id.progressbar,
							View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.current_loc_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
					remoteViews.setViewVisibility(R.id.progressbar,
							View.VISIBLE);
				}

			} else {
				remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
				remoteViews.setTextViewText(R.id.invisible_txt,
						context.getString(R.string.net_widget_msg));
				remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.linear_date_rfsh,
						View.VISIBLE);
				remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
				remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
			}
			WidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
					remoteViews);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No work here; the task exists to run onPreExecute and then schedule the cache redraw
			// on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The 2000 ms delay keeps the status message and spinner on screen for two seconds
			// before timedTask1 swaps in the cached values.
			handler1.postDelayed(timedTask1, 2000);
		}

	}

	/**
	 * Runs the same network fetch as WebServicesTask but leaves rendering to timedTask2, posted on
	 * handler2 two seconds after the fetch finishes.
	 */
	class WebServicesTask2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			boolean internet_check = NetworkUtil
					.getConnectivityStatusString(context);
			if (internet_check) {

				// With location services on, the online branch changes no views and just pushes
				// the current state.
				if (!ConstantCodes.isLocationEnabled(context)) {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.current_loc_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
					remoteViews.setViewVisibility(R.id.progressbar,
							View.VISIBLE);
				}

			} else {
				remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
				remoteViews.setTextViewText(R.id.invisible_txt,
						context.getString(R.string.net_widget_msg));
				remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.linear_date_rfsh,
						View.VISIBLE);
				remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
				remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
			}
			WidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
					remoteViews);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread and fills the instance fields and the cache as side
			// effects.
			CallWeatherService1(MyApplication.degretype);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			handler2.postDelayed(timedTask2, 2000);
		}

	}

	/**
	 * Fetches weather and renders the instance fields as soon as the background step returns.
	 */
	class WebServicesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			boolean internet_check = NetworkUtil
					.getConnectivityStatusString(context);
			// Whether the content area or the message area shows during the fetch depends on a
			// non-blank application location name; with location services on and no name, neither
			// is changed.
			if (internet_check) {
				if (!ConstantCodes.isLocationEnabled(context)) {
					if (MyApplication.LocationName != null
							&& MyApplication.LocationName.toString().trim()
									.length() > 0) {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.GONE);
						remoteViews.setViewVisibility(R.id.weasd,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);
					} else {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.VISIBLE);
						remoteViews
								.setViewVisibility(R.id.weasd, View.GONE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.GONE);
					}
				} else {
					if (MyApplication.LocationName != null
							&& MyApplication.LocationName.toString().trim()
									.length() > 0) {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.GONE);
						remoteViews.setViewVisibility(R.id.weasd,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);
					}
				}

			} else {
				if (MyApplication.LocationName != null
						&& MyApplication.LocationName.toString().trim()
								.length() > 0) {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.GONE);
					remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.weasd, View.GONE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.GONE);
				}
			}
			// Every branch ends with the spinner shown and refresh hidden until onPostExecute
			// reverses them.
			remoteViews.setViewVisibility(R.id.refresh_btn, View.GONE);
			remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
			WidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
					remoteViews);
		}

		@Override
		protected Void doInBackground(Void... params) {
			CallWeatherService1(MyApplication.degretype);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only non-null fields are written, so after a failed fetch the views keep their text
			// and an earlier fetch's values of this instance are shown again.
			if (tem_str != null) {
				remoteViews.setTextViewText(R.id.tem_txt, tem_str);
			}
			if (weather_loc_str != null) {
				remoteViews.setTextViewText(R.id.place_txt, weather_loc_str);
			}
			if (weather_type_str != null) {
				remoteViews.setTextViewText(R.id.weather_mood,
						weather_type_str);
			}
			if (formattedDate != null) {
				remoteViews.setTextViewText(R.id.date_time_txt,
						"Last Updated at: " + formattedDate.toString());
			}
			if (min_tem != null) {
				// The degree type comes from the application's WeatherInfo, which
				// CallForSunriseSunsetData replaced with the parsed one.
				remoteViews.setTextViewText(R.id.txtMinTemperature,
						min_tem.toString() + ConstantCodes.degreeSymbol
								+ ((MyApplication) context
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
			}
			if (max_tem != null) {
				remoteViews.setTextViewText(R.id.txtMaxTemperature,
						max_tem.toString() + ConstantCodes.degreeSymbol
								+ ((MyApplication) context
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
			}

			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.weather_img, bitmap);
			}

			// All seven null means no fetch on this instance reached the field assignments; the
			// message area then shows only when location services are off, otherwise the
			// visibility from onPreExecute stays.
			if (tem_str == null && weather_loc_str == null
					&& weather_type_str == null && formattedDate == null
					&& min_tem == null && max_tem == null && bitmap == null) {
				if (!ConstantCodes.isLocationEnabled(context)) {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.weasd, View.GONE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.GONE);
				}
			} else {
				remoteViews.setViewVisibility(R.id.invisible_txt, View.GONE);
				remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.linear_date_rfsh,
						View.VISIBLE);
			}
			// Spinner and refresh button swap back on every outcome, success or not.
			remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
			remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
			WidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
					remoteViews);
		}
	}

	/**
	 * Refresh loop on the static handler: each run starts a fetch through WebService and
	 * reschedules itself, and it stops only when the next update clears the handler.
	 */
	final Runnable timedTask = new Runnable() {

		public void run() {
			WebService();

			long timeInterval = 0, mFirstClickTime = 0;
			if (mFirstClickTime == 0) {
				mFirstClickTime = timeInterval;
			}

			Calendar calendar = Calendar.getInstance();
			long timeMillsec = calendar.getTimeInMillis();
			timeInterval = timeMillsec;
			long diff = (timeInterval - mFirstClickTime);
			System.out.println("Diff=" + diff);
			System.out.println("Long=" + value);

			// A nonzero "Time" extra is used as the interval between runs; for example 1800000
			// reposts the fetch every 30 minutes.
			if (value == 0) {
				handler.postDelayed(timedTask, (diff));
			} else {
				handler.postDelayed(timedTask, (value));
			}
		}

	};

	/**
	 * Deferred cache redraw scheduled by WebServicesTask1.
	 */
	final Runnable timedTask1 = new Runnable() {
		public void run() {
			SetDataFromSharedPref();
		}
	};

	/**
	 * Redraws the widget from the values SaveDataToSharedPref stored. The stored place name, or ""
	 * when missing, also overwrites MyApplication.LocationName, so an empty cache clears the
	 * shared location used by the dispatcher and the fetch.
	 */
	public void SetDataFromSharedPref() {
		SharedPreferences settings = context.getSharedPreferences(context
				.getResources().getString(R.string.FragmentKNWPref),
				Context.MODE_PRIVATE);
		String location = settings.getString(
				context.getResources().getString(R.string.PlaceName), "");
		MyApplication.LocationName = location;
		// A non-empty cached place is taken to mean the rest of the cache was written by the same
		// save.
		if (location != null && !location.equalsIgnoreCase("")) {
			remoteViews.setTextViewText(
					R.id.place_txt,
					settings.getString(
							context.getResources().getString(R.string.PlaceName),
							""));
			remoteViews.setTextViewText(
					R.id.weather_mood,
					settings.getString(
							context.getResources().getString(
									R.string.WeatherType), ""));
			remoteViews.setTextViewText(
					R.id.tem_txt,
					settings.getString(
							context.getResources().getString(
									R.string.Temparature), ""));
			// The WeatherImage value must parse as an integer, with "0" used when the key is
			// absent; it is mapped to a drawable name, looked up in this package's drawable
			// resources, and the drawable must be a BitmapDrawable for the cast below.
			Drawable drawable = context.getResources().getDrawable(
					context.getResources().getIdentifier(
							((MyApplication) context.getApplicationContext())
									.GetImageNameFromWeatherCode(Integer
											.parseInt(settings.getString(
													context.getResources(
															)
															.getString(
																	R.string.WeatherImage),
													"0"))), "drawable",
							context.getPackageName()));
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			remoteViews.setImageViewBitmap(R.id.weather_img, bitmap);
			// Min and max come from the Day2 keys, which hold the second forecast entry, index 1,
			// of the last fetch.
			remoteViews.setTextViewText(
					R.id.txtMinTemperature,
					settings.getString(
							context.getResources().getString(
									R.string.Day2MinTemp), "")
							+ ConstantCodes.degreeSymbol
							+ settings.getString(
									context.getResources().getString(
											R.string.DegreeType), ""));
			remoteViews.setTextViewText(
					R.id.txtMaxTemperature,
					settings.getString(
							context.getResources().getString(
									R.string.Day2MaxTemp), "")
							+ ConstantCodes.degreeSymbol
							+ settings.getString(
									context.getResources().getString(
											R.string.DegreeType), ""));
			String date = settings.getString(
					context.getResources().getString(R.string.TimewithDate),
					"");
			remoteViews.setTextViewText(R.id.date_time_txt, "Last updated at: "
					+ date);
			remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
			remoteViews.setViewVisibility(R.id.invisible_txt, View.GONE);
			remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
		} else {
			// With no cached place, the timestamp is the current time formatted as day of month,
			// short month name, year and 12-hour clock time.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			String formattedDate1 = df.format(c.getTime());
			int year = c.get(Calendar.YEAR);
			int month1 = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String month = getMonthShortName(month1);
			String new_date_for = day + " " + month + " " + year + " "
					+ formattedDate1;
			boolean internet_check = NetworkUtil
					.getConnectivityStatusString(context);
			// Online with location services off shows the current-location message; the other two
			// cases show the network message, and all three show refresh and hide the spinner.
			if (internet_check) {
				if (!ConstantCodes.isLocationEnabled(context)) {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.date_time_txt,
							"Last Updated at: " + new_date_for.toString());
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.current_loc_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.date_time_txt,
							"Last Updated at: " + new_date_for.toString());
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.net_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
				}

			} else {
				remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
				remoteViews.setTextViewText(R.id.date_time_txt,
						"Last Updated at: " + new_date_for.toString());
				remoteViews.setTextViewText(R.id.invisible_txt,
						context.getString(R.string.net_widget_msg));
				remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
				remoteViews.setViewVisibility(R.id.linear_date_rfsh,
						View.VISIBLE);
			}
		}

		// One push at the end sends whichever branch's changes were made.
		WidgetProvider
				.pushWidgetUpdate(context.getApplicationContext(), remoteViews);

	}

	/**
	 * Render step for WebServicesTask2, run two seconds after its fetch; it writes the non-null
	 * fields, then picks the message and timestamp from whether anything was fetched, connectivity
	 * and the location setting.
	 */
	final Runnable timedTask2 = new Runnable() {
		public void run() {

			if (tem_str != null) {
				remoteViews.setTextViewText(R.id.tem_txt, tem_str);
			}
			if (weather_loc_str != null) {
				remoteViews.setTextViewText(R.id.place_txt, weather_loc_str);
			}
			if (weather_type_str != null) {
				remoteViews.setTextViewText(R.id.weather_mood,
						weather_type_str);
			}
			if (formattedDate != null) {
				remoteViews.setTextViewText(R.id.date_time_txt,
						"Last Updated at: " + formattedDate.toString());
			}
			if (min_tem != null) {
				remoteViews.setTextViewText(R.id.txtMinTemperature,
						min_tem.toString() + ConstantCodes.degreeSymbol
								+ ((MyApplication) context
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
			}
			if (max_tem != null) {
				remoteViews.setTextViewText(R.id.txtMaxTemperature,
						max_tem.toString() + ConstantCodes.degreeSymbol
								+ ((MyApplication) context
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
			}
			
			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.weather_img, bitmap);
			}
			
			// This current-time string is used only when nothing was fetched; otherwise the
			// fetched formattedDate is shown.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			String formattedDate1 = df.format(c.getTime());
			int year = c.get(Calendar.YEAR);

			int month1 = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String month = getMonthShortName(month1);
			
			String new_date_for = day + " " + month + " " + year + " "
					+ formattedDate1;
			
			// Nothing fetched: offline, or online with location off, shows a message and the
			// current time; online with location on shows the content area with the current time.
			if (tem_str == null && weather_loc_str == null
					&& weather_type_str == null && formattedDate == null
					&& min_tem == null && max_tem == null && bitmap == null) {
				boolean internet_check = NetworkUtil
						.getConnectivityStatusString(context);

				if (internet_check) {
					if (!ConstantCodes.isLocationEnabled(context)) {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.VISIBLE);
						remoteViews.setTextViewText(R.id.invisible_txt,
								context.getString(R.string.current_loc_widget_msg));
						remoteViews.setTextViewText(R.id.date_time_txt,
								"Last Updated at: " + new_date_for.toString());
						remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);

					} else {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.GONE);
						remoteViews.setTextViewText(R.id.invisible_txt,
								context.getString(R.string.current_loc_widget_msg));
						remoteViews.setTextViewText(R.id.date_time_txt,
								"Last Updated at: " + new_date_for.toString());
						remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);
					}

				} else {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.VISIBLE);
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.net_widget_msg));
					remoteViews.setTextViewText(R.id.date_time_txt,
							"Last Updated at: "
									+ new_date_for.toString());
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
				}

			} else {
				// Something was fetched: every branch hides the message area and shows the content
				// with formattedDate as the timestamp, and only the hidden message text differs.
				boolean internet_check = NetworkUtil
						.getConnectivityStatusString(context);
				if (internet_check) {
					if (!ConstantCodes.isLocationEnabled(context)) {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.GONE);
						remoteViews.setTextViewText(R.id.invisible_txt,
								context.getString(R.string.current_loc_widget_msg));
						remoteViews.setTextViewText(R.id.date_time_txt,
								"Last Updated at: "
										+ formattedDate.toString());
						remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);

					} else {
						remoteViews.setViewVisibility(R.id.invisible_txt,
								View.GONE);
						remoteViews.setTextViewText(R.id.invisible_txt,
								context.getString(R.string.current_loc_widget_msg));
						remoteViews.setTextViewText(R.id.date_time_txt,
								"Last Updated at: "
										+ formattedDate.toString());
						remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.linear_date_rfsh,
								View.VISIBLE);
					}
					

				} else {
					remoteViews.setViewVisibility(R.id.invisible_txt,
							View.GONE);
					remoteViews.setTextViewText(R.id.invisible_txt,
							context.getString(R.string.net_widget_msg));
					remoteViews.setTextViewText(R.id.date_time_txt,
							"Last Updated at: "
									+ formattedDate.toString());
					remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh,
							View.VISIBLE);
				}

			}
			// Spinner and refresh swap back in every branch before the single push.
			remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
			remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
			WidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
					remoteViews);
		}
	};

	/**
	 * Caches the display strings and the second forecast day for SetDataFromSharedPref. It needs
	 * at least two forecast entries, since index 1 is read; commit writes synchronously on the
	 * calling thread, which is the background thread when reached from doInBackground.
	 */
	public void SaveDataToSharedPref() {
		SharedPreferences settings = context
				.getSharedPreferences(context.getString(R.string.FragmentKNWPref),
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.PlaceName), weather_loc_str);
		editor.putString(context.getString(R.string.TimewithDate), formattedDate);
		editor.putString(context.getString(R.string.Temparature), tem_str);
		editor.putString(context.getString(R.string.WeatherType), weather_type_str);
		// Sky code and degree type come from the application's WeatherInfo, which
		// CallForSunriseSunsetData set to this instance's weatherInfo just before.
		editor.putString(context.getResources().getString(R.string.WeatherImage),
				((MyApplication) context.getApplicationContext())
						.getWeatherInfo().getSkyCode());
		editor.putString(context.getResources().getString(R.string.DegreeType),
				((MyApplication) context.getApplicationContext())
						.getWeatherInfo().getDegreeType());

		editor.putString(context.getResources().getString(R.string.Day2ShortName),
				weatherInfo.getWeekInfo().get(1).getWeekShortDay());
		editor.putString(context.getResources().getString(R.string.Day2MaxTemp),
				weatherInfo.getWeekInfo().get(1).getMaxTemperature());
		editor.putString(context.getResources().getString(R.string.Day2MinTemp),
				weatherInfo.getWeekInfo().get(1).getMinTemperature());
		editor.putString(context.getResources().getString(R.string.Day2Image),
				weatherInfo.getWeekInfo().get(1).getWeatherImage());
		editor.commit();

	}

	/**
	 * Builds the weather query, retries once with a reordered query on a non-OK status, parses the
	 * first weather element, the first current element and five forecast elements, and on success
	 * chains into CallForSunriseSunsetData. An exception is printed and leaves the display fields
	 * unchanged.
	 */
	@SuppressWarnings("resource")
	private void CallWeatherService1(String degree) {
		String queryString = null;
		HttpURLConnection urlConnection = null;
		SharedPreferences settings = context.getSharedPreferences(
				context.getString(R.string.FragmentKNWPref), Context.MODE_PRIVATE);
		// The cached place name is the fallback when the application has no location; it is then
		// also copied into MyApplication.LocationName.
		String location = settings.getString(
				context.getResources().getString(R.string.PlaceName), "");
		if (MyApplication.LocationName == null
				|| MyApplication.LocationName.equalsIgnoreCase("")) {
			MyApplication.LocationName = location;
			// For "SetData" no query is built; queryString stays null, new URL throws, and the
			// catch below ends the call with nothing updated.
			if (!MyApplication.LocationName.equalsIgnoreCase("SetData")) {
				System.out.println("2  Call From Widget location");
				queryString = ConstantCodes.WeatherURLPrefix + "data.aspx?weadegreetype="
						+ MyApplication.degretype
						+ "&culture=en-US&weasearchstr="
						+ URLEncoder.encode(location);
			}
		} else {
			if (!MyApplication.LocationName.equalsIgnoreCase("SetData")) {
				System.out.println("1  Call From Widget MyApplication.LocationName");
				queryString = ConstantCodes.WeatherURLPrefix + "data.aspx?weadegreetype="
						+ MyApplication.degretype
						+ "&culture=en-US&weasearchstr="
						+ URLEncoder.encode(MyApplication.LocationName);
			}
		}

		try {
			URL url = new URL(queryString);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			// The first call sends the request; the repeated call returns the same status.
			urlConnection.getResponseCode();
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

				// retry with the alternative query layout
				String queryString1;
				// The retry uses the application location when set, otherwise the cached place
				// name read above.
				if (MyApplication.LocationName != null
						&& !MyApplication.LocationName.equalsIgnoreCase("")) {
					queryString1 = ConstantCodes.WeatherURLPrefix + "data.aspx?weasearchstr="
							+ URLEncoder.encode(MyApplication.LocationName)

							+ "&culture=en-US&weadegreetype="
							+ MyApplication.degretype + "&src=outlook";
				} else {
					queryString1 = ConstantCodes.WeatherURLPrefix + "data.aspx?weasearchstr="
							+ URLEncoder.encode(location)

							+ "&culture=en-US&weadegreetype="
							+ MyApplication.degretype + "&src=outlook";
				}
				System.out.println(queryString + "\n" + queryString1);
				// The failed connection is closed before the variable is reused, so the finally
				// block only has to close the latest one.
				urlConnection.disconnect();
				urlConnection = null;
				url = new URL(queryString1);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection
						.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

			}
			// Checks the retry's status, or the first one again when no retry happened; a second
			// failure skips parsing.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(urlConnection.getInputStream());
				Element root = doc.getDocumentElement();

				NodeList weatherlist = root.getElementsByTagName("weather");
				// An empty result leaves the fields untouched and skips the sunrise call.
				if (weatherlist.getLength() > 0) {
					Date date = new Date();
					CharSequence currentDateTime = null;
					weatherInfo = new WeatherInfo();
					weekInfoArray = new ArrayList<WeekInfo>();
					// only the first weather entry is used
					for (int i = 0; i < 1; i++) {
						NamedNodeMap properties = weatherlist.item(i)
								.getAttributes();
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("encodedlocationname")) {
								String decodeString = property.getNodeValue();
								// A specific encoded sequence is replaced by a plain "a" before
								// the UTF-8 URL decoding.
								if (decodeString.contains("%c4%81")) {
									decodeString = decodeString.replace(
											"%c4%81", "a");
								}
								weatherInfo.setLocation(URLDecoder.decode(
										decodeString, "UTF-8"));
							} else if (name.equalsIgnoreCase("degreetype")) {
								weatherInfo.setDegreeType(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("lat")) {
								weatherInfo.setLatitude(property.getNodeValue());
							} else if (name.equalsIgnoreCase("long")) {
								weatherInfo.setLongitude(property
										.getNodeValue());
							}
						}
					}
					NodeList currentlist = root.getElementsByTagName("current");
					// Reads only the first current element; with none, item(0) is null and the
					// exception ends parsing.
					for (int k = 0; k < 1; k++) {

						NamedNodeMap currentproperties = currentlist.item(k)
								.getAttributes();
						for (int j = 0; j < currentproperties.getLength(); j++) {
							Node property = currentproperties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("temperature")) {
								weatherInfo.setTemparature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("skycode")) {
								weatherInfo.setSkyCode(property.getNodeValue());
							} else if (name.equalsIgnoreCase("skytext")) {
								weatherInfo.setWeatherType(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("date")) {
								// The date attribute is split on hyphens into year, month and day;
								// Date counts years from 1900 and months from 0, hence the
								// subtractions, and the result is reformatted as day, full month
								// name and year.
								String dateValues = property.getNodeValue();
								String[] dateSplit = dateValues.split("-");
								date.setYear(Integer.parseInt(dateSplit[0]) - 1900);
								date.setMonth(Integer.parseInt(dateSplit[1])-1);
								date.setDate(Integer.parseInt(dateSplit[2]));
								currentDateTime = DateFormat.format(
										"dd MMMM yyyy", date.getTime());
								weatherInfo.setDate(currentDateTime.toString());
							} else if (name.equalsIgnoreCase("shortday")) {
								weatherInfo.setDate(property.getNodeValue()
										+ ", " + currentDateTime);
							} else if (name.equalsIgnoreCase("humidity")) {
								weatherInfo.setHumidity(property.getNodeValue());
							} else if (name.equalsIgnoreCase("winddisplay")) {
								weatherInfo.setWind(property.getNodeValue());
								// Attributes after winddisplay in the map are not read.
								break;
							}
						}
					}
					NodeList forecastlist = root
							.getElementsByTagName("forecast");
					// Exactly five forecast elements are read; with fewer, item returns null and
					// the exception ends the call before CallForSunriseSunsetData, so no display
					// field changes.
					for (int k = 0; k < 5; k++) {
						WeekInfo weekInfo = new WeekInfo();
						NamedNodeMap forecastproperties = forecastlist.item(k)
								.getAttributes();
						for (int j = 0; j < forecastproperties.getLength(); j++) {
							Node property = forecastproperties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("low")) {
								weekInfo.setMinTemperature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("high")) {
								weekInfo.setMaxTemperature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("skycodeday")) {
								weekInfo.setWeatherImage(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("shortday")) {
								weekInfo.setWeekShortDay(property
										.getNodeValue());
								// Attributes after shortday are not read for this day.
								break;
							}
						}
						weekInfoArray.add(weekInfo);
					}

					urlConnection.disconnect();
					CallForSunriseSunsetData();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}

		}

	}

	/**
	 * Adds sunrise and sunset from the coordinates parsed above, then, whether or not that request
	 * succeeds, publishes weatherInfo, derives the display fields and saves the cache.
	 */
	private void CallForSunriseSunsetData() {
		String queryString = ConstantCodes.SunURLPrefix + "timezone?lat="
				+ weatherInfo.getLatitude() + "&lng="
				+ weatherInfo.getLongitude()
				+ "&username=GEONAMES_USERNAME&style=full";
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(queryString);
			urlConnection = (HttpURLConnection) url.openConnection();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(urlConnection.getInputStream());
				Element root = doc.getDocumentElement();

				// Takes the text of the sunrise and sunset children of timezone elements; the
				// break after sunset ends the scan of that element's children.
				NodeList weatherlist = root.getElementsByTagName("timezone");
				Boolean found = false;
				for (int i = 0; i < weatherlist.getLength(); i++) {
					if (!found) {
						NodeList properties = weatherlist.item(i)
								.getChildNodes();
						for (int j = 0; j < properties.getLength(); j++) {
							if (!found) {
								Node property = properties.item(j);

								String name = property.getNodeName();
								if (name.equalsIgnoreCase("sunrise")) {
									weatherInfo.setSunrise(property
											.getFirstChild().getNodeValue());
								} else if (name.equalsIgnoreCase("sunset")) {
									weatherInfo.setSunset(property
											.getFirstChild().getNodeValue());
									break;
								}
							}
						}
					}
				}

				urlConnection.disconnect();
			}
		} catch (Exception exception) {
			// The widget shows no sunrise or sunset, so the weather is shown without them.
			exception.printStackTrace();
		}
		// A separate try, so publishing and caching still run when the sunrise request failed.
		try {
			weatherInfo.setWeekInfo(weekInfoArray);

			((MyApplication) context.getApplicationContext())
					.setWeatherInfo(weatherInfo);
			// Example: temperature "21" with degree type "C" gives "21", then the degree symbol
			// constant, then "C".
			tem_str = ((MyApplication) context.getApplicationContext())
					.getWeatherInfo().getTemparature()
					+ ConstantCodes.degreeSymbol
					+ ((MyApplication) context.getApplicationContext())
							.getWeatherInfo().getDegreeType();
			weather_type_str = ((MyApplication) context
					.getApplicationContext()).getWeatherInfo()
					.getWeatherType();
			formattedDate = weatherInfo.getDate();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			// The parsed date gets the current local time appended, so the timestamp shows when
			// this fetch ran, not a time from the response.
			formattedDate = formattedDate + " " + df.format(c.getTime());
			weather_loc_str = ((MyApplication) context
					.getApplicationContext()).getWeatherInfo()
					.getLocation();
			// Only index 1, the second forecast entry, feeds min, max and short day; with fewer
			// than two entries these keep their earlier values.
			for (int i = 0; i < weekInfoArray.size(); i++) {
				dayInfo = weekInfoArray.get(i);
				if (i == 1) {
					min_tem = dayInfo.getMinTemperature();
					max_tem = dayInfo.getMaxTemperature();
					sho_day = dayInfo.getWeekShortDay();
				}
			}
			// The icon is resolved from the current sky code, which must parse as an integer; a
			// failure here skips the bitmap and the cache save but keeps the strings set above.
			Drawable drawable = context
					.getResources()
					.getDrawable(
							context.getResources()
									.getIdentifier(
											((MyApplication) context
													.getApplicationContext())
													.GetImageNameFromWeatherCode(Integer
															.parseInt(((MyApplication) context
																	.getApplicationContext())
																	.getWeatherInfo()
																	.getSkyCode())), "drawable",
											context.getPackageName()));
			bitmap = ((BitmapDrawable) drawable).getBitmap();

			// Saved last, so the cache is written only after every display field has been derived.
			SaveDataToSharedPref();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}

		}
	}
}
