package com.dorvaza.knowyourweather;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Decides when to prompt for a rating from the launch count and the days since install. State
 * lives in SharedPreferences.
 */
public class RateThisApp {
	
	private static final String TAG = RateThisApp.class.getSimpleName();
	
	static SharedPreferences pref;
	static SharedPreferences.Editor editor;
	
	public static final boolean DEBUG = false;
	// Default Settings

	// Number of days before prompt to rate
	public static final int INSTALL_DAYS = 7;

	// Number of launch times before prompt to rate
	public static int LAUNCH_TIMES = 0;

	// Shared Settings name
	private static final String PREF_NAME = "RateThisApp_KYW";

	// If the user has declined to rate for this app
	private static final String KEY_OPT_OUT = "app_opt_out_KYW";

	// Store install date.
	private static final String KEY_INSTALL_DATE = "app_install_date_KYW";

	// Store the app launch times.
	private static final String KEY_LAUNCH_TIMES = "app_launch_times_KYW";

	// Store the launch interval of the app.
	private static final String LAUNCH_INTERVAL = "launch_interval_KYW";

	private static Date mInstallDate = new Date();
	private static int mLaunchTimes = 0;
	private static boolean mOptOut = false;

	public static void onStart(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE); // getting the shared preference
		editor = pref.edit();  // getting editor

		// If it is the first launch, save the data.
		if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L) {
			Date now = new Date();
			editor.putLong(KEY_INSTALL_DATE, now.getTime());
			log("First install: " + now.toString());
		}

		// Increment launch times
		int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
		launchTimes++;
		editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
		log("Launch times; " + launchTimes);

		// Editor changes are invisible to pref until committed, and the reads below rely on them.
		editor.commit();

		mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
		mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
		// Defaults to 5; clearSharedPreferences alternates it between 10 and 5.
		LAUNCH_TIMES = pref.getInt(LAUNCH_INTERVAL, 5);
		mOptOut = pref.getBoolean(KEY_OPT_OUT, false);

		printStatus(context);
	}

	/**
	 * method for alert box of rate this app
	 * @param context
	 */
	public static void showRateDialogIfNeeded(Context context) {
		if (shouldShowRateDialog()) {
			showRateDialog(context);
		}
	}

	/**
	 * checking if we need to show the dailog rate this app
	 * @return true if we need to show alert box 
	 * else return false
	 */
	private static boolean shouldShowRateDialog() {
		if (mOptOut) {
			return false;
		} else {
			// Either condition triggers the prompt: enough launches, or 7 days since install.
			if (mLaunchTimes >= LAUNCH_TIMES) {
				return true;
			}
			// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L suffix makes the product a long.
			long threshold = INSTALL_DAYS * 24 * 60 * 60 * 1000L; // msec
			if (new Date().getTime() - mInstallDate.getTime() >= threshold) {
				return true;
			}
			return false;
		}
	}

	/**
	 * acttual dialog of rate this app
	 * @param context
	 */
	public static void showRateDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.rta_dialog_title);
		builder.setMessage(R.string.rta_dialog_message);
		builder.setPositiveButton(R.string.rta_dialog_ok,new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try 
						{
							// The market scheme needs a store app; without one,
							// ActivityNotFoundException falls back to the web listing. Every path
							// sets opt-out, so the prompt never returns after this button.
							context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.dorvaza.knowyourweather")));  // starting activity to go to play store
							setOptOut(context, true);
						}
						catch (ActivityNotFoundException anfe)
						{
							context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.dorvaza.knowyourweather")));
							setOptOut(context, true);
						}
						catch (Exception e)
						{
							context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.dorvaza.knowyourweather")));
							setOptOut(context, true);
						}
						dialog.dismiss();
					}
				});
		builder.setNeutralButton(R.string.rta_dialog_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining resets the install date and launch count, so counting restarts on the
				// next onStart.
				clearSharedPreferences(context);
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or an outside tap counts as declining.
				clearSharedPreferences(context);
			}
		});
		builder.create().show();
	}

	/**
	 * method to clear the shared preferances
	 * @param context
	 */
	private static void clearSharedPreferences(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY_INSTALL_DATE);
		editor.remove(KEY_LAUNCH_TIMES);
		// Toggle: unset (0) or 5 becomes 10, and 10 becomes 5. The first decline waits 10
		// launches, the next 5.
		if (pref.getInt(LAUNCH_INTERVAL, 0) < 6) {
			editor.putInt(LAUNCH_INTERVAL, 10);
		} else {
			editor.putInt(LAUNCH_INTERVAL, 5);
		}
		editor.commit();
	}

	/**
	 * Method to store whether the user opted out of the rate prompt
	 * @param context
	 * @param optOut
	 */
	private static void setOptOut(final Context context, boolean optOut) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_OPT_OUT, optOut);
		editor.commit();
	}
	
	private static void printStatus(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		log("*** RateThisApp Status ***");
		log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
		log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
		log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
	}

	/**
	 * Discards every message, so status logging produces no output.
	 */
	private static void log(String message) {
	}
}
