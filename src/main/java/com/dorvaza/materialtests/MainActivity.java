/*
 * Shows the weather for one place inside a navigation-drawer screen, works out which place that
 * is, and registers the device for push messages. onCreate builds a GoogleApiClient kept in
 * ConstantCodes, picks the first FragmentWeather from location settings and network state, and
 * starts GCM registration when the stored id is blank. Once the client connects,
 * startLocationUpdates reads the last position. A saved place name wins; otherwise getLocation
 * reverse-geocodes the coordinates to a locality and swaps in a new fragment.
 * MyApplication.LocationName holds the current place and is written before most setFragment calls.
 * progressDialogInterface links the fragments to the toolbar's spinning refresh item.
 */
package com.dorvaza.materialtests;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.dorvaza.application.DeviceUuidFactory;
import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.knowyourweather.FragmentWeather;
import com.dorvaza.knowyourweather.PlacesSearch;
import com.dorvaza.knowyourweather.ProgressDialogInterface;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.knowyourweather.RateThisApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own connection and location listener, so client connects, failures and each
 * new position arrive in the overridden callbacks below.
 */
public class MainActivity extends ActionBarActivity implements
		NavigationDrawerCallbacks, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,LocationListener {

	private Toolbar mToolbar;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private DrawerLayout fragment_drawerlayout;
	/**
	 * Zero on either axis is read as "no position yet" by the checks in startLocationUpdates,
	 * onLocationChanged and onRequestPermissionsResult.
	 */
	private double latitude = 0, longitude = 0;
	private MenuItem itemSearch, itemRefresh;
	/**
	 * Read by onPrepareOptionsMenu after each invalidateOptionsMenu, so the refresh item's
	 * visibility follows this flag, not the last setVisible call.
	 */
	private boolean isRefreshShown = false;
	private ProgressDialogInterface progressDialogInterface;
	private Animation rotation;
	FragmentTransaction transaction;
	private boolean isRateThisAppDialogShown = false;
	private LocationRequest mLocationRequest;
	/**
	 * Milliseconds: updates are asked for every 10 s, but may arrive as often as every 2 s.
	 */
	private long UPDATE_INTERVAL = 10 * 1000;
	private long FASTEST_INTERVAL = 2000;
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		// The typeface is applied only to the custom title TextView inflated below.
		Typeface mycustom_font_bold = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// setDisplayOptions with one flag replaces the whole option set, leaving the custom view
		// as the toolbar's title content.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		TextView act_txt = (TextView) inflater.inflate(R.layout.actionbar, null);
		act_txt.setTypeface(mycustom_font_bold);
		getSupportActionBar().setCustomView(act_txt);

		// The permission prompt runs asynchronously; its answer comes back through
		// onRequestPermissionsResult, possibly after the client below has been built.
		manipulateLocationPermission();
		// Stored statically so other classes can reach it. onStart connects it, onStop disconnects
		// it, and onConnected and onLocationChanged use it for requests.
		ConstantCodes.mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// One ImageView is inflated once and reused as the refresh item's action view; the
		// infinite repeat keeps it spinning until StartProgressDialog(false) clears the animation.
		iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);
		rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
		rotation.setRepeatCount(Animation.INFINITE);
		// Handed to the drawer fragment and to every FragmentWeather. Both methods depend on
		// itemRefresh, which is set only after onCreateOptionsMenu has run.
		progressDialogInterface = new ProgressDialogInterface() {

			@Override
			public void StartProgressDialog(boolean isStart) {
				if (isStart) {
					itemRefresh.setVisible(true);
					iv.setVisibility(View.VISIBLE);
					iv.startAnimation(rotation);
					isRefreshShown = true;
					invalidateOptionsMenu();
				} else {
					resetUpdating();
					iv.setAnimation(null);
					iv.setVisibility(View.GONE);
					itemRefresh.setVisible(false);
					isRefreshShown = false;
					invalidateOptionsMenu();
				}
			}

			@Override
			public void FetchCurrentLocation(boolean isFetch) {
				if (isFetch) {
					// Reconnecting leads to onConnected and a new position read; false does
					// nothing.
					ConstantCodes.mLocationClient.connect();
				}
			}
		};

		// Set up the drawer.
		fragment_drawerlayout = (DrawerLayout) findViewById(R.id.drawer);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_drawer);

		mNavigationDrawerFragment.setup(R.id.fragment_drawer,
				fragment_drawerlayout, mToolbar, this, progressDialogInterface);

		// First screen: location off gives ("", 2); location on with network and
		// ConstantCodes.isLocationEnabled true gives ("", 2); with that check false it gives
		// ("SetData", 1); no network gives ("", 1).
		if (!isLocationEnabled(this)) {
			MyApplication.LocationName = "";
			setFragment(new FragmentWeather(MyApplication.LocationName,
					progressDialogInterface, 2));
		} else {
			if (((MyApplication) getApplicationContext())
					.checkNetworkRechability()) {
				if(ConstantCodes.isLocationEnabled(this)){
					MyApplication.LocationName = "";
					setFragment(new FragmentWeather("", progressDialogInterface,
							2));
				}else{
					MyApplication.LocationName = "SetData";
					setFragment(new FragmentWeather("SetData", progressDialogInterface,
							1));
				}
			} else {
				MyApplication.LocationName = "";
				setFragment(new FragmentWeather("", progressDialogInterface, 1));
			}
		}

		// Registration runs only for a non-null id that trims to empty, for example "  ", and only
		// with network; a null id skips it.
		if (((MyApplication) getApplicationContext()).getRegId() != null
				&& ((MyApplication) getApplicationContext()).getRegId().trim()
						.length() == 0) {
			if (((MyApplication) getApplicationContext())
					.checkNetworkRechability()) {
				register();
			}
		}
	}

	/**
	 * Listens for the display-message action registered in register(). Either message branch sends
	 * RegisterTask; only the two "registered" messages first reload the id from GCMRegistrar and
	 * store it.
	 */
	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			if (newMessage.trim().equals(getString(R.string.gcm_registered))
					|| newMessage.trim().equals(
							getString(R.string.server_registered))) {

				MyApplication.reg_id = GCMRegistrar
						.getRegistrationId(MainActivity.this);
				((MyApplication) getApplicationContext()).setRegId(MyApplication.reg_id);
				new RegisterTask().execute("");
			} else {
				new RegisterTask().execute("");
			}
		}
	};
	
	/**
	 * The receiver is registered before GCMRegistrar.register so the later registration broadcast
	 * is caught. checkDevice and checkManifest run first so an unsupported setup fails before
	 * registration.
	 */
	public void register() {
		
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

		GCMRegistrar.checkDevice(this);

		GCMRegistrar.checkManifest(this);
		MyApplication.reg_id = GCMRegistrar
				.getRegistrationId(MainActivity.this);
		((MyApplication) getApplicationContext()).setRegId(MyApplication.reg_id);

		// No stored id: registration is asynchronous and its result returns through
		// mHandleMessageReceiver. An existing id goes straight to the server.
		if (MyApplication.reg_id.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			new RegisterTask().execute("");
		}
	}

	/**
	 * Drawer selections change nothing in this activity.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_view, menu);
		itemRefresh = menu.findItem(R.id.action_refresh);
		itemRefresh.setVisible(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		itemSearch = menu.findItem(R.id.action_search);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handle action bar item clicks
		boolean isOtherActions = true;
		// The drawer toggle kept in ConstantCodes sees each click first; when it consumes the home
		// button, the click is reported handled.
		if (!ConstantCodes.mActionBarDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {

			case R.id.action_search:
				if (mNavigationDrawerFragment.isDrawerOpen()) {
					mNavigationDrawerFragment.closeDrawer();
				}
				// Coordinates travel as strings, for example "0.0" when no position has been read.
				// The request code is matched in onActivityResult.
				Intent i = new Intent(MainActivity.this, PlacesSearch.class);
				i.putExtra("Lat", "" + latitude);
				i.putExtra("Long", "" + longitude);
				startActivityForResult(i, 400);
				return isOtherActions;

			default:
				return super.onOptionsItemSelected(item);
			}
		} else {
			return isOtherActions;
		}
	}

	/**
	 * Clears the spinning action view's animation and detaches it so the plain menu item returns;
	 * the action-view API is used only from Honeycomb on.
	 */
	public void resetUpdating() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (itemRefresh.getActionView() != null)
				itemRefresh.getActionView().clearAnimation();
			itemRefresh.setActionView(null);
		}
	}

	private boolean checkLocationPermission() {
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Replaces whatever fills the content frame under the tag "Weather". commitAllowingStateLoss
	 * lets this run from async callbacks after state is saved without throwing, though the change
	 * may be lost if the activity is restored.
	 */
	public void setFragment(Fragment mFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.fragment_content_frame, mFragment, "Weather")
				.commitAllowingStateLoss();
	}

	/**
	 * Commits even when the frame is empty, in which case the transaction does nothing.
	 */
	public void removeCurrentFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(
				R.id.fragment_content_frame);
		if (currentFrag != null) {
			transaction.remove(currentFrag);
		}
		transaction.commit();
	}

	/**
	 * Set by the first back press and cleared by a Handler 2000 ms later; a second press inside
	 * that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		// Any saved PlaceName is first copied to IsFavPlacename. ConstantCodes.isBackPressed then
		// picks double-press exit or returning to the saved place.
		SharedPreferences settings = getSharedPreferences(getResources()
				.getString(R.string.FragmentKNWPref), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		String location = settings.getString(getResources().getString(
				R.string.PlaceName), "");

		if (location != null && !location.equalsIgnoreCase("")) {
			editor.putString(getResources().getString(R.string.IsFavPlacename),
					location);
			editor.commit();
		}
		if (ConstantCodes.isBackPressed) {
			// Example: press at 0 s shows the toast; press at 1.5 s exits; a press at 2.5 s finds
			// the flag reset and shows the toast again.
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
			} else {
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, "Please click back again to exit",
						Toast.LENGTH_SHORT).show();

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		} else {
			// Without a saved place name this branch does nothing, so back is swallowed.
			if (location != null && !location.equalsIgnoreCase("")) {
				editor.putString(getResources().getString(
						R.string.IsFavPlacename), location);
				editor.commit();
				MyApplication.LocationName = location;
				setFragment(new FragmentWeather(MyApplication.LocationName,
						progressDialogInterface, 2));
			}
		}

	}

	/**
	 * The error text is R.string.error_config formatted with the given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(
					getString(R.string.error_config, name));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("!!!!!!!----onDestroy");
		try {
			if (mHandleMessageReceiver != null) {
				unregisterReceiver(mHandleMessageReceiver);
				GCMRegistrar.onDestroy(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		ConstantCodes.mActionBarDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer toggle's indicator consistent with the new configuration.
		ConstantCodes.mActionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch. FLAG_ACTIVITY_NEW_TASK lets the
	 * settings screen start from a context that is not an activity.
	 */
	public void showLocationDialog(String title, String msg,
			final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(
				R.string.msg_settings), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {

				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports visibility to MyApplication; onResume reports the matching resume.
		MyApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		// With location services off, the fragment is rebuilt for whatever LocationName currently
		// holds, for example a place picked in search.
		if (!isLocationEnabled(MainActivity.this))
			setFragment(new FragmentWeather(MyApplication.LocationName,
					progressDialogInterface, 2));

		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		}
		// The flag is only cleared here, so each return from settings is handled once.
		if (ConstantCodes.isFromLocationSettings) {
			ConstantCodes.isFromLocationSettings = false;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 400) {

			// The "Location" extra becomes the shown place.
			if (resultCode == RESULT_OK) {
				// A cancelled search or missing data leaves the current place unchanged.
				if (data != null) {
					MyApplication.LocationName = data.getExtras().getString(
							"Location");
					setFragment(new FragmentWeather(MyApplication.LocationName,
							progressDialogInterface, 2));
				}
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting leads to onConnected and a position read each time the activity becomes
		// visible.
		if (ConstantCodes.mLocationClient != null) {
			ConstantCodes.mLocationClient.connect();
		}

		// Because the flag is an instance field, the rate dialog check runs at most once per
		// activity instance.
		if (!isRateThisAppDialogShown) {
			isRateThisAppDialogShown = true;
			RateThisApp.showRateDialogIfNeeded(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("!!!!!!!----onStop");
		// Pairs with the connect in onStart so no location work continues while the activity is
		// hidden.
		ConstantCodes.mLocationClient.disconnect();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		itemRefresh = menu.findItem(R.id.action_refresh);
		itemRefresh.setVisible(isRefreshShown);

		if (isRefreshShown) {
			itemRefresh.setActionView(iv);
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onConnected(Bundle bundle) {
			try {

				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat
								.checkSelfPermission(
										this,
										Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				}
				startLocationUpdates();
				LocationServices.FusedLocationApi.requestLocationUpdates(
						ConstantCodes.mLocationClient, mLocationRequest, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Builds a high-accuracy request at the intervals above, then acts once on the last known
	 * position. A saved place name wins; otherwise non-zero coordinates are geocoded when the
	 * network is reachable.
	 */
	protected void startLocationUpdates() {

		try {
			mLocationRequest = LocationRequest.create()
					.setPriority(
							LocationRequest.PRIORITY_HIGH_ACCURACY)
					.setInterval(UPDATE_INTERVAL)
					.setFastestInterval(FASTEST_INTERVAL);

			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat
							.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						ConstantCodes.mLocationClient, mLocationRequest, this);
			}

			Location mCurrentLocation = LocationServices.FusedLocationApi
					.getLastLocation(ConstantCodes.mLocationClient);

			if (mCurrentLocation != null) {
				Log.d("DEBUG", "current location: "
						+ mCurrentLocation.toString());
				latitude = mCurrentLocation.getLatitude();
				longitude = mCurrentLocation.getLongitude();

				SharedPreferences settings = getSharedPreferences(getResources().getString(
						R.string.FragmentKNWPref), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				String location = settings.getString(getResources().getString(
						R.string.PlaceName), "");

				// Holds "true" once the no-network dialog has appeared: the first offline start
				// shows it and stores "true", and later offline starts skip it.
				String pn_status = settings.getString("PS_Boolean", "");

				MyApplication.LocationName = location;

				if (MyApplication.LocationName != null
						&& !MyApplication.LocationName.equalsIgnoreCase("")) {
					setFragment(new FragmentWeather(MyApplication.LocationName,
							progressDialogInterface, 2));
				} else {

					if (latitude != 0 && longitude != 0) {

						if (((MyApplication) getApplicationContext())
								.checkNetworkRechability()) {
							if (isLocationEnabled(MainActivity.this))
								new getLocation()
										.execute(String.valueOf(latitude),
												String.valueOf(longitude));
						} else {
							if (!pn_status.equalsIgnoreCase("true")) {
								ConstantCodes
										.showNetworkDialog(
												getResources()
														.getString(
																R.string.NoInternet),
												MainActivity.this);
								editor.putString("PS_Boolean", "true");
								editor.commit();
							}
						}
						System.out
								.println("startLocationUpdates lat laong" + latitude
										+ " " + longitude);

					}
					// Reached only when no saved place name exists; disconnecting ends updates, so
					// the last-location read acts as a one-time lookup.
					ConstantCodes.mLocationClient.disconnect();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes this activity as listener, but only when a client exists.
	 */
	protected void stopLocationUpdates() {
		if (ConstantCodes.mLocationClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					ConstantCodes.mLocationClient, this);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("GoogleApiClient",
				"GoogleApiClient connection has been suspend");
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = 0;
		longitude = 0;

		System.out.println("From Location Chanhef");
		// A saved or chosen place name takes precedence over the new position.
		if (MyApplication.LocationName != null
				&& !MyApplication.LocationName.equalsIgnoreCase("")) {
			setFragment(new FragmentWeather(MyApplication.LocationName,
					progressDialogInterface, 2));
		} else {

			if (location != null) {
				if (location.getLatitude() != 0 && location.getLongitude() != 0) {

					latitude = location.getLatitude();
					longitude = location.getLongitude();

					if (((MyApplication) getApplicationContext())
							.checkNetworkRechability())
						new getLocation().execute(String.valueOf(latitude),
								String.valueOf(longitude));

				}
				// Disconnects after the first non-null position, so only one reading is geocoded
				// per connection.
				ConstantCodes.mLocationClient.disconnect();
			}
		}

		LatLng latLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		if (location != null) {
			if (location.getLatitude() != 0 && location.getLongitude() != 0) {

				latitude = location.getLatitude();
				longitude = location.getLongitude();

			}
		}
		System.out.println("onRequestPermissionsResult lat laong" + latitude
				+ " " + longitude);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		System.out.println("onConnectionFailed");
	}

	/**
	 * Reverse-geocodes a latitude and longitude pair into a locality name and shows its weather;
	 * the spinner runs while the request is in flight.
	 */
	private class getLocation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogInterface.StartProgressDialog(true);
		}

		@Override
		protected String doInBackground(String... params) {

			// Example: params "10.5" and "20.25" give GeocodeURLPrefix +
			// "json?latlng=10.5,20.25&sensor=true". Lines are joined without separators, and any
			// failure returns "".
			String response = "";
			HttpClient client = new DefaultHttpClient();
			String urlStr = ConstantCodes.GeocodeURLPrefix + "json?latlng="
					+ params[0] + "," + params[1] + "&sensor=true";
			Log.d("Geocode", urlStr);
			try {

				HttpGet get = new HttpGet(urlStr);
				HttpResponse hr = client.execute(get);
				HttpEntity entity = hr.getEntity();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						entity.getContent()));
				while (true) {
					String buff = br.readLine();
					if (buff == null) {
						break;
					} else {
						response = response + buff;
					}
				}
				br.close();
			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeds or fails.
				client.getConnectionManager().shutdown();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String address = "";
			try {

				// An empty result makes this constructor throw, which lands in the catch and stops
				// the spinner.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equalsIgnoreCase("OK")) {

					JSONArray responseArray = jsonObject.getJSONArray("results");
					if (responseArray.length() > 0) {

						// Takes the first result whose first type is "locality". For example,
						// results[0].types[0]="route" is skipped and
						// results[1].types[0]="locality" supplies address_components[0].long_name
						// as the place.
						for (int i = 0; i < responseArray.length(); i++) {

							JSONObject jo = responseArray.getJSONObject(i);
							address = jo.getJSONArray("types").getString(0);
							if (address.equals("locality")) {
								address = jo
										.getJSONArray("address_components")
										.getJSONObject(0)
										.getString("long_name");

								MyApplication.LocationName = address;

								Fragment mFragment = new FragmentWeather(
										MyApplication.LocationName,
										progressDialogInterface, 2);
								setFragment(mFragment);
								Log.e("Check city name", address);

								break;
							}
							progressDialogInterface.StartProgressDialog(false);
						}
					} else {
						address = "";
					}
				} else {
					address = "";
				}
			} catch (Exception e) {
				progressDialogInterface.StartProgressDialog(false);
				e.printStackTrace();
				address = "";
			}
			// Runs on every path, so the spinner always stops even after a match or a parse error.
			progressDialogInterface.StartProgressDialog(false);
			Log.i("Address", address);
		}
	}

	/**
	 * Sends the registration id and device UUID to the app server as path segments: URLPrefix +
	 * "devicetoken/<id>/devicetype/android/unique_id/<uuid>".
	 */
	public class RegisterTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			String responseBody = null;
			String DeviceID = new DeviceUuidFactory(MainActivity.this).getDeviceUuid().toString();
			// MyApplication.reg_id is read when the task runs, so it must be set before execute.
			String url = ConstantCodes.URLPrefix+"devicetoken/"+MyApplication.reg_id+"/devicetype/android/unique_id/"+DeviceID;

			System.out.println("DeviceID"+DeviceID);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams mHttpParams = httpclient.getParams();
				// 30 000 ms limits apply to both connecting and waiting for data.
				HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
				HttpConnectionParams.setSoTimeout(mHttpParams, 30000);

				httpGet.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity responseEntity = httpResponse.getEntity();
				// The body is read only for status 200; any other status returns null, and
				// exceptions return their message. onPostExecute ignores the result.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseBody = EntityUtils.toString(responseEntity);
				}

			} catch (ConnectTimeoutException ex) {
				ex.printStackTrace();
				responseBody = ex.getMessage();
			} catch (SocketTimeoutException ex) {
				ex.printStackTrace();
				responseBody = ex.getMessage();
			} catch (HttpRetryException ex) {
				ex.printStackTrace();
				responseBody = ex.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
				responseBody = ex.getMessage();
			}

			return responseBody;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * The prompt appears only when both coarse and fine location are denied; holding either one
	 * skips it.
	 */
	private void manipulateLocationPermission() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestLocationPermissions();
		} else {
			System.out.println("manipulateLocationPermission else");
		}
	}

	/**
	 * Shared by every request path and matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_LOCATION_STATE = 1;

	/**
	 * If the system asks for a rationale for either permission, the explanation dialog comes
	 * first; otherwise both permissions are requested at once.
	 */
	private void requestLocationPermissions() {
		if (ActivityCompat
				.shouldShowRequestPermissionRationale(
						MainActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
			showAlertPermissions("Required to get Location",
					REQUEST_LOCATION_STATE);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(
				MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			showAlertPermissions("Required to get Location",
					REQUEST_LOCATION_STATE);
		} else {
			ActivityCompat
					.requestPermissions(
							MainActivity.this,
							new String[] {
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.ACCESS_FINE_LOCATION },
							REQUEST_LOCATION_STATE);
		}
	}

	/**
	 * Back can cancel the dialog, but outside touches cannot. Request reissues the permission call
	 * only for REQUEST_LOCATION_STATE; other request types do nothing.
	 */
	void showAlertPermissions(String alertMessage, final int requestType) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Alert");
		builder.setMessage(alertMessage);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("Request",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (requestType == REQUEST_LOCATION_STATE) {
							ActivityCompat
									.requestPermissions(
											MainActivity.this,
											new String[] {
													Manifest.permission.ACCESS_COARSE_LOCATION,
													Manifest.permission.ACCESS_FINE_LOCATION },
											REQUEST_LOCATION_STATE);
						}
					}

				});
		builder.setNegativeButton(getResources().getString(
				android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.support.v7.app.AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case REQUEST_LOCATION_STATE: {
			// Granted with network and location on starts a position read and shows the saved
			// place or a geocoded one. Granted without network shows ("", 1) and disconnects.
			// Granted with location off changes nothing here.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (((MyApplication) getApplicationContext())
						.checkNetworkRechability()) {
					if(isLocationEnabled(this)){
						startLocationUpdates();
						ConstantCodes.mLocationClient.connect();


						SharedPreferences settings = getSharedPreferences(
								getResources().getString(R.string.FragmentKNWPref),
								MODE_PRIVATE);

						String location = settings.getString(getResources()
								.getString(R.string.PlaceName), "");

						MyApplication.LocationName = location;

						if (MyApplication.LocationName != null
								&& !MyApplication.LocationName.equalsIgnoreCase("")) {
							setFragment(new FragmentWeather(
									MyApplication.LocationName,
									progressDialogInterface, 2));
						} else {

							if (latitude != 0 && longitude != 0) {

								if (((MyApplication) getApplicationContext())
										.checkNetworkRechability()) {
									if (isLocationEnabled(MainActivity.this))
										new getLocation()
												.execute(String.valueOf(latitude),
														String.valueOf(longitude));
								} else {
									setFragment(new FragmentWeather("", progressDialogInterface,
											2));
								}
							}
							System.out.println("onRequestPermissionsResult lat laong"
									+ latitude + " " + longitude);
						}
					}
				}else{
					setFragment(new FragmentWeather("", progressDialogInterface,
							1));
					ConstantCodes.mLocationClient.disconnect();
				}
				System.out.printf("If Permisiion granted");
			} else {
				// A denial or cancelled prompt falls back to an empty place name with the third
				// argument 1.
				setFragment(new FragmentWeather("", progressDialogInterface, 1));
				System.out.printf("Else Permisiion granted");

			}
		}

			return;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
	
	/**
	 * From KitKat on, reads LOCATION_MODE; a missing setting leaves locationMode at 0, which
	 * equals LOCATION_MODE_OFF and gives false. Older versions need a non-empty provider list such
	 * as "gps,network"; null or "" gives false.
	 */
	public static boolean isLocationEnabled(Context context) {
	    int locationMode = 0;
	    String locationProviders;
	    boolean isEnabled = true;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }

	        isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;


	    }else{
	          locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	          isEnabled = !TextUtils.isEmpty(locationProviders);
	    }


	    return isEnabled;
	}
	
}
