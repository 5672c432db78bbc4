package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: which map controls are on.
 */
public final class UiSettings {
	private boolean compassEnabled;
	private boolean zoomControlsEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
