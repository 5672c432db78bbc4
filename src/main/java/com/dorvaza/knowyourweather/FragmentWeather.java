/*
 * Shows the current weather and a five-day forecast for the place held in the static
 * MyApplication.LocationName, and falls back to the last saved values in SharedPreferences when
 * offline or when a fetch fails. onResume and onRefresh look at the location-settings flag,
 * network reachability, whether location is on, and ln_check, then either start a WebServicesTask,
 * show a settings or network dialog, or restore saved data. The task's background step calls
 * CallWeatherService, which parses the weather XML into weatherInfo and weekInfoArray and then
 * calls CallForSunriseSunsetData. That call adds sun times, fills the views on the UI thread and
 * saves them through SaveDataToSharedPref. DatabaseAddTask adds or removes the shown place as a
 * favourite, and both onResume and onRefresh end by broadcasting a widget update.
 */
package com.dorvaza.knowyourweather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.database.DBhelper;
import com.dorvaza.materialtests.NavigationDrawerFragment;
import com.dorvaza.pojo.FavouriteInfo;
import com.dorvaza.pojo.WeatherInfo;
import com.dorvaza.pojo.WeekInfo;
import com.dorvaza.widget.MyWidgetIntentReceiver;
import com.dorvaza.widget.WidgetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * {@link FragmentWeather} is screen to show weather details of the selected
 * location. It communicates with the Microsoft weather service to fetch the
 * weather details of that location and provides a way to make it favorite.
 * </p>
 */
