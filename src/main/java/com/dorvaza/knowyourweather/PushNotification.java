/*
 * Displays the text passed in the Message extra and turns any web addresses, emails, phone numbers
 * and map addresses in it into tappable links. It also reports each resume to the app's event
 * tracking.
 */
package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.dorvaza.application.MyApplication;

public class PushNotification extends Activity {
	private TextView txt_notification;
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_notification);

		txt_notification = (TextView) findViewById(R.id.txt_pushnotification);

		// When the intent carries no extras, this lookup throws, the catch keeps the empty
		// default, and the check below leaves the view untouched.
		try {
			message = getIntent().getExtras().getString("Message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (message != null && !message.equalsIgnoreCase("")) {
			txt_notification.setText(message);
			Linkify.addLinks(txt_notification, Linkify.ALL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MyApplication.getInstance().trackEvent("Menu Screen", "Notification","");
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}

	@Override
	public void onBackPressed() {
		// The screen finishes with no transition animation, so it closes immediately.
		finish();
		overridePendingTransition(0, 0);
	}

}
