/*
 * Checks that LocationAddress turns a position into a "town, region, country" string and posts it
 * to a Handler, with Geocoder replaced by a shadow that answers from a static list. The test fills
 * the shared OSLO list first, then address() runs each lookup and waits for the message's
 * "address" string.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvaza.AppTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocationAddress through Android's Geocoder, whose answers here come from a table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAddressTest.ShadowDeviceGeocoder.class)
public class LocationAddressTest extends AppTestCase {

	/** The device's geocoding provider: a table of addresses by rounded position. */
	@Implements(Geocoder.class)
	public static class ShadowDeviceGeocoder {
		static final List<Address> OSLO = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Rounding makes the lookup a one-degree grid. For example, 59.91, 10.75 rounds to 60,
			// 11 and gets the OSLO list, while 0.5, 0.5 rounds to 1, 1 (Math.round rounds halves
			// up) and gets an empty list, which must produce the denial text.
			return Math.round(latitude) == 60 && Math.round(longitude) == 11 ? OSLO : new ArrayList<Address>();
		}
	}

	private String address(double latitude, double longitude) throws Exception {
		// A one-slot array lets the anonymous Handler hand its result back to this method. The
		// wait ends only once the posted string is non-null, so a lookup must always post some
		// address.
		final String[] posted = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted[0] = msg.getData().getString("address");
			}
		};
		new LocationAddress().getAddressFromLocation(latitude, longitude, app, handler);
		waitFor(() -> posted[0] != null);
		return posted[0];
	}

	@Test
	public void postsTownRegionAndCountryOrTheDenialWhenNothingIsFound() throws Exception {
		Address oslo = new Address(Locale.getDefault());
		oslo.setLocality("Oslo");
		oslo.setAdminArea("Oslo County");
		oslo.setCountryName("Norway");
		// OSLO is static and shared with the shadow, so it is cleared before the Address is added
		// to keep exactly one entry whatever ran before.
		ShadowDeviceGeocoder.OSLO.clear();
		ShadowDeviceGeocoder.OSLO.add(oslo);
		assertEquals("Oslo, Oslo County, Norway", address(59.91, 10.75));
		assertEquals("You Deny Location Request", address(0.5, 0.5));
	}
}