public class FragmentWeather extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Root view inflated in onCreateView; every findViewById in InitialiseVariables goes through
	 * it, so it must be assigned before that method runs.
	 */
	private View parentView;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView home_header_place, home_header_date, home_header_Time;
	private ImageButton btnFavourite;
	private TextView txtTemparature, txtWeatherType, txtHumidity, txtWind,
			txtSunrise, txtSunset;
	private View viewBottom_1, viewBottom_2;
	/**
	 * Replaced by a fresh object on each parse in CallWeatherService on the background thread,
	 * then read by the UI-thread runnables and by SaveDataToSharedPref.
	 */
	private WeatherInfo weatherInfo = new WeatherInfo();
	/**
	 * Filled by the forecast loop with one entry per forecast element read (five);
	 * SaveDataToSharedPref reads indices 0 to 4, so fewer entries would throw there.
	 */
	private ArrayList<WeekInfo> weekInfoArray = new ArrayList<WeekInfo>();
	/**
	 * Set true in onPreExecute of both task classes and false in their onPostExecute; while true,
	 * onResume and onRefresh skip the branch that starts a fetch for a named place.
	 */
	private boolean isWSLoading = false;
	/**
	 * Favourite state of the shown place, read from the database after each render and flipped by
	 * DatabaseAddTask; SaveDataToSharedPref persists it under IsFavourite.
	 */
	private boolean isFavourite = false;
	/**
	 * Set by onRefresh just before a mode 1 fetch so that task shows no progress dialog; cleared
	 * again in onPostExecute of either task.
	 */
	private boolean isPullToRefresh = false;
	/**
	 * Assigned only by the three-argument constructor; mode 1 tasks call it to show and hide the
	 * progress dialog.
	 */
	private ProgressDialogInterface progressDialogInterface;
	private LinearLayout galleryDocs;
	private ImageView imgWeatherImage, lineBelowPlace, lineBelowRow3;
	NavigationDrawerFragment mNavigationDrawerFragment;
	private DrawerLayout mDrawerLayout;
	DBhelper dbHelper;
	RelativeLayout rel_plus_icon;
	private AdView adView;
	
	/**
	 * str_time holds the relative age text from printDifference, such as "5 minutes ago", shown by
	 * SetDataFromSharedPref; pn_status is the PS_Boolean preference read in onResume, where "true"
	 * suppresses the repeated location prompt.
	 */
	String str_time,pn_status;	

	/**
	 * Editor on the FragmentKNWPref file opened in onResume; onResume and onRefresh queue
	 * PS_Boolean and IsFavPlacename writes on it and commit them once at the end.
	 */
	SharedPreferences.Editor editor;
	  /**
	   * Ad retry task and its timer; a non-null mTimer means retries are running, and the ad
	   * listener and onDestroy null both fields once the timer is cancelled.
	   */
	  MyTimerTask myTask;
	  Timer mTimer;
	/**
	 * Any value other than 2 makes the next onResume or onRefresh branch set it to 2 without
	 * showing its dialog, so prompts appear only from the second pass on.
	 */
	int ln_check;

	/**
	 * Public no-argument constructor that the framework uses to recreate fragments; it leaves
	 * progressDialogInterface null and ln_check at 0.
	 */
	public FragmentWeather() {
	}

	/**
	 * Stores the place in the static MyApplication.LocationName, so the value is shared by the
	 * whole app rather than kept per fragment instance.
	 */
	@SuppressLint("ValidFragment")
	public FragmentWeather(String Location,
			ProgressDialogInterface pdInterface, int ln_check) {
		progressDialogInterface = pdInterface;
		this.ln_check = ln_check;
		MyApplication.LocationName = Location;
	}

	/**
	 * Context of the container view, captured in onCreateView.
	 */
	Context thiscontext;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		parentView = inflater.inflate(R.layout.weather, container, false);
		thiscontext = container.getContext();
		// Must follow the inflate above, because every lookup in InitialiseVariables reads
		// parentView.
		InitialiseVariables();

		// Sets a global back-press flag each time the view is created.
		ConstantCodes.isBackPressed = true;
		
		adView = (AdView)parentView.findViewById( R.id.MyAdView );
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// A failed load starts a timer that reloads the ad every ten seconds, and a successful
		// load stops it.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.e("Error", errorCode+"");
				// retry loading the ad every 10 seconds until it succeeds
				if(mTimer == null)
				{
				myTask = new MyTimerTask(adView,getActivity());
				mTimer = new Timer();
				// Zero initial delay and a 10000 ms period, so the first retry runs at once and
				// then every ten seconds.
				mTimer.scheduleAtFixedRate(myTask, 0, 10000);
				}
			}

			@Override
			public void onAdLoaded() {
			    Log.e("loaded", "loaded");
			    // A cancelled Timer cannot be scheduled again, so both fields are nulled and a
			    // later failure creates a new timer.
			    if(mTimer!=null){
			    mTimer.cancel();
			    mTimer=null;
			    myTask=null;
			    }
			}

			@Override
			public void onAdOpened() {
			    Log.e("opened", "opened");
			    super.onAdOpened();
			}
			});
		return parentView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the ad view together with the fragment; onResume resumes it.
		adView.pause();
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
		// Stops the retry timer so it does not keep reloading ads after the fragment is destroyed.
		if(mTimer != null){
		mTimer.cancel();
		mTimer=null;
		myTask = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		// Refreshes str_time first, so any SetDataFromSharedPref call below shows the current age
		// of the saved data.
		getLastUpdatedTime();
		MyApplication.CurrentFragment = "Weather";

		SharedPreferences settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.FragmentKNWPref), Context.MODE_PRIVATE);
		editor = settings.edit();
		// Defaults to an empty string when the key was never written, which counts as not yet
		// prompted.
		pn_status = settings.getString("PS_Boolean", "");

		// Branch taken on the first resume after the Settings button in showLocationDialog; the
		// flag is cleared so later resumes go through the other branches.
		if (ConstantCodes.isFromLocationSettings) {
			ConstantCodes.isFromLocationSettings = false;

			if (this.isLocationEnabled(getActivity())) {
				if (((MyApplication) getActivity().getApplicationContext())
						.checkNetworkRechability()) {
					// Online with location now on: fetch, and also show the prompt once if
					// PS_Boolean is not yet "true".
					if (ln_check == 2) {
						new WebServicesTask(1).execute();
						 if(!pn_status.equalsIgnoreCase("true"))
						 {
						showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
						// Marks the prompt as shown; like every editor write here it takes effect
						// only at the commit at the end of onResume.
						editor.putString("PS_Boolean", "true");
						 }
					} else {

						ln_check = 2;
						new WebServicesTask(1).execute();
					}

				} else {
					if (ln_check == 2) {
						((MyApplication) getActivity().getApplicationContext())
								.showNetworkDialog(getResources().getString(
										R.string.NoInternet), getActivity());
					} else {
						ln_check = 2;
					}
					// Offline after returning from settings: show the last saved weather instead
					// of fetching.
					SetDataFromSharedPref();
				}
			} else {
				// Location still off: only the network dialog is considered and nothing is
				// restored on this path.
				if (!((MyApplication) getActivity().getApplicationContext())
						.checkNetworkRechability()) {
					((MyApplication) getActivity().getApplicationContext())
							.showNetworkDialog(getResources().getString(
									R.string.NoInternet), getActivity());
					editor.putString("PS_Boolean", "true");
				}
			}
		} else if (MyApplication.LocationName
				.equalsIgnoreCase("SetData")) {
			if (((MyApplication) getActivity().getApplicationContext())
					.checkNetworkRechability()) {
				// Location off: prompt once to enable it, or only set ln_check to 2 on the first
				// pass.
				if (!this.isLocationEnabled(getActivity())) {
					if (((MyApplication) getActivity().getApplicationContext())
							.checkNetworkRechability()) {
						if (ln_check == 2) {
								if(!pn_status.equalsIgnoreCase("true"))
								 {
								showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
								editor.putString("PS_Boolean", "true");
								 }
						}else {
							ln_check=2;
							if(!pn_status.equalsIgnoreCase("true"))
							 {
							showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
							editor.putString("PS_Boolean", "true");
							 }
						}
					} else {
						if (ln_check == 2) {
							((MyApplication) getActivity()
									.getApplicationContext())
									.showNetworkDialog(
											getResources().getString(
													R.string.NoInternet),
											getActivity());
						}else {
							ln_check=2;
						}
					}
				} 
				
				else {

					// Location on: the same prompt is still shown when PS_Boolean is not "true".
					if (ln_check == 2) {
						if(!pn_status.equalsIgnoreCase("true"))
						 {
						showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
						editor.putString("PS_Boolean", "true");
						 }
					} else {

						ln_check = 2;
						if(!pn_status.equalsIgnoreCase("true"))
						 {
						showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
						editor.putString("PS_Boolean", "true");
						 }
					}

				}
				
			} 
			
			else {
				// Offline: the network dialog appears only once ln_check is already 2.
				if (ln_check == 2) {
					((MyApplication) getActivity().getApplicationContext())
							.showNetworkDialog(getResources().getString(
									R.string.NoInternet), getActivity());
				}else {
					ln_check=2;
				}
			}
			SetDataFromSharedPref();

		} else if (MyApplication.LocationName != null
				&& MyApplication.LocationName.toString().trim().length() > 0
				&& isWSLoading == false) {
			// Hides the add-location placeholder because a place is set.
			rel_plus_icon.setVisibility(View.GONE);

			if (((MyApplication) getActivity().getApplicationContext())
					.checkNetworkRechability()) {
				if (this.isLocationEnabled(getActivity())) {

					// Location on and online: fetch, and mark PS_Boolean "true" without showing
					// any prompt.
					if (ln_check == 2) {
						new WebServicesTask(1).execute();
						if(!pn_status.equalsIgnoreCase("true"))
						editor.putString("PS_Boolean", "true");
					}  else {
						ln_check = 2;
						new WebServicesTask(1).execute();
					}
				}  
				
				else {
					// Location off but online: fetch anyway and prompt once to enable location.
					if (((MyApplication) getActivity().getApplicationContext())
							.checkNetworkRechability()) {

						if (ln_check == 2) {
							new WebServicesTask(1).execute();
							if(!pn_status.equalsIgnoreCase("true"))
							 {
							showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
							editor.putString("PS_Boolean", "true");
							 }
						}  else {
							ln_check = 2;
							new WebServicesTask(1).execute();
						}
						} else {
						if (ln_check == 2) {
							((MyApplication) getActivity()
									.getApplicationContext())
									.showNetworkDialog(
											getResources().getString(
													R.string.NoInternet),
											getActivity());
						}else {
							ln_check=2;
						}
						SetDataFromSharedPref();
					}
				}
			} else {

				// Offline: show the prompt with the no-internet text once, then restore saved
				// data.
				if (ln_check == 2) {
					if(!pn_status.equalsIgnoreCase("true"))
					 {
					showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NoInternet),getActivity());
					editor.putString("PS_Boolean", "true");
					 }
				} else {
					ln_check = 2;
				}
				String location = settings.getString(getResources()
						.getString(R.string.PlaceName), "");

				// Copies the saved place name into IsFavPlacename; SetDataFromSharedPref compares
				// the two names to decide whether the saved favourite flag sets the star icon.
				if (location != null && !location.equalsIgnoreCase(""))
					editor.putString(
							getResources()
									.getString(
											R.string.IsFavPlacename),
							location);

				SetDataFromSharedPref();
			}

			// Disconnects the shared location client once this branch is done.
			ConstantCodes.mLocationClient.disconnect();

		} else {

			String location = settings.getString(getResources().getString(
					R.string.PlaceName), "");
			
			if (location != null && !location.equalsIgnoreCase(""))
				editor.putString(
						getResources()
								.getString(
										R.string.IsFavPlacename),
						location);

			if (((MyApplication) getActivity().getApplicationContext())
					.checkNetworkRechability()) {

				// Location on and online: nothing is fetched or restored on this path.
				if (this.isLocationEnabled(getActivity())) {

					System.out.println("");

				}   
				else {
					if (ln_check == 2) {
						
						if(!pn_status.equalsIgnoreCase("true"))
						 {
						showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NetworkMessage),getActivity());
						 
						editor.putString("PS_Boolean", "true");
						 }
						
					} else {
						ln_check = 2;
					}
					
					SetDataFromSharedPref();
				}
			} 
			
			else {
				
				// Offline: prompt once with the no-internet text, then show the saved weather.
				if (ln_check == 2) {
					
					if(!pn_status.equalsIgnoreCase("true"))
					 {
					showLocationDialog(getString(R.string.msg_alert),getResources().getString(R.string.NoInternet),getActivity());
					editor.putString("PS_Boolean", "true");
					 }
				} else {
					ln_check = 2;
				}
				SetDataFromSharedPref();

			}

		}

		// Commits every PS_Boolean and IsFavPlacename write queued on the editor above in one
		// step.
		editor.commit();
		// Every resume asks the home-screen widget to update.
		buildButtonPendingIntent(getActivity());

	}


	/**
	 * This method is used to initialise all the variables and controls in this
	 * screen.
	 */
	private void InitialiseVariables() {
		
		// Both drawer lookups go through the host activity, which must contain R.id.drawer and
		// R.id.fragment_drawer; onClick uses mNavigationDrawerFragment.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.drawer);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_drawer);
		
		mSwipeLayout = (SwipeRefreshLayout) parentView
				.findViewById(R.id.swipe_container);
		rel_plus_icon = (RelativeLayout) parentView
				.findViewById(R.id.add_plus_icon_container);
		// This fragment receives pull-down refreshes through onRefresh.
		mSwipeLayout.setOnRefreshListener(this);
		dbHelper = new DBhelper(getActivity());
		// Typefaces are loaded from the asset fonts each time the view is created and applied to
		// the header and detail texts.
		Typeface mycustom_font = Typeface.createFromAsset(getActivity()
				.getAssets(), "roboto_regular.ttf");
		Typeface mycustom_font_bold = Typeface.createFromAsset(getActivity()
				.getAssets(), "roboto_bold.ttf");

		home_header_place = (TextView) parentView.findViewById(R.id.txtPlace);
		home_header_date = (TextView) parentView.findViewById(R.id.txtDate);
		home_header_Time = (TextView) parentView.findViewById(R.id.txtTime);

		home_header_place.setTypeface(mycustom_font);
		home_header_date.setTypeface(mycustom_font);
		home_header_Time.setTypeface(mycustom_font);

		btnFavourite = (ImageButton) parentView
				.findViewById(R.id.btnFavourite);
		btnFavourite.setOnClickListener(this);

		txtTemparature = (TextView) parentView
				.findViewById(R.id.txtTemparature);
		txtHumidity = (TextView) parentView.findViewById(R.id.txtHumidity);
		txtWind = (TextView) parentView.findViewById(R.id.txtWind);
		txtSunrise = (TextView) parentView.findViewById(R.id.txtSunrise);
		txtSunset = (TextView) parentView.findViewById(R.id.txtSunset);
		txtWeatherType = (TextView) parentView
				.findViewById(R.id.txtWeatherType);
		txtTemparature.setTypeface(mycustom_font_bold);
		txtHumidity.setTypeface(mycustom_font);
		txtWind.setTypeface(mycustom_font);
		txtSunrise.setTypeface(mycustom_font);
		txtSunset.setTypeface(mycustom_font);
		txtWeatherType.setTypeface(mycustom_font);
		

		viewBottom_1 = parentView.findViewById(R.id.viewBottom_1);
		viewBottom_2 = parentView.findViewById(R.id.viewBottom_2);
		

		galleryDocs = (LinearLayout) parentView.findViewById(R.id.galleryDocs);
		imgWeatherImage = (ImageView) parentView
				.findViewById(R.id.imgWeatherImage);

		lineBelowPlace = (ImageView) parentView
				.findViewById(R.id.lineBelowPlace);

		lineBelowRow3 = (ImageView) parentView.findViewById(R.id.lineBelowRow3);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh
	 * ()
	 */
	@Override
	public void onRefresh() {
		// Recomputes the age text before any restore below, as onResume does.
		getLastUpdatedTime();
		// "SetData" mode: restore saved data only when location is off; in both cases the spinner
		// is stopped and no fetch starts.
		if (MyApplication.LocationName
				.equalsIgnoreCase("SetData")) {
			if (!this.isLocationEnabled(getActivity())) {
				if (((MyApplication) getActivity().getApplicationContext())
						.checkNetworkRechability()) {

					// Has the same effect as assigning 2 directly.
					if (ln_check != 2) {
						ln_check = 2;
					}

				} else {
					if (ln_check == 2) {
						((MyApplication) getActivity().getApplicationContext())
								.showNetworkDialog(getResources().getString(
										R.string.NoInternet), getActivity());
						editor.putString("PS_Boolean", "true");
					} else {
						ln_check = 2;
					}

				}

				SetDataFromSharedPref();
			}
			mSwipeLayout.setRefreshing(false);
		} else if (MyApplication.LocationName != null
				&& MyApplication.LocationName.toString().trim().length() > 0
				&& isWSLoading == false) {

			// Named place with location on: fetch when online, otherwise show the network dialog
			// once and restore saved data.
			if (this.isLocationEnabled(getActivity())) {

				if (((MyApplication) getActivity().getApplicationContext())
						.checkNetworkRechability()) {
					if (!this.isLocationEnabled(getActivity())) {

						if (ln_check == 2) {
							new WebServicesTask(1).execute();
						} else {
							ln_check = 2;
							new WebServicesTask(1).execute();
						}

					} else {
						// Runs when location is still on at this second check; fetches without
						// changing ln_check.
						new WebServicesTask(1).execute();
					}
				} else {
					if (ln_check == 2) {
						((MyApplication) getActivity().getApplicationContext())
								.showNetworkDialog(getResources().getString(
										R.string.NoInternet), getActivity());
					} else {
						ln_check = 2;
					}
					SetDataFromSharedPref();
				}
			} else {
				if (((MyApplication) getActivity().getApplicationContext())
						.checkNetworkRechability()) {
					// Tells the mode 1 task to skip the progress dialog, because the user started
					// this refresh by pulling down.
					isPullToRefresh = true;
					if (ln_check == 2) {
						new WebServicesTask(1).execute();
					}  else {
						ln_check = 2;
						new WebServicesTask(1).execute();
					}

				} else {
					if (ln_check == 2) {
						((MyApplication) getActivity().getApplicationContext())
								.showNetworkDialog(getResources().getString(
										R.string.NoInternet), getActivity());
						editor.putString("PS_Boolean", "true");
					} else {
						ln_check = 2;
					}
					SetDataFromSharedPref();
				}
			}

			// Stops the spinner right after the task is started, so a mode 1 fetch runs without
			// it.
			mSwipeLayout.setRefreshing(false);
			ConstantCodes.mLocationClient.disconnect();

		} else {

			// No place name: prompt to enable location only when no place was ever saved, then try
			// a fetch in mode 2.
			if (((MyApplication) getActivity().getApplicationContext())
					.checkNetworkRechability()) {

				if (this.isLocationEnabled(getActivity())) {

				} else {

					if (ln_check == 2) {
						SharedPreferences setting_lo = getActivity()
								.getSharedPreferences(
										getActivity()
												.getResources()
												.getString(
														R.string.FragmentKNWPref),
										Context.MODE_PRIVATE);

						String location_lo = setting_lo
								.getString(
										getActivity()
												.getResources()
												.getString(
														R.string.PlaceName), "");

						if (location_lo == null
								|| location_lo.equalsIgnoreCase("")) {
							showLocationDialog(getString(R.string.msg_alert),
									getResources().getString(
											R.string.NetworkMessage),
									getActivity());
						}
					}

					else {
						ln_check = 2;
					}
				}

				// Connects the shared location client, then starts a mode 2 task, whose
				// onPreExecute uses the swipe spinner instead of the progress dialog.
				ConstantCodes.mLocationClient.connect();
				new WebServicesTask(2).execute();
			} else {
				if (ln_check == 2) {

					((MyApplication) getActivity().getApplicationContext())
							.showNetworkDialog(getResources().getString(
									R.string.NoInternet), getActivity());
					editor.putString("PS_Boolean", "true");

				} else {
					ln_check = 2;
				}

				// Offline with no place name: show whatever was saved before.
				SetDataFromSharedPref();
			}
			mSwipeLayout.setRefreshing(false);

		}

		// Commits the PS_Boolean writes queued above.
		editor.commit();
		// Reports the pull-down to the app's analytics tracker.
		MyApplication.getInstance().trackEvent("Home Screen", "Pull Down", "");

		buildButtonPendingIntent(getActivity());

	}

	/**
	 * On KitKat and later a missing LOCATION_MODE setting leaves locationMode at 0, which equals
	 * LOCATION_MODE_OFF and gives false; earlier versions treat an empty or null allowed-providers
	 * list as disabled.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * Non-cancelable prompt whose Settings button sets isFromLocationSettings before opening the
	 * location settings screen, so the next onResume takes the returning-from-settings branch.
	 */
	public void showLocationDialog(String title, String msg,final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Alert");

		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(
				getResources().getString(R.string.msg_settings),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Must be set before the settings screen starts, because onResume reads it
						// when the user comes back.
						ConstantCodes.isFromLocationSettings = true;
						dialog.dismiss();
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// NEW_TASK lets the settings screen start from a context that is not an
						// activity.
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(myIntent);

					}
				});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();
	}

	/**
	 * Runs on the AsyncTask worker thread and fills weatherInfo and weekInfoArray. It returns "1"
	 * on HTTP failure, timeout or any exception, null when the response has no weather element,
	 * and otherwise the value of CallForSunriseSunsetData.
	 */
	private String CallWeatherService(String degree) {

		String url;
		String result = null;

		// Builds the query from the degree type in MyApplication.degretype, a fixed en-US culture
		// and the URL-encoded place name.
		url = ConstantCodes.WeatherURLPrefix + "data.aspx?weadegreetype="
				+ MyApplication.degretype + "&culture=en-US&weasearchstr="
				+ URLEncoder.encode(MyApplication.LocationName);

		System.out.println(url);

		HttpURLConnection urlConnection = null;

		try {

			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			// A connect taking longer than 15 seconds ends in the SocketTimeoutException handler
			// below.
			urlConnection.setConnectTimeout(15000);
			urlConnection
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			// getResponseCode sends the request and blocks until the status line arrives.
			int responseCode = urlConnection.getResponseCode();

			System.out.println("ResponseCode " + responseCode);
			// retry with the alternate query format
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				url = ConstantCodes.WeatherURLPrefix + "data.aspx?weasearchstr="
						+ URLEncoder.encode(MyApplication.LocationName)
						+ "&culture=en-US&weadegreetype="
						+ MyApplication.degretype + "&src=outlook";

				System.out.println(url);
				urlConnection.disconnect();
				urlConnection = null;
				urlConnection = (HttpURLConnection) new URL(url)
						.openConnection();
				urlConnection
						.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

			}
			// A second non-200 returns "1" without any alert; the finally block still disconnects.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = "1";
				return result;
			}
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			// Parses the response body straight from the stream into a DOM; a parse error goes to
			// the general Exception handler.
			Document doc = db.parse(urlConnection.getInputStream());
			Element root = doc.getDocumentElement();
			NodeList weatherlist = root.getElementsByTagName("weather");
			// Zero weather elements means the place was not found: the else branch shows an alert
			// and result stays null.
			if (weatherlist.getLength() > 0) {
				CharSequence currentDateTime = null;
				Date date = new Date();
				weatherInfo = new WeatherInfo();
				weekInfoArray = new ArrayList<WeekInfo>();
				// The bound of 1 means only the first weather element is read, even when the
				// service returns several matches.
				for (int i = 0; i < 1; i++) {
					NamedNodeMap properties = weatherlist.item(i)
							.getAttributes();
					for (int j = 0; j < properties.getLength(); j++) {
						Node property = properties.item(j);
						String name = property.getNodeName();
						// One fixed percent-encoded sequence is replaced by a plain "a", then the
						// name is URL-decoded as UTF-8.
						if (name.equalsIgnoreCase("encodedlocationname")) {
							String decodeString = property.getNodeValue();
							if (decodeString.contains("%c4%81")) {
								decodeString = decodeString.replace("%c4%81",
										"a");
							}
							weatherInfo.setLocation(URLDecoder.decode(
									decodeString, "UTF-8"));
						} else if (name.equalsIgnoreCase("degreetype")) {
							weatherInfo.setDegreeType(property.getNodeValue());
						} else if (name.equalsIgnoreCase("lat")) {
							weatherInfo.setLatitude(property.getNodeValue());
						} else if (name.equalsIgnoreCase("long")) {
							weatherInfo.setLongitude(property.getNodeValue());
						}
					}
					// Searched from the root, so the first current element in the whole document
					// is used.
					NodeList currentlist = root
							.getElementsByTagName("current");
					for (int k = 0; k < 1; k++) {
						NamedNodeMap currentproperties = currentlist.item(k)
								.getAttributes();
						for (int j = 0; j < currentproperties.getLength(); j++) {
							Node property = currentproperties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("temperature")) {
								weatherInfo.setTemparature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("skycode")) {
								weatherInfo
										.setSkyCode(property.getNodeValue());
							} else if (name.equalsIgnoreCase("skytext")) {
								weatherInfo.setWeatherType(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("date")) {
								// Expects year-month-day split by '-'; the Date setters take the
								// year minus 1900 and a zero-based month, so year Y and month M
								// become Y - 1900 and M - 1, formatted as "dd MMMM yyyy".
								String[] dateSplit = property.getNodeValue()
										.split("-");
								date.setYear(Integer.parseInt(dateSplit[0]) - 1900);
								date.setMonth(Integer.parseInt(dateSplit[1]) - 1);
								date.setDate(Integer.parseInt(dateSplit[2]));

								currentDateTime = DateFormat.format(
										"dd MMMM yyyy", date.getTime());
								weatherInfo.setDate(currentDateTime.toString());
							} else if (name.equalsIgnoreCase("shortday")) {
								weatherInfo.setDate(property.getNodeValue()
										+ ", " + currentDateTime);
							} else if (name.equalsIgnoreCase("humidity")) {
								weatherInfo
										.setHumidity(property.getNodeValue());
							} else if (name.equalsIgnoreCase("winddisplay")) {
								weatherInfo.setWind(property.getNodeValue());
								// Stops the attribute loop at winddisplay, so any attributes after
								// it in map order are not read.
								break;
							}
						}
					}
					NodeList forecastlist = root
							.getElementsByTagName("forecast");
					// Reads exactly five forecast elements; with fewer, item(k) returns null and
					// the exception goes to the not-found alert below.
					for (int k = 0; k < 5; k++) {
						WeekInfo weekInfo = new WeekInfo();
						NamedNodeMap forecastproperties = forecastlist.item(k)
								.getAttributes();
						for (int j = 0; j < forecastproperties.getLength(); j++) {
							Node property = forecastproperties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("low")) {
								weekInfo.setMinTemperature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("high")) {
								weekInfo.setMaxTemperature(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("skycodeday")) {
								weekInfo.setWeatherImage(property
										.getNodeValue());
							} else if (name.equalsIgnoreCase("shortday")) {
								weekInfo.setWeekShortDay(property
										.getNodeValue());
								// Stops at shortday; attributes after it in map order are not read
								// for this day.
								break;
							}

						}

						weekInfoArray.add(weekInfo);
					}
				}
				// Closes the weather connection before the second request starts.
				urlConnection.disconnect();

				// The sun times call also renders and saves the data, so the screen updates only
				// if it succeeds.
				result = CallForSunriseSunsetData();
			} else {
				// Not found: restore the saved data, alert the user and set LocationName back to
				// the place currently shown in the header.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						SetDataFromSharedPref();
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setTitle(R.string.alertDialogTitle);
						alert.setMessage("Weather of "
								+ MyApplication.LocationName + " is not found.");

						alert.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						// Creating final alert dialog object
						AlertDialog alert11 = alert.create();

						// Here we will show the alert dialog
						alert11.show();
						MyApplication.LocationName = home_header_place.getText()
								.toString();
					}
				});
			}
			// Records the fetch time for the "Last updated" text; this also runs when no weather
			// element was found.
			SetLastUpdatedTimeSharedPref();
		} catch (java.net.SocketTimeoutException ioTimeoutException) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					SetDataFromSharedPref();
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(R.string.alertDialogTitle);
					alert.setMessage("Connection timeout ");

					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// Creating final alert dialog object
					AlertDialog alert11 = alert.create();

					// Here we will show the alert dialog
					alert11.show();
					MyApplication.LocationName = home_header_place.getText()
							.toString();
				}
			});
			return "1";
		} catch (Exception e) {
			e.printStackTrace();

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					SetDataFromSharedPref();
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(R.string.alertDialogTitle);
					alert.setMessage("Weather of "
							+ MyApplication.LocationName + " is not found.");

					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// Creating final alert dialog object
					AlertDialog alert11 = alert.create();

					// Here we will show the alert dialog
					alert11.show();
					MyApplication.LocationName = home_header_place.getText()
							.toString();
				}
			});

			return "1";
		} 

		finally {

			// Runs on every exit path, including the early returns above.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Reads the stream line by line and appends '\n' after each line, the last included; an
	 * IOException is printed and the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Increments the receiver's static click counter, then sends an explicit broadcast with the
	 * widget update action to MyWidgetIntentReceiver.
	 */
	public void buildButtonPendingIntent(Context context) {
		// initiate widget update request
		MyWidgetIntentReceiver.clickCount++;

		Intent intent = new Intent(context, MyWidgetIntentReceiver.class);
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		context.sendBroadcast(intent);

	}

	/**
	 * Uses the latitude and longitude set by the weather parse, so it must run after
	 * CallWeatherService has filled weatherInfo. It returns "1" when rendered while attached, "2"
	 * when rendered while detached, and "" on timeout or when nothing is rendered.
	 */
	private String CallForSunriseSunsetData() {
		String url;
		String result = "";

		url = ConstantCodes.SunURLPrefix + "timezone?lat="
				+ weatherInfo.getLatitude() + "&lng="
				+ weatherInfo.getLongitude()
				+ "&username=YOUR_GEONAMES_USERNAME&style=full";
		
		HttpURLConnection urlConnection = null;

		try {
			URL urlAsObject = new URL(url);
			urlConnection = (HttpURLConnection) urlAsObject.openConnection();
			// Only a connect timeout is set; a connect taking longer than 15 seconds lands in the
			// SocketTimeoutException handler.
			urlConnection.setConnectTimeout(15000);

			// A non-200 status is turned into an IOException so that it reaches the general
			// handler below.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(urlConnection.getInputStream());
				Element root = doc.getDocumentElement();
				NodeList weatherlist = root.getElementsByTagName("timezone");
				Boolean found = false;
				// Reads sunrise and sunset from the child elements of each timezone element; the
				// break at sunset leaves only the inner loop.
				for (int i = 0; i < weatherlist.getLength() && !found; i++) {
					NodeList properties = weatherlist.item(i).getChildNodes();
					for (int j = 0; j < properties.getLength() && !found; j++) {
						Node property = properties.item(j);
						String name = property.getNodeName();

						if (name.equalsIgnoreCase("sunrise")) {
							// The first child of the element is its text node, which holds the
							// time string.
							weatherInfo.setSunrise(property.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase("sunset")) {
							weatherInfo.setSunset(property.getFirstChild()
									.getNodeValue());
							break;
						}
					}

				}

				urlConnection.disconnect();
				// Attaches the parsed forecast list before the object is stored and rendered.
				weatherInfo.setWeekInfo(weekInfoArray);
				// When attached, the result is stored on the application object and rendered from
				// there.
				if(isAdded())
				{
				((MyApplication) getActivity().getApplicationContext())
						.setWeatherInfo(weatherInfo);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						txtHumidity.setVisibility(View.VISIBLE);
						txtWind.setVisibility(View.VISIBLE);
						txtSunrise.setVisibility(View.VISIBLE);
						txtSunset.setVisibility(View.VISIBLE);
						btnFavourite.setVisibility(View.VISIBLE);
						lineBelowPlace.setVisibility(View.VISIBLE);
						lineBelowRow3.setVisibility(View.VISIBLE);

						// Parses the stored sky code as an int, maps it to a drawable name and
						// resolves that name to a resource id in this package; a non-numeric code
						// throws NumberFormatException.
						imgWeatherImage
								.setImageDrawable(getResources()
										.getDrawable(
												getResources()
														.getIdentifier(
																((MyApplication) getActivity()
																		.getApplicationContext())
																		.GetImageNameFromWeatherCode(Integer
																				.parseInt(((MyApplication) getActivity()
																						.getApplicationContext())
																						.getWeatherInfo()
																						.getSkyCode())),
																"drawable",
																getActivity()
																		.getPackageName())));

						txtTemparature.setText(((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getTemparature()
								+ ConstantCodes.degreeSymbol
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
						txtWeatherType
								.setText(((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getWeatherType());
						txtHumidity.setText(getResources().getString(
								R.string.humidity)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getHumidity() + "%");
						txtWind.setText(getResources()
								.getString(R.string.wind)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getWind());
						// substring(11, 16) takes characters 11 to 15, so a value shaped like
						// "yyyy-MM-dd HH:mm" yields "HH:mm"; a shorter value throws.
						txtSunrise
								.setText(getResources().getString(
										R.string.sunrise)
										+ " "
										+ ((MyApplication) getActivity()
												.getApplicationContext())
												.getWeatherInfo().getSunrise()
												.substring(11, 16));
						txtSunset.setText(getResources()
								.getString(R.string.sunset)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getSunset()
										.substring(11, 16));

						// Clears the forecast row; SetGallery clears it again before adding the
						// new rows.
						galleryDocs.removeAllViews();
						SetGallery(((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getWeekInfo(), ((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getDegreeType());

						home_header_place.setText(weatherInfo.getLocation());
						home_header_date.setText(weatherInfo.getDate());
						// The header says just now because SetLastUpdatedTimeSharedPref records
						// the same moment.
						home_header_Time.setText("Last updated just now");

						DBhelper dBhelper = new DBhelper(getActivity());
						// Favourite state comes from the database by location name, not from
						// preferences.
						isFavourite = dBhelper.IsfavouriteButton(weatherInfo
								.getLocation());

						viewBottom_1.setVisibility(View.VISIBLE);
						viewBottom_2.setVisibility(View.VISIBLE);

						if (isFavourite) {
							btnFavourite
									.setImageResource(R.drawable.add_fav_hover);
						} else {
							btnFavourite.setImageResource(R.drawable.add_fav);
						}

						// Must run after the views are filled, because SaveDataToSharedPref reads
						// the text back from these views.
						SaveDataToSharedPref();
					}
				});
				result = "1";
				}
				else if (getActivity() != null)
				{
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						txtHumidity.setVisibility(View.VISIBLE);
						txtWind.setVisibility(View.VISIBLE);
						txtSunrise.setVisibility(View.VISIBLE);
						txtSunset.setVisibility(View.VISIBLE);
						btnFavourite.setVisibility(View.VISIBLE);
						lineBelowPlace.setVisibility(View.VISIBLE);
						lineBelowRow3.setVisibility(View.VISIBLE);

						imgWeatherImage
								.setImageDrawable(getResources()
										.getDrawable(
												getResources()
														.getIdentifier(
																((MyApplication) getActivity()
																		.getApplicationContext())
																		.GetImageNameFromWeatherCode(Integer
																				.parseInt(((MyApplication) getActivity()
																						.getApplicationContext())
																						.getWeatherInfo()
																						.getSkyCode())),
																"drawable",
																getActivity()
																		.getPackageName())));

						txtTemparature.setText(((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getTemparature()
								+ ConstantCodes.degreeSymbol
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getDegreeType());
						txtWeatherType
								.setText(((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getWeatherType());
						txtHumidity.setText(getResources().getString(
								R.string.humidity)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getHumidity() + "%");
						txtWind.setText(getResources()
								.getString(R.string.wind)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getWind());
						txtSunrise
								.setText(getResources().getString(
										R.string.sunrise)
										+ " "
										+ ((MyApplication) getActivity()
												.getApplicationContext())
												.getWeatherInfo().getSunrise()
												.substring(11, 16));
						txtSunset.setText(getResources()
								.getString(R.string.sunset)
								+ " "
								+ ((MyApplication) getActivity()
										.getApplicationContext())
										.getWeatherInfo().getSunset()
										.substring(11, 16));

						galleryDocs.removeAllViews();
						SetGallery(((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getWeekInfo(), ((MyApplication) getActivity()
								.getApplicationContext()).getWeatherInfo()
								.getDegreeType());

						home_header_place.setText(weatherInfo.getLocation());
						home_header_date.setText(weatherInfo.getDate());
						home_header_Time.setText("Last updated just now");

						DBhelper dBhelper = new DBhelper(getActivity());
						isFavourite = dBhelper.IsfavouriteButton(weatherInfo
								.getLocation());

						viewBottom_1.setVisibility(View.VISIBLE);
						viewBottom_2.setVisibility(View.VISIBLE);

						if (isFavourite) {
							btnFavourite
									.setImageResource(R.drawable.add_fav_hover);
						} else {
							btnFavourite.setImageResource(R.drawable.add_fav);
						}

						SaveDataToSharedPref();
					}
				});

				result = "2";
				}

			} else {
				// Any other status becomes an IOException, which the general catch rethrows as a
				// RuntimeException while the fragment is attached.
				throw new IOException("Sun service answered " + urlConnection.getResponseCode());
			}

		} catch (java.net.SocketTimeoutException ioTimeoutException) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					SetDataFromSharedPref();
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(R.string.alertDialogTitle);
					alert.setMessage("Connection timeout ");

					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// Creating final alert dialog object
					AlertDialog alert11 = alert.create();

					// Here we will show the alert dialog
					alert11.show();
					MyApplication.LocationName = home_header_place.getText()
							.toString();
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
			// CallWeatherService's handler restores the saved weather and tells the user.
			if (isAdded())
				throw new RuntimeException(e);
		} finally {
			urlConnection.disconnect();
		}
		return result;
	}

	/**
	 * This method is used to save data and all details which is fetched from
	 * web service to sharedPreference for that WeatherView Fragment.
	 */
	public void SaveDataToSharedPref() {

		// Saves the displayed text with its labels, for example the humidity label plus the value
		// and "%", so SetDataFromSharedPref can put each value back unchanged.
		SharedPreferences settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.FragmentKNWPref), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(getResources().getString(R.string.PlaceName),
				home_header_place.getText().toString());

		editor.putString(getResources().getString(R.string.Date),
				home_header_date.getText().toString());

		// TimewithDate joins the header date with the current time in 12-hour "hh:mm a" form, such
		// as "03:45 PM".
		String date = home_header_date.getText().toString();
		Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String formattedDate1 = df.format(c.getTime());

		editor.putString(getResources().getString(R.string.TimewithDate), date+" "+formattedDate1);

		editor.putString(
				getResources().getString(R.string.Temparature),
				txtTemparature.getText().toString());

		editor.putString(
				getResources().getString(R.string.WeatherType),
				txtWeatherType.getText().toString());

		// Stores the raw sky code, which SetDataFromSharedPref later parses as an int to pick the
		// image.
		editor.putString(getResources().getString(R.string.WeatherImage),
				((MyApplication) getActivity().getApplicationContext())
						.getWeatherInfo().getSkyCode());

		editor.putString(getResources().getString(R.string.Humidity),
				txtHumidity.getText().toString());

		editor.putString(getResources().getString(R.string.Wind), txtWind
				.getText().toString());

		editor.putString(getResources().getString(R.string.Sunrise), txtSunrise
				.getText().toString());

		editor.putString(getResources().getString(R.string.Sunset), txtSunset
				.getText().toString());

		editor.putBoolean(getResources().getString(R.string.IsFavourite),
				isFavourite);

		editor.putString(
				getResources().getString(R.string.DegreeType),
				((MyApplication) getActivity().getApplicationContext())
						.getWeatherInfo().getDegreeType());

		// The five forecast days are saved under fixed Day1 to Day5 keys, read from list indices 0
		// to 4.
		editor.putString(getResources().getString(R.string.Day1ShortName),
				weatherInfo.getWeekInfo().get(0).getWeekShortDay());
		editor.putString(getResources().getString(R.string.Day1MaxTemp),
				weatherInfo.getWeekInfo().get(0).getMaxTemperature());
		editor.putString(getResources().getString(R.string.Day1MinTemp),
				weatherInfo.getWeekInfo().get(0).getMinTemperature());
		editor.putString(getResources().getString(R.string.Day1Image),
				weatherInfo.getWeekInfo().get(0).getWeatherImage());

		editor.putString(getResources().getString(R.string.Day2ShortName),
				weatherInfo.getWeekInfo().get(1).getWeekShortDay());
		editor.putString(getResources().getString(R.string.Day2MaxTemp),
				weatherInfo.getWeekInfo().get(1).getMaxTemperature());
		editor.putString(getResources().getString(R.string.Day2MinTemp),
				weatherInfo.getWeekInfo().get(1).getMinTemperature());
		editor.putString(getResources().getString(R.string.Day2Image),
				weatherInfo.getWeekInfo().get(1).getWeatherImage());

		editor.putString(getResources().getString(R.string.Day3ShortName),
				weatherInfo.getWeekInfo().get(2).getWeekShortDay());
		editor.putString(getResources().getString(R.string.Day3MaxTemp),
				weatherInfo.getWeekInfo().get(2).getMaxTemperature());
		editor.putString(getResources().getString(R.string.Day3MinTemp),
				weatherInfo.getWeekInfo().get(2).getMinTemperature());
		editor.putString(getResources().getString(R.string.Day3Image),
				weatherInfo.getWeekInfo().get(2).getWeatherImage());

		editor.putString(getResources().getString(R.string.Day4ShortName),
				weatherInfo.getWeekInfo().get(3).getWeekShortDay());
		editor.putString(getResources().getString(R.string.Day4MaxTemp),
				weatherInfo.getWeekInfo().get(3).getMaxTemperature());
		editor.putString(getResources().getString(R.string.Day4MinTemp),
				weatherInfo.getWeekInfo().get(3).getMinTemperature());
		editor.putString(getResources().getString(R.string.Day4Image),
				weatherInfo.getWeekInfo().get(3).getWeatherImage());

		editor.putString(getResources().getString(R.string.Day5ShortName),
				weatherInfo.getWeekInfo().get(4).getWeekShortDay());
		editor.putString(getResources().getString(R.string.Day5MaxTemp),
				weatherInfo.getWeekInfo().get(4).getMaxTemperature());
		editor.putString(getResources().getString(R.string.Day5MinTemp),
				weatherInfo.getWeekInfo().get(4).getMinTemperature());
		editor.putString(getResources().getString(R.string.Day5Image),
				weatherInfo.getWeekInfo().get(4).getWeatherImage());
		// commit writes synchronously, so the values can be read as soon as this method returns.
		editor.commit();
	}

	/**
	 * This method is used to fetch saved data from sharedPreferences and set on
	 * the Views.
	 */
	public void SetDataFromSharedPref() {
		// An empty saved PlaceName means nothing was ever saved, so only the add-location
		// placeholder is shown.
		SharedPreferences settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.FragmentKNWPref), Context.MODE_PRIVATE);

		String location = settings.getString(
				getResources().getString(R.string.PlaceName), "");
		if (location != null && !location.equalsIgnoreCase("")) {

			rel_plus_icon.setVisibility(View.GONE);
			txtHumidity.setVisibility(View.VISIBLE);
			txtWind.setVisibility(View.VISIBLE);
			txtSunrise.setVisibility(View.VISIBLE);
			txtSunset.setVisibility(View.VISIBLE);

			home_header_place.setVisibility(View.VISIBLE);
			home_header_date.setVisibility(View.VISIBLE);

			txtTemparature.setVisibility(View.VISIBLE);
			txtWeatherType.setVisibility(View.VISIBLE);
			imgWeatherImage.setVisibility(View.VISIBLE);
			viewBottom_1.setVisibility(View.VISIBLE);
			viewBottom_2.setVisibility(View.VISIBLE);
			btnFavourite.setVisibility(View.VISIBLE);
			lineBelowPlace.setVisibility(View.VISIBLE);
			lineBelowRow3.setVisibility(View.VISIBLE);

			home_header_place.setText(settings.getString(
					getResources().getString(R.string.PlaceName), ""));
			String date = settings.getString(
					getResources().getString(R.string.Date), "");
			home_header_date.setText(date);
			// str_time stays null until getLastUpdatedTime finds a saved time, and in that case
			// the header time is left unchanged.
			if(str_time != null && !str_time.equalsIgnoreCase(""))
			{
			home_header_Time.setText("Last updated "+str_time);
			}
			

			txtTemparature.setText(settings.getString(
					getResources().getString(R.string.Temparature), ""));

			txtWeatherType.setText(settings.getString(
					getResources().getString(R.string.WeatherType), ""));

			// A missing image code defaults to "0" before it is parsed and mapped to a drawable.
			imgWeatherImage
					.setImageDrawable(getResources()
							.getDrawable(
									getResources()
											.getIdentifier(
													((MyApplication) getActivity()
															.getApplicationContext())
															.GetImageNameFromWeatherCode(Integer
																	.parseInt(settings.getString(
																			getResources()
																					.getString(
																							R.string.WeatherImage),
																			"0"))),
													"drawable",
													getActivity()
															.getPackageName())));

			txtHumidity.setText(settings.getString(
					getResources().getString(R.string.Humidity), ""));

			txtWind.setText(settings.getString(
					getResources().getString(R.string.Wind), ""));

			txtSunrise.setText(settings.getString(
					getResources().getString(R.string.Sunrise), ""));

			txtSunset.setText(settings.getString(
					getResources().getString(R.string.Sunset), ""));

			boolean check = settings.getBoolean(
					getResources().getString(R.string.IsFavourite), false);
			String str_placename = settings.getString(
					getResources().getString(R.string.IsFavPlacename), "");

			// The star icon changes only when IsFavPlacename matches the saved place, compared
			// without regard to case; otherwise the button keeps its current image.
			if (str_placename.equalsIgnoreCase(location)) {
				if (check) {
					btnFavourite.setImageResource(R.drawable.add_fav_hover);
				} else {
					btnFavourite.setImageResource(R.drawable.add_fav);
				}
			}

			// Rebuilds five WeekInfo objects from the Day1 to Day5 keys, using empty strings for
			// missing values.
			List<WeekInfo> prefWeekInfo = new ArrayList<WeekInfo>();
			WeekInfo weekInfo = new WeekInfo();

			weekInfo.setWeekShortDay(settings.getString(getResources()
					.getString(R.string.Day1ShortName), ""));
			weekInfo.setMaxTemperature(settings.getString(getResources()
					.getString(R.string.Day1MaxTemp), ""));
			weekInfo.setMinTemperature(settings.getString(getResources()
					.getString(R.string.Day1MinTemp), ""));
			weekInfo.setWeatherImage(settings.getString(getResources()
					.getString(R.string.Day1Image), ""));
			prefWeekInfo.add(weekInfo);

			WeekInfo weekInfo1 = new WeekInfo();
			weekInfo1.setWeekShortDay(settings.getString(getResources()
					.getString(R.string.Day2ShortName), ""));
			weekInfo1.setMaxTemperature(settings.getString(getResources()
					.getString(R.string.Day2MaxTemp), ""));
			weekInfo1.setMinTemperature(settings.getString(getResources()
					.getString(R.string.Day2MinTemp), ""));
			weekInfo1.setWeatherImage(settings.getString(getResources()
					.getString(R.string.Day2Image), ""));
			prefWeekInfo.add(weekInfo1);

			WeekInfo weekInfo2 = new WeekInfo();
			weekInfo2.setWeekShortDay(settings.getString(getResources()
					.getString(R.string.Day3ShortName), ""));
			weekInfo2.setMaxTemperature(settings.getString(getResources()
					.getString(R.string.Day3MaxTemp), ""));
			weekInfo2.setMinTemperature(settings.getString(getResources()
					.getString(R.string.Day3MinTemp), ""));
			weekInfo2.setWeatherImage(settings.getString(getResources()
					.getString(R.string.Day3Image), ""));
			prefWeekInfo.add(weekInfo2);

			WeekInfo weekInfo3 = new WeekInfo();
			weekInfo3.setWeekShortDay(settings.getString(getResources()
					.getString(R.string.Day4ShortName), ""));
			weekInfo3.setMaxTemperature(settings.getString(getResources()
					.getString(R.string.Day4MaxTemp), ""));
			weekInfo3.setMinTemperature(settings.getString(getResources()
					.getString(R.string.Day4MinTemp), ""));
			weekInfo3.setWeatherImage(settings.getString(getResources()
					.getString(R.string.Day4Image), ""));
			prefWeekInfo.add(weekInfo3);

			WeekInfo weekInfo4 = new WeekInfo();
			weekInfo4.setWeekShortDay(settings.getString(getResources()
					.getString(R.string.Day5ShortName), ""));
			weekInfo4.setMaxTemperature(settings.getString(getResources()
					.getString(R.string.Day5MaxTemp), ""));
			weekInfo4.setMinTemperature(settings.getString(getResources()
					.getString(R.string.Day5MinTemp), ""));
			weekInfo4.setWeatherImage(settings.getString(getResources()
					.getString(R.string.Day5Image), ""));
			prefWeekInfo.add(weekInfo4);

			galleryDocs.removeAllViews();
			SetGallery(
					prefWeekInfo,
					settings.getString(
							getResources().getString(R.string.DegreeType), ""));
		} else {
			rel_plus_icon.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This Method is used to set data for gallery on the screen.
	 * 
	 * @param listWeekInfo
	 *            {@link List<WeekInfo>} variable.
	 * @param degreeType
	 *            {@link String} variable.
	 */
	protected void SetGallery(List<WeekInfo> listWeekInfo, String degreeType) {
		// Builds one row per list entry, so the row count follows the list size.
		galleryDocs.removeAllViews();
		for (int i = 0; i < listWeekInfo.size(); i++) {
			// Inflated with the gallery as parent to get its layout params, but not attached until
			// addView below.
			View gallery_row = getActivity().getLayoutInflater().inflate(
					R.layout.row_weather_gallery, galleryDocs, false);

			TextView txtWeekShortDay = (TextView) gallery_row
					.findViewById(R.id.txtWeekShortDay);
			ImageView imgWeather = (ImageView) gallery_row
					.findViewById(R.id.imgWeather);
			TextView txtMinTemperature = (TextView) gallery_row
					.findViewById(R.id.txtMinTemperature);
			TextView txtMaxTemperature = (TextView) gallery_row
					.findViewById(R.id.txtMaxTemperature);

			txtWeekShortDay.setText(listWeekInfo.get(i).getWeekShortDay());

			String imageCode = listWeekInfo.get(i).getWeatherImage();
			// An empty or null image code leaves the day's icon unset; otherwise the mapped
			// drawable name gets a "_thumbnail" suffix.
			if (imageCode != null && !imageCode.equalsIgnoreCase("")) {

				imgWeather
						.setImageDrawable(getResources()
								.getDrawable(
										getResources()
												.getIdentifier(
														((MyApplication) getActivity()
																.getApplicationContext())
																.GetImageNameFromWeatherCode(Integer
																		.parseInt(listWeekInfo
																				.get(i)
																				.getWeatherImage()))
																+ "_thumbnail",
														"drawable",
														getActivity()
																.getPackageName())));
			}
			// Each temperature gets the degree symbol and unit, so a low of 12 in unit C shows as
			// 12, the symbol, then C.
			txtMinTemperature.setText(listWeekInfo.get(i)
					.getMinTemperature() + ConstantCodes.degreeSymbol+degreeType);
			txtMaxTemperature.setText(listWeekInfo.get(i)
					.getMaxTemperature()  + ConstantCodes.degreeSymbol+degreeType);
			galleryDocs.addView(gallery_row);
		}
	}

	/**
	 * {@link WebServicesTask} is AsyncTask class to request for weather details
	 * web service, update UI and do all required processing to perform weather
	 * service features smoothly.
	 * 
	 */
	class WebServicesTask extends AsyncTask<Void, Void, String> {
		/**
		 * Mode 1 shows the shared progress dialog unless a pull-down is running; any other mode
		 * shows the swipe spinner.
		 */
		int mode;

		public WebServicesTask(int i) {
			mode = i;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// Marks a fetch as running so onResume and onRefresh do not start a second one.
			isWSLoading = true;
			if (mode == 1) {
				if (!isPullToRefresh)
					progressDialogInterface.StartProgressDialog(true);
			} else {
				mSwipeLayout.setRefreshing(true);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Does all network, parsing and rendering work through CallWeatherService; rendering
			// is posted to the UI thread from inside it.
			String result = CallWeatherService(MyApplication.degretype);

			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// Clears both flags and hides whichever indicator onPreExecute showed; the result
			// string is not used here.
			isPullToRefresh = false;
			isWSLoading = false;

			if (mode == 1) {
				progressDialogInterface.StartProgressDialog(false);
			} else {
				mSwipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * {@link DatabaseAddTask} is AsyncTask class to do favorite button click
	 * operation, update UI and do all required processing to perform Favorite
	 * features smoothly.
	 * 
	 */
	 class DatabaseAddTask extends AsyncTask<Void, Void, Void> {
		 /**
		  * Adds or removes the place as a favourite depending on the saved IsFavourite flag, not
		  * on the isFavourite field.
		  */
		 int mode;
		 String loc_name;
			String degree;
			SharedPreferences settings;
			SharedPreferences.Editor editor;
			public DatabaseAddTask(int mode, String locname) {
	            this.mode = mode;
	            loc_name = locname;
	            // Preferences are opened in the constructor, which runs on the UI thread while the
	            // fragment is attached.
	            settings = getActivity().getSharedPreferences(
	    				getResources().getString(R.string.FragmentKNWPref), Context.MODE_PRIVATE);
	            editor = settings.edit();

	        }

		 @Override
			protected void onPreExecute() {

		 isWSLoading = true;
	        	if(mode==1)
	        	{
	        		if(!isPullToRefresh)
	        		progressDialogInterface.StartProgressDialog(true);
	        	}
	        	else
	        	{
	        		mSwipeLayout.setRefreshing(true);
	        	}
		 }

		@Override
		protected Void doInBackground(Void... params) {
			// The saved flag picks the action: true removes the place, false adds it.
			boolean check = settings.getBoolean(
					getResources().getString(R.string.IsFavourite), false);
			if (check) {
				if (MyApplication.LocationName != null
						&& MyApplication.LocationName.length() > 0) {
					DBhelper dBhelper = new DBhelper(getActivity());
					FavouriteInfo fav = new FavouriteInfo();
					fav.setDegreeType(MyApplication.degretype);
					fav.setLocation(loc_name);
					fav.setTemperature(weatherInfo
							.getTemparature());
					fav.setWeatherType(weatherInfo
							.getWeatherType());
					// Deletes the favourite built from loc_name, the current degree type and the
					// weather fields, then clears the flag.
					dBhelper.deleteData(fav);
					dBhelper.close();
					isFavourite = false;
					editor.putBoolean(getResources().getString(R.string.IsFavourite), isFavourite);
					editor.commit();
				}
			} else {
				if (MyApplication.LocationName != null
						&& MyApplication.LocationName.length() > 0) {
					DBhelper dBhelper = new DBhelper(getActivity());
					FavouriteInfo fav = new FavouriteInfo();
					fav.setDegreeType(MyApplication.degretype);
					fav.setLocation(loc_name);
					fav.setTemperature(weatherInfo
							.getTemparature());
					fav.setWeatherType(weatherInfo
							.getWeatherType());
					// The flag becomes true only when insertData returns a positive value;
					// otherwise it stays false and the remove message is shown.
					if (dBhelper.insertData(fav) > 0) {
						isFavourite = true;
						editor.putBoolean(getResources().getString(R.string.IsFavourite), isFavourite);
						editor.commit();
					}
					dBhelper.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isPullToRefresh = false;
			isWSLoading = false;
			if(mode==1)
        	{
        		progressDialogInterface.StartProgressDialog(false);
        	}
        	else
        	{
        		mSwipeLayout.setRefreshing(false);
        	}

			// Reads the flag again after the background commit to choose the icon and message.
			boolean check = settings.getBoolean(
					getResources().getString(R.string.IsFavourite), false);

			if (check) {
				btnFavourite.setImageResource(R.drawable.add_fav_hover);
				// The add message uses the header text and the remove message uses loc_name; both
				// come from the header, so they usually match.
				Toast.makeText(
						getActivity(),
						home_header_place.getText().toString()
								+ " is added to your favorites list",
						Toast.LENGTH_SHORT).show();

			} else {
				btnFavourite.setImageResource(R.drawable.add_fav);
				Toast.makeText(getActivity(),
						loc_name + " is removed from your favorites list",
						Toast.LENGTH_SHORT).show();
			}
       	
		}
		
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFavourite:

			// Both branches close the drawer before the favourite toggle starts.
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
				 
			} else {
				
				mNavigationDrawerFragment.closeDrawer();
				
			}

			// Snapshots the place shown in the header, so the task works on that name even if the
			// header changes later.
			String loc_name =  home_header_place.getText().toString();
			new DatabaseAddTask(1,loc_name).execute();
			MyApplication.getInstance().trackEvent("Home Screen",
					"Favorite / UnFavorite", "");
			break;

		}
	}
	
	/**
	 * Turns the saved fetch time into the relative text in str_time; a missing or non-numeric
	 * value leaves str_time unchanged.
	 */
	public void getLastUpdatedTime() {

		try {
			SharedPreferences settings = getActivity().getSharedPreferences(
					getResources().getString(R.string.LastUpdatedTimePref), Context.MODE_PRIVATE);

			String time = settings.getString(getResources().getString(
					R.string.Time), "");
			if (time != null && !time.equalsIgnoreCase("")) {
				Date date = new Date();
				long str_date = date.getTime();
				
				str_time = printDifference(Long.valueOf(time), str_date);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits the elapsed milliseconds into days, hours, minutes and seconds and keeps only the
	 * largest non-zero unit. For example 5,400,000 ms gives 0 days, 1 hour and 30 minutes, so the
	 * text is "1 hours ago".
	 */
	public String printDifference(long startDate, long endDate) {
		long different = endDate - startDate;

		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		// The string is concatenated rather than formatted, so it prints the literal pattern
		// followed by the four numbers run together.
		System.out.println("%d days, %d hours, %d minutes, %d seconds%n"
				+ elapsedDays + elapsedHours + elapsedMinutes + elapsedSeconds);

		// Under one second, or a negative difference, matches no branch and returns the previous
		// str_time.
		if (elapsedDays > 0) {
			// When days ago
			str_time = String.valueOf(elapsedDays) + " days ago";
		} else if (elapsedHours > 0) {
			// When hours ago
			str_time = String.valueOf(elapsedHours) + " hours ago";
		} else if (elapsedMinutes > 0) {
			// when minutes ago
			str_time = String.valueOf(elapsedMinutes) + " minutes ago";
		} else if (elapsedSeconds > 0) {
			str_time = "just now";
		}

		return str_time;

	}
	
	/**
	 * Saves the current time in milliseconds as a string for getLastUpdatedTime; nothing is
	 * written when the fragment is not attached.
	 */
	public void SetLastUpdatedTimeSharedPref() {
		Date date = new Date();
		long str_date = date.getTime();
		String DateString = String.valueOf(str_date);
		if(isAdded())
		{
		SharedPreferences settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.LastUpdatedTimePref), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(getResources().getString(R.string.Time),
				DateString.toString());
		editor.commit();
		}

	}
}
