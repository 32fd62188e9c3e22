/*
 * Exercises Data, the favorites store, on Robolectric's SQLite. Three inserts are counted per
 * route type and listed in insertion order within a type, a row is deleted by its id, and an
 * insert that SQLite rejects answers -1 and leaves nothing behind.
 */
package com.dalrador.com;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	Data data = new Data(RuntimeEnvironment.getApplication());

	@Test
	public void groupsFavoritesByRouteTypeInTheirOrderAndDeletesByKey() {
		// Each accepted insert answers 0, not a row id.
		assertEquals(0, data.Insert(favorite("B", "11")));
		assertEquals(0, data.Insert(favorite("T", "GOV")));
		assertEquals(0, data.Insert(favorite("B", "500")));

		// Gives one row per route type, holding the type and its count; B comes before T.
		Cursor services = data.QueryServices();
		assertEquals(2, services.getCount());
		services.moveToFirst();
		assertEquals("B", services.getString(0));
		assertEquals(2, services.getInt(1));
		services.moveToNext();
		assertEquals("T", services.getString(0));
		assertEquals(1, services.getInt(1));

		assertEquals("11,500", routes(data.QueryFavorites("B")));
		// Row ids follow insertion order from 1, so id 1 is route 11 and id 3 is route 500.
		data.delete(1);
		assertEquals("500", routes(data.QueryFavorites("B")));
		assertEquals(0, data.QueryClickFavorite(1).getCount());
		assertEquals("500", routes(data.QueryClickFavorite(3)));
	}

	@Test
	public void insertAnswersMinusOneWhenSQLiteRejectsTheRow() {
		ContentValues fields = favorite("B", "11");
		// A column the table lacks makes SQLite refuse the whole row.
		fields.put("no_such_column", "x");
		assertEquals(-1, data.Insert(fields));
		assertEquals(0, data.QueryServices().getCount());
	}

	static ContentValues favorite(String type, String number) {
		ContentValues fields = new ContentValues();
		fields.put(Data.C_ROUTE_TYPE, type);
		fields.put(Data.C_ROUTE_NUMBER, number);
		return fields;
	}

	/**
	 * Joins the route numbers of all the cursor's rows with commas, starting from before the first
	 * row; an empty cursor gives "".
	 */
	static String routes(Cursor cursor) {
		StringBuilder routes = new StringBuilder();
		while (cursor.moveToNext()) {
			routes.append(routes.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndex(Data.C_ROUTE_NUMBER)));
		}
		return routes.toString();
	}
}
