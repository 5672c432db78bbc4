/*
 * Builds the drawer rows as the favourites read from DBhelper followed by the entries of the
 * drawer_menu array, and turns a tapped row into a screen by comparing its position with the
 * number of favourites. setup supplies the DrawerLayout, the container view, the callbacks and the
 * progress interface, so it must run before a row is tapped or the drawer is closed. It also
 * publishes the drawer toggle through ConstantCodes. The favourites field is shared state:
 * loadFavourites refills it, and both onItemClick and the adapter rely on it matching the rows on
 * screen.
 */
package com.dorvaza.materialtests;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvaza.application.MyApplication;
import com.dorvaza.constants.ConstantCodes;
import com.dorvaza.database.DBhelper;
import com.dorvaza.knowyourweather.AboutUs;
import com.dorvaza.knowyourweather.Disclaimer;
import com.dorvaza.knowyourweather.FragmentMapView;
import com.dorvaza.knowyourweather.FragmentWeather;
import com.dorvaza.knowyourweather.ProgressDialogInterface;
import com.dorvaza.knowyourweather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The navigation drawer: the saved favourites, each of which can be removed, then Map, About Us
 * and Disclaimer. The favourites are read again each time the drawer opens.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerList;
	private NavigationDrawerCallbacks mCallbacks;
	private ProgressDialogInterface progressDialogInterface;
	/**
	 * Holds the names in the order of the top rows; positions below its size are favourites and
	 * the rest are menu entries.
	 */
	private final List<String> favourites = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerList = (ListView) view.findViewById(R.id.drawerList);
		mDrawerList.setOnItemClickListener(this);
		loadFavourites();
		return view;
	}

	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar,
			NavigationDrawerCallbacks callbacks, ProgressDialogInterface pdInterface) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mCallbacks = callbacks;
		progressDialogInterface = pdInterface;

		ConstantCodes.mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Reloading on every open picks up favourites starred on the weather screen since
				// the list was last built.
				loadFavourites();
			}
		};
		mDrawerLayout.setDrawerListener(ConstantCodes.mActionBarDrawerToggle);
	}

	public boolean isDrawerOpen() {
		// Returns false before setup has run instead of failing.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Lists the favourites, sorted by name, followed by the fixed menu items.
	 */
	private void loadFavourites() {
		// Cleared first so repeated loads do not append the same names twice.
		favourites.clear();
		DBhelper dbHelper = new DBhelper(getActivity());
		Cursor cursor = dbHelper.getDetail();
		while (cursor.moveToNext()) {
			favourites.add(cursor.getString(cursor.getColumnIndex("locationName")));
		}
		cursor.close();
		dbHelper.close();

		List<String> items = new ArrayList<String>(favourites);
		// Menu entries follow the favourites; onItemClick treats the first array entry as Map, the
		// second as About Us and anything after as Disclaimer.
		items.addAll(Arrays.asList(getResources().getStringArray(R.array.drawer_menu)));
		mDrawerList.setAdapter(new DrawerAdapter(items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		// Example with favourites London and Madrid: position 1 opens Madrid's weather, 2 the map,
		// 3 About Us and any higher position Disclaimer.
		if (position < favourites.size()) {
			// The chosen name becomes the app-wide current place in MyApplication.
			MyApplication.LocationName = favourites.get(position);
			activity.setFragment(new FragmentWeather(MyApplication.LocationName, progressDialogInterface, 2));
		} else if (position == favourites.size()) {
			activity.setFragment(new FragmentMapView());
		} else if (position == favourites.size() + 1) {
			startActivity(new Intent(activity, AboutUs.class));
		} else {
			startActivity(new Intent(activity, Disclaimer.class));
		}
		closeDrawer();
		// The callback gets the raw row position, which shifts whenever favourites are added or
		// removed.
		mCallbacks.onNavigationDrawerItemSelected(position);
	}

	/**
	 * Rows with a remove button on each favourite.
	 */
	private class DrawerAdapter extends ArrayAdapter<String> {

		DrawerAdapter(List<String> items) {
			super(getActivity(), R.layout.row_drawer, R.id.txtDrawerItem, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the remove button's visibility and listener are set on every
			// call rather than once per row.
			View row = super.getView(position, convertView, parent);
			ImageView remove = (ImageView) row.findViewById(R.id.imgRemoveFav);
			if (position < favourites.size()) {
				remove.setVisibility(View.VISIBLE);
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DBhelper dbHelper = new DBhelper(getActivity());
						// Deletes by the row's text, the place name, then reloads so both the rows
						// and the favourites list used for position mapping reflect the removal.
						dbHelper.Delete_Fav(getItem(position));
						loadFavourites();
					}
				});
			} else {
				remove.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
