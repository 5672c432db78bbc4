/*
 * Drives MainActivity's navigation drawer by tapping the toolbar toggle and stepping the slide by
 * hand, then checks its rows: saved favourites, newest first, followed by Map, About Us and
 * Disclaimer. Picking a favourite shows its weather, and its remove icon deletes it from both the
 * list and DBhelper. Map puts FragmentMapView under the "Weather" tag, and back restores
 * FragmentWeather. About Us and Disclaimer open as separate activities. On the main screen, back
 * must be pressed twice within about two seconds to finish.
 */
package com.dorvaza.materialtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaza.AppTestCase;
import com.dorvaza.database.DBhelper;
import com.dorvaza.knowyourweather.AboutUs;
import com.dorvaza.knowyourweather.Disclaimer;
import com.dorvaza.knowyourweather.FragmentMapView;
import com.dorvaza.knowyourweather.FragmentWeather;
import com.dorvaza.knowyourweather.R;
import com.dorvaza.pojo.FavouriteInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer, the map, About Us, Disclaimer and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestCase {

	private void saveFavourite(String place) {
		// The favourite goes straight into the database after launch, so the drawer must read it
		// when opened.
		FavouriteInfo info = new FavouriteInfo();
		info.setLocation(place);
		new DBhelper(app).insertData(info);
	}

	/** Lets the drawer's slide run to its end. */
	private static void settle(DrawerLayout drawer) {
		// Nothing draws frames here, so computeScroll is called by hand, sixty steps of 16 ms
		// each, to move the drawer's scroller and run what each frame posts.
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
		}
	}

	/** Taps the toolbar's drawer toggle and returns the drawer's list. */
	private static ListView openDrawer(MainActivity main) {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
		// The toggle has no id to find it by, so every ImageButton child of the toolbar is
		// clicked, and the navigation button is taken to be the only one.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.fragment_drawer)));
		return (ListView) main.findViewById(R.id.fragment_drawer);
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item's string is followed by ';', so the expected strings end in ';' even after
			// the last row.
			rows.append(list.getAdapter().getItem(i)).append(';');
		}
		return rows.toString();
	}

	private static void pick(MainActivity main, ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(row)) {
				// The row view is built through getView, and the index is passed as both position
				// and id. A row that matches nothing is skipped, and the closed-drawer assertion
				// below then fails.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		settle((DrawerLayout) main.findViewById(R.id.drawer));
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(main.findViewById(R.id.fragment_drawer)));
	}

	@Test
	public void drawerListsFavouritesFreshlyShowsOneAndRemovesOne() throws Exception {
		final MainActivity main = launch().get();
		saveFavourite("Oslo, Norway");
		ListView list = openDrawer(main);
		// Favourites come first, ahead of the three fixed rows.
		assertEquals("Oslo, Norway;Map;About Us;Disclaimer;", rows(list));
		pick(main, list, "Oslo, Norway");
		waitFor(() -> text(main, R.id.txtPlace).equals("Oslo, Norway") && text(main, R.id.txtSunset).length() > 0);

		saveFavourite("London, United Kingdom");
		list = openDrawer(main);
		// The newer favourite heads the list.
		assertEquals("London, United Kingdom;Oslo, Norway;Map;About Us;Disclaimer;", rows(list));
		// Row 1 is now Oslo. Its remove icon must update the same list in place as well as the
		// database.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imgRemoveFav).performClick();
		assertEquals("London, United Kingdom;Map;About Us;Disclaimer;", rows(list));
		assertFalse(new DBhelper(app).IsfavouriteButton("Oslo, Norway"));
	}

	@Test
	public void mapShowsTheShownPlaceAndBackReturnsToItsWeather() throws Exception {
		final MainActivity main = launch().get();
		pick(main, openDrawer(main), "Map");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Weather") instanceof FragmentMapView);
		// With no place shown yet, the map view's text is empty; after a fix it names the marker
		// and zoom.
		assertEquals("", ((TextView) main.findViewById(R.id.map)).getText().toString());

		giveFix(59.91, 10.75);
		waitFor(() -> text(main, R.id.txtPlace).equals("Oslo, Norway") && text(main, R.id.txtSunset).length() > 0);
		pick(main, openDrawer(main), "Map");
		shadowOf(Looper.getMainLooper()).idle();
		// The marker uses the geocoded place's position, 59.9139, 10.7522, not the fix 59.91,
		// 10.75 given above, with zoom 6.
		assertEquals("Marker Oslo, Norway at 59.9139, 10.7522\nZoom 6.0", ((TextView) main.findViewById(R.id.map)).getText().toString());

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Weather") instanceof FragmentWeather);
		waitFor(() -> text(main, R.id.txtPlace).equals("Oslo, Norway"));
	}

	private <T extends Activity> T openFromDrawer(MainActivity main, String row, Class<T> screen) {
		pick(main, openDrawer(main), row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertFont(Activity screen, int id, String font) {
		// The font is read back through the typeface's family name, which Robolectric takes from
		// the asset path the screen loaded.
		assertEquals(font, shadowOf(((TextView) screen.findViewById(id)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void aboutUsAndDisclaimerShowTheirTextsInTheAppFontsAndBackClosesThem() {
		MainActivity main = launch().get();
		AboutUs about = openFromDrawer(main, "About Us", AboutUs.class);
		assertEquals("About Us", text(about, R.id.heder_view));
		assertEquals("Version 1.0", text(about, R.id.txtVersion));
		assertTrue(text(about, R.id.txtAboutUs).startsWith("Know Your Weather shows"));
		assertFont(about, R.id.heder_view, "roboto_bold.ttf");
		assertFont(about, R.id.txtAboutUs, "roboto_regular.ttf");
		about.onBackPressed();
		assertTrue(about.isFinishing());

		Disclaimer disclaimer = openFromDrawer(main, "Disclaimer", Disclaimer.class);
		assertEquals("Disclaimer", text(disclaimer, R.id.heder_view));
		assertTrue(text(disclaimer, R.id.txtDisclaimer).startsWith("The weather shown"));
		assertFont(disclaimer, R.id.txtDisclaimer, "roboto_regular.ttf");
		disclaimer.onBackPressed();
		assertTrue(disclaimer.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = launch().get();
		main.onBackPressed();
		assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
		// 2100 ms passes the two-second window, so the next back starts a fresh pair, and only the
		// third back finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
