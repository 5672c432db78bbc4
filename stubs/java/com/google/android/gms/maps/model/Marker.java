package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker placed on a map.
 */
public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}
}
