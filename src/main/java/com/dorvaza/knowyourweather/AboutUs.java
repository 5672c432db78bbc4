package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dorvaza.application.MyApplication;

/**
 * Static screen showing the about text and version, with a custom font.
 */
public class AboutUs extends Activity {

	private TextView heder_view;
	private TextView txtVersion;
	private TextView txtAboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		initComponents(); // initialize components
	}

	/**
	 * method to send the data to analytics in resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Fires on every resume, including a return from the background, not only on first open.
		MyApplication.getInstance().trackEvent("More", "About KYW", ""); // tracking the event
		// Pairs with activityPaused in onPause. Keep both so MyApplication's foreground tracking
		// stays balanced.
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}

	/**
	 * intilize the componets in this page
	 */
	public void initComponents() {
		// Both font files must exist in assets; createFromAsset throws if they are missing.
		Typeface mycustom_font = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");  // creating the fonts
		Typeface mycustom_font_bold = Typeface.createFromAsset(getAssets(),"roboto_bold.ttf");  // creating the font bold

		heder_view = (TextView) findViewById(R.id.heder_view); //intilizing heder view
		txtVersion = (TextView) findViewById(R.id.txtVersion);  // intilizing version text view
		txtAboutUs = (TextView) findViewById(R.id.txtAboutUs); // intilizing about text view

		heder_view.setTypeface(mycustom_font_bold);  // setting the font to headerview
		txtVersion.setTypeface(mycustom_font_bold);  // setting the font to Version view
		txtAboutUs.setTypeface(mycustom_font); // setting the font to About us view

		heder_view.setText(getResources().getString(R.string.AboutUs));  //setting the text to the header view
		txtVersion.setText(getResources().getString(R.string.AboutUsVersion));  //setting the text to the Version view
		txtAboutUs.setText(getResources().getString(R.string.AboutUsText));  //setting the text to the about us view
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
