/*
 * Covers favourites at two levels. Through the screen, tapping the star on Paris's weather toggles
 * both the icon and the row in DBhelper, and the starred state holds across a new activity.
 * Directly on DBhelper, it checks insert, refusal of a duplicate name, deletion by info, by id and
 * by name, and update.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ImageButton;

import com.dorvaza.AppTestCase;
import com.dorvaza.database.DBhelper;
import com.dorvaza.materialtests.MainActivity;
import com.dorvaza.pojo.FavouriteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The star on the weather screen and the favourites table behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends AppTestCase {

	private static int star(MainActivity main) {
		return shadowOf(((ImageButton) main.findViewById(R.id.btnFavourite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starAddsThenRemovesThePlaceAndSurvivesARestart() throws Exception {
		ActivityController<MainActivity> first = showParis();
		final MainActivity main = first.get();
		// Starts unstarred; the icon's resource is the visible state the test checks.
		assertEquals(R.drawable.add_fav, star(main));
		main.findViewById(R.id.btnFavourite).performClick();
		waitFor(() -> "Paris, France is added to your favorites list".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.add_fav_hover, star(main));
		assertTrue(new DBhelper(app).IsfavouriteButton("Paris, France"));

		first.pause().stop().destroy();
		// The new activity can only show the filled star by reading the stored row, not from the
		// destroyed activity's views.
		final MainActivity again = showParis().get();
		assertEquals(R.drawable.add_fav_hover, star(again));
		again.findViewById(R.id.btnFavourite).performClick();
		waitFor(() -> "Paris, France is removed from your favorites list".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.add_fav, star(again));
		assertFalse(new DBhelper(app).IsfavouriteButton("Paris, France"));
	}

	private static FavouriteInfo favourite(String location, String temperature) {
		FavouriteInfo info = new FavouriteInfo();
		info.setLocation(location);
		info.setDegreeType("C");
		info.setTemperature(temperature);
		info.setWeatherType("Sunny");
		return info;
	}

	private static String names(DBhelper db) {
		StringBuilder names = new StringBuilder();
		Cursor cursor = db.getDetail();
		while (cursor.moveToNext()) {
			// Joins name and temperature per row, for example London11;, so one string checks both
			// the order and the values.
			names.append(cursor.getString(cursor.getColumnIndex("locationName"))).append(cursor.getString(cursor.getColumnIndex("temperature"))).append(';');
		}
		cursor.close();
		return names.toString();
	}

	@Test
	public void tableRefusesDuplicatesAndKeepsItsRows() {
		DBhelper db = new DBhelper(app);
		assertTrue(db.insertData(favourite("Oslo", "-2")) > 0);
		// A second insert of an existing name returns 0 and keeps the first row, as Oslo still
		// reading -2 below shows.
		assertEquals(0, db.insertData(favourite("Oslo", "5")));
		assertTrue(db.insertData(favourite("Madrid", "19")) > 0);
		assertTrue(db.insertData(favourite("London", "11")) > 0);
		// Rows come back sorted by name, not in insertion order.
		assertEquals("London11;Madrid19;Oslo-2;", names(db));

		// Deleting an unknown place removes nothing and returns 0; deleting a stored one returns
		// 1.
		assertEquals(0, db.deleteData(favourite("Atlantis", "")));
		assertEquals(1, db.deleteData(favourite("Oslo", "")));
		assertFalse(db.IsfavouriteButton("Oslo"));

		FavouriteInfo madrid = favourite("Madrid", "25");
		// Relies on Madrid having received id 2 as the second insert that succeeded.
		madrid.setFavouriteId("2");
		db.updateData(madrid);
		assertEquals("London11;Madrid25;", names(db));
		db.Delete_Record(2);
		assertEquals("London11;", names(db));
		// Removes by name, the same call the drawer's remove button makes.
		db.Delete_Fav("London");
		assertEquals("", names(db));
	}
}
