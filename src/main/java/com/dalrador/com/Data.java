/*
 * Stores saved favorites in one SQLite table through a private SQLiteOpenHelper built on the
 * context passed to the constructor. Insert and delete open the writable database and close it
 * after each call. The query methods return open Cursors, or null when the query throws, which
 * callers must check and close. QueryServices counts favorites per route type, QueryFavorites
 * lists one type's rows, and QueryClickFavorite fetches one row by id.
 */
package com.dalrador.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Data 
{	
	/**
	 * Column names shared with callers that build ContentValues and read cursors.
	 */
	static final String C_ID = "_id";	
	static final String C_ROUTE_TYPE = "route_type";
	static final String C_ROUTE_NUMBER = "route_number";
	static final String C_ROUTE_DESCRIP = "route_descrip";
	static final String C_ROUTE_CODE = "route_code";	
	static final String C_SCHEDULE_TYPE = "schedule_type";
	static final String C_BUS_DIRECTION = "bus_direction";
	static final String C_BUS_DAYOFTHEWEEK = "bus_dayoftheweek";
	static final String C_BUS_STOP = "bus_stop";
	static final String C_BUS_STOPDESCRIP = "bus_stopdescrip";

	Context context;	

	DbHelper dbHelper;

	public Data(Context context)
	{
		this.context = context;
		// Must follow the context assignment, because DbHelper's constructor reads the outer
		// context field.
		dbHelper = new DbHelper();		
	}	

	public void close()
	{
		dbHelper.close();
	}

	public long Insert(ContentValues cv){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			db.insertOrThrow("favorites", null, cv);
			// Returns 0 on success and -1 on an SQL error, not the new row id; the finally block
			// closes the database on both paths.
			return 0;
		} catch (SQLException ex)
		{
			ex.printStackTrace();
			return -1;
		} finally
		{
			db.close();
		}			
	}

	Cursor QueryServices ()
	{		
		Cursor cursorServices = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try
		{						
			String[] columns = {C_ROUTE_TYPE, "count(*)"};					
			// Grouped by route_type, so each row is one type with its favorite count in column 1.
			cursorServices = db.query("favorites", columns, null, null, C_ROUTE_TYPE, null, null);			

		} catch (Exception ex)
		{
			ex.printStackTrace();			
		}		
		return cursorServices;		
	}	

	Cursor QueryFavorites(String service){

		Cursor cursor = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();				

		try
		{
			String selection = C_ROUTE_TYPE + "=?";

			// Rows of the given type, ordered by insertion id, then type and number.
			cursor = db.query("favorites", null, selection, new String[] {String.valueOf(service)}, null, null, C_ID + "," + C_ROUTE_TYPE + "," + C_ROUTE_NUMBER);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return cursor;		
	}	

	Cursor QueryClickFavorite (int key)
	{

		Cursor cursorClickFavorite = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();				

		try
		{
			String selection = C_ID + " = " + "\"" + key + "\"";		

			cursorClickFavorite = db.query ("favorites", null, selection, null, null, null, null);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return cursorClickFavorite;			 
	}		

	public void delete(Integer key)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Removes the row whose _id equals key; an id that no row has deletes nothing.
		db.delete("favorites", C_ID +"=" + key.toString(),null);

		db.close();
	}	

	private class DbHelper extends SQLiteOpenHelper
	{	
		String sql;

		static final String DB_NAME = "transit.sqlite";
		/**
		 * Raising this number makes onUpgrade run on databases created under an older version.
		 */
		static final int DB_VERSION = 3;
		static final String TABLE = "favorites";



		public DbHelper()
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			sql = String.format("create table %s (%s integer primary key autoincrement , %s text, %s text, %s text, %s text , %s text, %s text , %s text, %s text, %s text )",
					TABLE, C_ID, C_ROUTE_NUMBER, C_ROUTE_DESCRIP, C_ROUTE_TYPE, C_SCHEDULE_TYPE, C_BUS_DAYOFTHEWEEK, C_BUS_STOP, C_BUS_STOPDESCRIP, C_BUS_DIRECTION, C_ROUTE_CODE);				

			try
			{
				db.execSQL(sql);
			} catch (SQLException ex)
			{
				ex.printStackTrace();				
			}

			Log.d(TAG, "SbHelper OnCreate:" + sql);			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// An upgrade drops the table and recreates it empty, so all saved favorites are lost
			// on a version change.
			db.execSQL("drop table if exists favorites");
			onCreate(db);
		}		
	}

	private static final String TAG = Data.class.getSimpleName();

}
