package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap. No map renderer is here: the map keeps its markers and
 * camera and writes them, as text, into the view of its SupportMapFragment.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final TextView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private int mapType = MAP_TYPE_NORMAL;

	GoogleMap(TextView view) {
		this.view = view;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		show();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder();
		for (Marker marker : markers) {
			text.append("Marker ").append(marker.getTitle()).append(" at ")
					.append(marker.getPosition().latitude).append(", ")
					.append(marker.getPosition().longitude).append('\n');
		}
		if (camera != null) {
			text.append("Zoom ").append(camera.zoom);
		}
		view.setText(text);
	}
}
