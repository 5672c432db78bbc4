/*
 * Stores favourite weather locations in one SQLite table, one row per location name, with its
 * degree type, temperature and weather type kept as text. The Android helper creates the file and
 * table the first time it is opened. Each public method then opens a database handle into the
 * shared static myDataBase and runs one query or change, and several of them close that handle
 * before returning. Location name is the lookup key for insertData, deleteData, IsfavouriteButton
 * and Delete_Fav, while updateData and Delete_Record match on the numeric id.
 */
package com.dorvaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvaza.pojo.FavouriteInfo;

public class DBhelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "KnowYourWeatherFavourites.db";
	private static final String DATABASE_TABLE = "Favourites";	
	private static final String KEY_ID = "id";
	private static final String KEY_LOCATION_NAME = "locationName";
	private static final String KEY_DEGREE_TYPE = "degreeType";
	private static final String KEY_TEMP = "temperature";
	private static final String KEY_WEATHER_TYPE = "weatherType";
	
	static String DATABASE_PATH ; 
	/**
	 * Static, so one handle is shared by every DBhelper instance; each method overwrites it with
	 * the handle it opens, and close() closes whichever one was stored last.
	 */
	private static SQLiteDatabase myDataBase; // Database object
	
	public DBhelper(Context ctx) {
		super(ctx, DATABASE_NAME, null,DATABASE_VERSION ); // creating database
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try
		{
			// id is declared INTEGER PRIMARY KEY, which in SQLite is an alias for the rowid, so
			// inserts that leave it out get the next number assigned; temperature is stored as
			// TEXT like the other columns.
			String CREATE_TABLE = "CREATE TABLE " + DATABASE_TABLE + "("
					+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_LOCATION_NAME
					+ " TEXT," + KEY_DEGREE_TYPE + " TEXT,"+ KEY_TEMP + " TEXT,"+ KEY_WEATHER_TYPE + " TEXT" +")";
			
				db.execSQL(CREATE_TABLE);  // executing the create table query
				// DATABASE_PATH is set only here, and onCreate runs only when the database file is
				// first created, so in a later process it stays null.
				DATABASE_PATH = db.getPath();  // getting the database path
			}
		catch(Exception e)
		{
			e.getMessage();  
		}
		
	}

	
	@Override
	public synchronized void close() 
	{
		// The helper's own close runs first, then the handle last stored by any method is closed
		// as well.
		super.close();
		if(myDataBase != null)
		{
			myDataBase.close();  // closing database connection
		}
	}
	

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}	
	
	
	//fetching all the locatins from table
	public Cursor getDetail()
	{			
		myDataBase = this.getReadableDatabase();	// getting the database in readable mode	
		// Rows come back sorted by location name; the caller owns the returned cursor and must
		// close it, and the database is left open here so the cursor stays readable.
		Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + DATABASE_TABLE + " Order By " + KEY_LOCATION_NAME, null);
		 
		
		return cursor;

	}
	

	//insert data into databaes
	public long insertData(FavouriteInfo favouriteInfo)
	{
		long result = 0;
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_LOCATION_NAME+"=?", new String[] { String.valueOf(favouriteInfo.getLocation()) });
		// A row that already has this name makes the method return 0 without writing, so this
		// method stores each location name at most once; saving the same location twice returns a
		// new row id the first time and 0 the second.
		if (c.getCount() > 0)
		{
			result=0;			
			myDataBase.close();
		}	
		else
		{		

			ContentValues cv = new ContentValues();
			cv.put(KEY_LOCATION_NAME, favouriteInfo.getLocation());
			cv.put(KEY_DEGREE_TYPE, favouriteInfo.getDegreeType());
			cv.put(KEY_TEMP, favouriteInfo.getTemperature());
			cv.put(KEY_WEATHER_TYPE, favouriteInfo.getWeatherType());
			// insert returns the new row id, or -1 if SQLite rejects the row.
			result=myDataBase.insert(DATABASE_TABLE, null, cv);
			myDataBase.close();
		}
		c.close();
			return result;
	}
	
	/**
     * Method For Delete Data
     * @param favouriteInfo - FavouriteInfo class object
     * @return long
     */
	public long deleteData(FavouriteInfo favouriteInfo)
	{
		long result = 0;
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_LOCATION_NAME+"=?", new String[] { String.valueOf(favouriteInfo.getLocation()) });
		// The result is 1 only when a row with this name was found and the delete ran; with no
		// match nothing changes and 0 is returned.
		if (c.getCount() > 0)
		{

		ContentValues cv = new ContentValues();
			cv.put(KEY_LOCATION_NAME, favouriteInfo.getLocation());
			cv.put(KEY_DEGREE_TYPE, favouriteInfo.getDegreeType());
			cv.put(KEY_TEMP, favouriteInfo.getTemperature());
			cv.put(KEY_WEATHER_TYPE, favouriteInfo.getWeatherType());	
			
			myDataBase.delete(DATABASE_TABLE, KEY_LOCATION_NAME + "=?", new String[] { String.valueOf(favouriteInfo.getLocation()) });
			myDataBase.close();
			result = 1;
		}
		c.close();
			return result;
	}
	
	
	/**
     * Method For Check whether the location is saved as favourite
     * @param IsButtonFav - location name
     * @return boolean
     */
	public boolean IsfavouriteButton(String IsButtonFav)
	{
		// Returns true when at least one row has this location name, and the cursor is closed on
		// both branches before returning.
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_LOCATION_NAME+"=?", new String[] { String.valueOf(IsButtonFav) });
		if (c.getCount() > 0)
		{
			c.close();
			return true;
		}	
		else
		{
			c.close();
			return false;
		}
			
	}
	
	// updating existing Location
			public void updateData(FavouriteInfo favouriteInfo)
			{

				myDataBase = this.getWritableDatabase();

				ContentValues cv = new ContentValues();
				cv.put(KEY_LOCATION_NAME, favouriteInfo.getLocation());
				cv.put(KEY_DEGREE_TYPE, favouriteInfo.getDegreeType());
				cv.put(KEY_TEMP, favouriteInfo.getTemperature());
				cv.put(KEY_WEATHER_TYPE, favouriteInfo.getWeatherType());
				// SQLite column names are case-insensitive, so Id here matches the id column; the
				// row is picked by favourite id, and every other column, the name included, is
				// overwritten from the object.
				myDataBase.update(DATABASE_TABLE, cv, "Id= ?", new String[] { favouriteInfo.getFavouriteId() });
				myDataBase.close();
			}


			class Row
			{
				public long Id;
				public String locationName;
				public String degreeType;
				public String temperature;
				public String weatherType;
			}
			
			
			/**
		     * Deletes the records from the database which contains
		     * the passed ID .
		     * 
		     * @param FavouriteID - the ID of the record to be deleted
		     * @return Void
		     */
			public void Delete_Record(int FavouriteID) 
			{
				myDataBase = this.getReadableDatabase();
				// Matches on the numeric id built into the where clause, so at most one row is
				// removed because id is the primary key.
				myDataBase.delete("Favourites","Id==" + FavouriteID,null); // deteting the records
				myDataBase.close();
			}

			public void Delete_Fav(String loc_name) 
			{
				myDataBase = this.getWritableDatabase();
				// Removes every row whose location name equals loc_name; no count is returned.
				myDataBase.delete(DATABASE_TABLE,KEY_LOCATION_NAME+"=?",new String[] { String.valueOf(loc_name) }); // deteting the records
				myDataBase.close();
				
			}						
	
}
