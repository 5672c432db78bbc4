/*
 * Refreshes a home-screen weather widget by building one RemoteViews in onUpdate, filled either
 * from the live weather held by the application object or from values saved in shared preferences.
 * Which source is used is chosen from the static MyApplication.LocationName, network connectivity
 * and the device location setting. onUpdate then wires the refresh and launch tap targets and
 * pushes the views to the widget manager. SetDataFromSharedPref reads the context and remoteViews
 * fields, so it must run only after onUpdate has set them. MyApplication.LocationName is shared
 * state: onUpdate reads it to pick a branch, and both the live and saved paths overwrite it.
 */
package com.dorvaza.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.constants.NetworkUtil;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.knowyourweather.SplashScreen;
import com.dorvaza.pojo.WeatherInfo;
import com.dorvaza.pojo.WeekInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implementation for a simple app widget. Handles the onUpdate widget lifecycle event.
 */
public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Scratch values for the current update; min_tem, max_tem and sho_day are only assigned when
	 * the week list has at least two entries, otherwise they keep earlier values and null ones
	 * leave their text views untouched.
	 */
	String tem_str,weather_type_str,weather_loc_str,formattedDate,min_tem,max_tem,sho_day;
	Context context;
	private WeatherInfo weatherInfo = new WeatherInfo();
	RemoteViews remoteViews ;
	Typeface mycustom_font,mycustom_font_bold;
	Bitmap bitmap;
	/**
	 * Replaced by the application's week list during a live update.
	 */
	private ArrayList<WeekInfo> weekInfoArray = new ArrayList<WeekInfo>();
	private WeekInfo dayInfo;
	
	@Override
	public void onUpdate(Context ctxt, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		try {
			// Stored before any other step because SetDataFromSharedPref reads this field rather
			// than taking a parameter.
			context = ctxt;
			mycustom_font = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
			mycustom_font_bold = Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
			// A fresh view set is built on every update, so every branch below must set the
			// visibility and text it needs before the shared click wiring and push.
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.simple_widget);
			 
			// With the "SetData" marker, saved data is loaded only when location is off and the
			// network is up; in other cases the views keep their layout defaults.
			if(MyApplication.LocationName.equalsIgnoreCase("SetData")){
				System.out.println("WidgetProvider.onUpdate-SetData");
				   if(!isLocationEnabled(context)){
					   boolean internet_check = NetworkUtil.getConnectivityStatusString(context);
					   if(internet_check){
						   SetDataFromSharedPref();
					   }
				   }
			}else if(MyApplication.LocationName != null && MyApplication.LocationName.toString().trim().length()>0){
				   boolean internet_check = NetworkUtil.getConnectivityStatusString(context);
				   if(internet_check){
					   // Live data is shown only when both the network and the location setting
					   // are on; otherwise the saved snapshot is used.
					   if(ConstantCodes.isLocationEnabled(context)){//Only when location is enabled
						   remoteViews.setViewVisibility(R.id.invisible_txt, View.GONE);
						   remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
						   remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
						   
						   // Number, degree symbol and unit are joined, so a temperature of 24
						   // with unit C becomes 24, the degree sign and C.
						   tem_str = ((MyApplication) context.getApplicationContext()).getWeatherInfo().getTemparature()+ConstantCodes.degreeSymbol+((MyApplication) context.getApplicationContext()).getWeatherInfo().getDegreeType();
						   weather_type_str = ((MyApplication) context.getApplicationContext()).getWeatherInfo().getWeatherType();
						   formattedDate = ((MyApplication) context.getApplicationContext()).getWeatherInfo().getDate();
						   Calendar c = Calendar.getInstance();
						   SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
						   // Appends the current clock time in 12-hour form with an AM/PM marker
						   // to the stored date, giving the refresh time shown after "Last Updated
						   // at:".
						   formattedDate = formattedDate+" "+ df.format(c.getTime());
						   weather_loc_str = ((MyApplication) context.getApplicationContext()).getWeatherInfo().getLocation();
						   weekInfoArray =	((MyApplication) context.getApplicationContext()).getWeatherInfo().getWeekInfo();
							// Only index 1, the second entry, supplies the minimum, maximum and
							// short day name; the rest of the loop does nothing.
							for (int i = 0; i < weekInfoArray.size(); i++) {		
								dayInfo = weekInfoArray.get(i);
								if(i==1){
									min_tem = dayInfo.getMinTemperature();
									max_tem = dayInfo.getMaxTemperature();
									sho_day = dayInfo.getWeekShortDay();	
								}
							}
							// The sky code is parsed as an int, mapped to an image name and
							// resolved to a drawable id in this package; a non-numeric code
							// throws, which the outer catch absorbs, so nothing is pushed for this
							// update.
							Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(((MyApplication) context.getApplicationContext()).GetImageNameFromWeatherCode(Integer.parseInt(((MyApplication) context.getApplicationContext()).getWeatherInfo().getSkyCode())),"drawable",  context.getPackageName()));			
							// The cast requires the resolved resource to be a bitmap drawable.
							bitmap = ((BitmapDrawable)drawable).getBitmap();
							if(tem_str !=null)
								remoteViews.setTextViewText(R.id.tem_txt, tem_str);
							if(weather_loc_str !=null){
								// The live location replaces the shared name so the launch intents
								// built below carry it.
								MyApplication.LocationName = weather_loc_str;  
								remoteViews.setTextViewText(R.id.place_txt, weather_loc_str);
							}
							if(weather_type_str !=null)
								remoteViews.setTextViewText(R.id.weather_mood, weather_type_str);
							if(formattedDate !=null)
								remoteViews.setTextViewText(R.id.date_time_txt,"Last Updated at: "+formattedDate.toString() );
							if(min_tem !=null)
								remoteViews.setTextViewText(R.id.txtMinTemperature,min_tem.toString()+ConstantCodes.degreeSymbol+((MyApplication) context.getApplicationContext()).getWeatherInfo().getDegreeType());
							if(max_tem !=null)
								remoteViews.setTextViewText(R.id.txtMaxTemperature,max_tem.toString()+ConstantCodes.degreeSymbol+((MyApplication) context.getApplicationContext()).getWeatherInfo().getDegreeType());
							if(bitmap!=null)
								remoteViews.setImageViewBitmap(R.id.weather_img, bitmap);
						   		       
					   }else{// Location disabled: show the saved data
						   // Visibility is chosen from the current name, but SetDataFromSharedPref
						   // then reloads the name from preferences and sets visibility again from
						   // that.
						   if(MyApplication.LocationName != null && MyApplication.LocationName.toString().trim().length()>0){
							   remoteViews.setViewVisibility(R.id.invisible_txt, View.GONE);
							   remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
							   remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
						   }else{
							   remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
							   remoteViews.setViewVisibility(R.id.weasd, View.GONE);
							   remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.GONE);
						   }
						   SetDataFromSharedPref();
					   }
					   System.out.println("WidgetProvider.onUpdate-if");
				   }else{
					   System.out.println("WidgetProvider.onUpdate-SetData-else");
					   SetDataFromSharedPref();
				   }
			}else{
				System.out.println("WidgetProvider.onUpdate-else outer");
				SetDataFromSharedPref();
			}
			
			// building onClick for Refresh button
			remoteViews.setOnClickPendingIntent(R.id.refresh_btn, buildButtonPendingIntent(context));
			// Tapping the weather panel opens SplashScreen with the last city as an extra.
			Intent configIntent = new Intent(context, SplashScreen.class);
			configIntent.putExtra("lastvisitedcity", MyApplication.LocationName);
			// Both launch intents target the same activity with request code 0 and
			// FLAG_UPDATE_CURRENT, so they resolve to one PendingIntent whose extras are refreshed
			// to the same city.
			PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.weasd, configPendingIntent);
			// Pushes to the given ids now; the push below repeats it so the second tap target is
			// included.
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews); 
		
			Intent inconfigIntent = new Intent(context, SplashScreen.class);
			inconfigIntent.putExtra("lastvisitedcity", MyApplication.LocationName);
			PendingIntent inconfigPendingIntent = PendingIntent.getActivity(context, 0, inconfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.invisible_widget, inconfigPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews); 
		
	        // Also updates by component name, which reaches every placed instance of this
	        // provider.
	        pushWidgetUpdate(context, remoteViews) ; 	                   
		} catch (Exception e) {				
			e.printStackTrace();
			}
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	
	}
	
	/**
	 * The static counter rises each time this intent is built, which happens on every update, not
	 * on every tap.
	 */
	public static PendingIntent buildButtonPendingIntent(Context context) {// when button clicked send WIDGET_UPDATE_ACTION to MyWidgetIntentReceiver
		++MyWidgetIntentReceiver.clickCount;
        Intent intent = new Intent(context, MyWidgetIntentReceiver.class);
        intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
        // Request code 0 and no flags mean repeated calls match the same broadcast.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
        }

	/**
	 * From KitKat on, the LOCATION_MODE setting is read; if it is missing, locationMode stays 0,
	 * which equals LOCATION_MODE_OFF, so the result is false. Older versions count location as on
	 * when the allowed-providers string is non-empty.
	 */
	public static boolean isLocationEnabled(Context context) {// Get the current location settings enables or not
		int apiVersion = Build.VERSION.SDK_INT;
	    int locationMode = 0;
	    boolean itsON = false;
	    String locationProviders;
	    if (apiVersion >= Build.VERSION_CODES.KITKAT){
	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }
	        itsON= (locationMode != Settings.Secure.LOCATION_MODE_OFF);
	        return itsON;
	    }else{
	         locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	         itsON= (!TextUtils.isEmpty(locationProviders));
	         return itsON;
	    }

	   
	} 
	
	/**
	 * Sends the given views to all widgets of this provider, not only to specific ids.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews){
		ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
	    AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    manager.updateAppWidget(myWidget, remoteViews);
	}
	
	// Fills the widget from the saved preferences, or shows a message when nothing is saved
	public void SetDataFromSharedPref(){
		// The preference file name and every key come from string resources, so they must match
		// those used when the data was saved.
		SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.FragmentKNWPref),Context.MODE_PRIVATE);
		// A missing name defaults to the empty string, which selects the message panel below.
		MyApplication.LocationName = settings.getString(context.getResources().getString(R.string.PlaceName), "");
		if (MyApplication.LocationName==null || MyApplication.LocationName.equalsIgnoreCase("")) {		
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			String formattedDate = df.format(c.getTime());
			int year=c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String month_short = getMonthShortName(month);
			// Builds the fallback timestamp as day, short month name, year and 12-hour time.
			String new_date_for = day+" "+month_short+" "+year+" "+formattedDate;
			// Check internet connection or not
			boolean internet_check = NetworkUtil.getConnectivityStatusString(context);
			// When connected, the message depends on the location setting; the enabled-location
			// case and the offline case both show the network message.
			if (internet_check==true) {
				if(!ConstantCodes.isLocationEnabled(context)){//Get the current location settings enables or not
					//That means Current Location is disabled here
					remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
					remoteViews.setTextViewText(R.id.date_time_txt,"Last Updated at: "+ new_date_for.toString());
					remoteViews.setTextViewText(R.id.invisible_txt,context.getString(R.string.current_loc_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
				}else{
					remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
					remoteViews.setTextViewText(R.id.date_time_txt,"Last Updated at: "+ new_date_for.toString());
					remoteViews.setTextViewText(R.id.invisible_txt,context.getString(R.string.net_widget_msg));
					remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
				}
			} else {// Internet connection not available here
				remoteViews.setViewVisibility(R.id.invisible_txt, View.VISIBLE);
				remoteViews.setTextViewText(R.id.date_time_txt,"Last Updated at: "+ new_date_for.toString());
				remoteViews.setTextViewText(R.id.invisible_txt,context.getString(R.string.net_widget_msg));
				remoteViews.setViewVisibility(R.id.weasd, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
			}
		}else{
			// A saved name exists, so the weather panel is shown with the stored snapshot.
			remoteViews.setViewVisibility(R.id.invisible_txt, View.GONE);
			remoteViews.setViewVisibility(R.id.weasd, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.linear_date_rfsh, View.VISIBLE);
			remoteViews.setTextViewText(R.id.place_txt,settings.getString(context.getResources().getString(R.string.PlaceName), ""));
			remoteViews.setTextViewText(R.id.weather_mood,settings.getString(context.getResources().getString(R.string.WeatherType), ""));
			remoteViews.setTextViewText(R.id.tem_txt,settings.getString(context.getResources().getString(R.string.Temparature), ""));
			// A missing image code defaults to "0"; a non-numeric stored value throws to the
			// caller, where onUpdate's catch absorbs it.
			Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(((MyApplication) context.getApplicationContext()).GetImageNameFromWeatherCode(Integer.parseInt(settings.getString(context.getResources().getString(R.string.WeatherImage), "0"))),"drawable",  context.getPackageName()));	
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			remoteViews.setImageViewBitmap(R.id.weather_img, bitmap);
			// The Day2 keys hold the values matching index 1 of the week list used on the live
			// path.
			remoteViews.setTextViewText(R.id.txtMinTemperature,settings.getString(context.getResources().getString(R.string.Day2MinTemp), "")+ConstantCodes.degreeSymbol+settings.getString(context.getResources().getString(R.string.DegreeType), ""));
			remoteViews.setTextViewText(R.id.txtMaxTemperature,settings.getString(context.getResources().getString(R.string.Day2MaxTemp), "")+ConstantCodes.degreeSymbol+settings.getString(context.getResources().getString(R.string.DegreeType), ""));
			String datewithtime= settings.getString(context.getResources().getString(R.string.TimewithDate), "");
			remoteViews.setTextViewText(R.id.date_time_txt,"Last Updated at: "+datewithtime);
			System.out.println("WidgetProvider.SetDataFromSharedPref");
		}
	}

	/**
	 * Takes a zero-based month index as used by Calendar.MONTH; indexes outside 0 to 11, or a
	 * formatting failure, yield an empty string. The abbreviation follows the default locale.
	 */
	public static String getMonthShortName(int monthNumber) {
		String monthName = "";
		if (monthNumber >= 0 && monthNumber <= 11) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MONTH, monthNumber);
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM");
				simpleDateformat.setCalendar(calendar);
				monthName = simpleDateformat.format(calendar.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return monthName;
	}


}
