package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider. It hands on to Android's
 * LocationManager: the last location is the newest last-known fix of its providers, and updates
 * are those of its enabled providers, until removed or until their client disconnects.
 */
public final class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private final Map<LocationListener, GoogleApiClient> clients = new HashMap<LocationListener, GoogleApiClient>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		Location newest = null;
		LocationManager manager = manager(client);
		for (String provider : manager.getAllProviders()) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, forward);
		clients.put(listener, client);
		LocationManager manager = manager(client);
		for (String provider : manager.getProviders(true)) {
			// Each provider enabled at this moment reports to the same listener at the request's
			// interval with no minimum distance. Fixes from different providers can arrive
			// interleaved, unlike the one fused stream that Play services delivers.
			manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		clients.remove(listener);
		if (forward != null) {
			manager(client).removeUpdates(forward);
		}
	}

	/** Called by a client as it disconnects: its update requests end with it. */
	public void clientDisconnected(GoogleApiClient client) {
		for (LocationListener listener : new ArrayList<LocationListener>(clients.keySet())) {
			if (clients.get(listener) == client) {
				removeLocationUpdates(client, listener);
			}
		}
	}
}
