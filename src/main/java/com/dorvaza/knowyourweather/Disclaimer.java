package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dorvaza.application.MyApplication;

/**
 * Static screen showing the disclaimer text with the app fonts.
 */
public class Disclaimer extends Activity {

	private TextView heder_view;
	private TextView txtDisclaimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the title-less window request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer);
		initComponents();  // initialising views
	}
	
	/**
	 * method for tracking the data
	 */
	@Override
    public void onResume() {
        super.onResume();
        // Counted on every resume, not just the first display.
        MyApplication.getInstance().trackEvent("More","Disclaimer","");
        // Balanced by activityPaused in onPause; removing one side skews the foreground state.
        MyApplication.activityResumed();
    }
		
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}
	
	/**
	 * intilization of the componeets
	 */
	public void initComponents() {
		// These asset files must ship with the app, or createFromAsset throws.
		Typeface mycustom_font = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");  // creating the fonts
		Typeface mycustom_font_bold = Typeface.createFromAsset(getAssets(),"roboto_bold.ttf"); // creating the font bold
		

		heder_view = (TextView) findViewById(R.id.heder_view);  //intilizing heder view
		txtDisclaimer = (TextView) findViewById(R.id.txtDisclaimer);  // intilizing disclaim view

		heder_view.setTypeface(mycustom_font_bold);  // setting the font to headerview
		txtDisclaimer.setTypeface(mycustom_font);  // setting the font to disclaim view

		heder_view.setText(getResources().getString(R.string.disclaimer));  //setting the text to the header view
		txtDisclaimer.setText(getResources().getString(R.string.disclaimerText));  // setting text to the disclaiemr viiew
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
