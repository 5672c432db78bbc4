/*
 * Shows the current weather location on a Google map inside a fragment. onCreateView reads the
 * shared WeatherInfo from the application object and, when both the latitude and longitude strings
 * are non-empty, parses them into ltlong. onActivityCreated runs after that, finds the child map
 * fragment and, only if both a map object and coordinates exist, places a single marker and
 * centres the camera on it. onResume records Map as the current screen in two static fields.
 */
package com.dorvaza.knowyourweather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.pojo.WeatherInfo;

public class FragmentMapView extends Fragment {
	GoogleMap mapView;
	private View parentView;
	private WeatherInfo weatherInfo;
	LatLng ltlong;
	private SupportMapFragment fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ConstantCodes.isBackPressed = false;  // resetting the back press flag
		parentView = inflater.inflate(R.layout.map_view, container, false);   // inflating the map view
		weatherInfo = ((MyApplication) getActivity().getApplicationContext()).getWeatherInfo(); // weatherInfo object

		// If either value is null or empty, ltlong stays null, so the map later shows no marker
		// and keeps its default view.
		if (weatherInfo.getLatitude() != null && !weatherInfo.getLatitude().equalsIgnoreCase("") && weatherInfo.getLongitude() != null && !weatherInfo.getLongitude().equalsIgnoreCase("")) {
			double lt = Double.parseDouble(weatherInfo.getLatitude());  // getting the latitude
			double lg = Double.parseDouble(weatherInfo.getLongitude());  // getting the longitude
			ltlong = new LatLng(lt, lg);  // passing the long and lat
		}
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));  // fragment obj
		mapView = fragment.getMap();  // map object


		if (mapView != null && ltlong!=null)
		{						  
			mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapView.getUiSettings().setCompassEnabled(true);
			mapView.getUiSettings().setZoomControlsEnabled(true);
			
			// The marker uses the azure default pin at 0.7 alpha and takes the location name as
			// its title.
			mapView.addMarker(new MarkerOptions().position(ltlong).title(weatherInfo.getLocation()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).alpha(0.7f));
			
			// Zoom level 6 centres the camera on the marker with a wide view around it.
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(ltlong, 6));			
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Passing 0 for both animations makes the switch to this screen happen with no transition.
		getActivity().overridePendingTransition(0,0);
		MyApplication.CurrentFragment="Map";
		 ConstantCodes.current_class = "Map";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
