package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dorvaza.materialtests.MainActivity;

/**
 * Launcher screen: counts the launch for the rate prompt, then opens MainActivity after a short
 * pause, passing on the widget's "lastvisitedcity" extra.
 */
public class SplashScreen extends Activity {

	private static final int SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RateThisApp.onStart(this);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashScreen.this, MainActivity.class);
				intent.putExtra("lastvisitedcity", getIntent().getStringExtra("lastvisitedcity"));
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}
}
