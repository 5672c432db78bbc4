/*
 * Rotates three banner images as the background of an ad view each time a Timer fires it, and
 * opens a web page when the view is clicked. run posts the current banner to the UI thread and
 * then advances adposition, wrapping it from 2 back to 0.
 */
package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.TimerTask;

public class MyTimerTask extends TimerTask implements View.OnClickListener{

	final int[] baner = { R.drawable.admob_1,R.drawable.admob_2,R.drawable.admob_3 };
	// Written on the Timer thread and read on the UI thread.
	volatile int adposition = 0;
	AdView mAdview;
	Activity mContext;
	
	public MyTimerTask(AdView mView , Activity mcontext) {
		mContext = mcontext;
		mAdview = mView;
		mAdview.setOnClickListener(this);
		
	}
	
	@Override
	public void run() {
		// The id is copied into a final local before posting, so the UI update stays tied to this
		// tick even after adposition advances.
		final int banner_id = baner[adposition];
		
		if(mAdview != null){
			 mContext.runOnUiThread(new Runnable() {
			public void run() { 
			    // Set the background as banner images for ad view
				 mAdview.setBackgroundResource(banner_id); 
			 } 
		  }); 
		}
		
		adposition++;
		
		if (adposition > baner.length - 1) {
			adposition = 0;
		}
	}
	
	@Override
	public boolean cancel() {
		return super.cancel();
	}

	@Override
	public void onClick(View v) {
		// adposition has already moved past the banner on screen, so a click while admob_1 is
		// showing sees 1 and opens the first page listed.
		if(adposition == 1){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.apps.example/cityguide"));
			mContext.startActivity(intent); 
		}else if(adposition == 2){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.apps.example/mynino"));
			mContext.startActivity(intent); 
		}else if(adposition == 0 || adposition == 3){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.apps.example/"));
			mContext.startActivity(intent); 
		}
	}
}
