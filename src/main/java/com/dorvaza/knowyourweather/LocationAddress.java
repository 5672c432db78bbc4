/*
 * Turns a latitude and longitude into a readable place string off the UI thread and hands it to a
 * Handler. getAddressFromLocation starts a new thread that asks the platform Geocoder for one
 * address and joins its locality, state and country names with commas. The finally block sends one
 * message with what set to 1 and the text under the key address, so the caller's handler gets a
 * reply whether the lookup worked or not.
 */
package com.dorvaza.knowyourweather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {

	private static final String TAG = "LocationAddress";

	/** 
	 * Fetching address from lattitude and longitude values
	 * @param latitude
	 * @param longitude
	 * @param context
	 * @param handler
	 * @return void
	 */
	public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
		
		Thread thread = new Thread() {
			@Override 
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				boolean Isfound=false;
				try {
					List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);  // fetching address details
					// For example, locality Pune, state Maharashtra and country India give Pune,
					// Maharashtra, India; with no locality the result is Maharashtra, India.
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						StringBuilder sb = new StringBuilder ();
						// A missing locality or state is left out.
						if (address.getLocality() != null)
							sb.append(address.getLocality()).append(", ");   // getting locality name
						if (address.getAdminArea() != null)
							sb.append(address.getAdminArea()).append(", ");   // getting state name
						sb.append(address.getCountryName());		 //Getting Country Name
						result = sb.toString();
						Isfound=true;
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable connect to Geocoder", e);
					Isfound=false;
				} finally {
					Message msg = Message.obtain();
					msg.setTarget(handler);
					
					// An empty result list or an I/O failure leaves Isfound false, and a fixed
					// text is sent instead; since what is 1 in both cases, the handler can tell
					// them apart only by the text.
					if(Isfound==true){
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("address", result);
						msg.setData(bundle);						
					}else{
						msg.what = 1;
						Bundle bundle = new Bundle();
						result="You Deny Location Request";
						bundle.putString("address", result);
						msg.setData(bundle);						
					}
					
					
					msg.sendToTarget();
				}
			}
		};
		
		thread.start();  // starting  thread
	}
}
