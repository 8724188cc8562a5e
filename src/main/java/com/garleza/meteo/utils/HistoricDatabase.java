/*
 * SQLiteOpenHelper for the "hist3.db" database, whose historic_weather table holds city names with
 * coordinates. The first open runs onCreate, which builds the table and then seeds placeholder
 * rows. getAllAsList reads every row ordered by id_ into HistoricItem objects for
 * HistoricManager's migration. The schema version is fixed at 1.
 */
package com.garleza.meteo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class HistoricDatabase extends SQLiteOpenHelper {
	
	private static final String TAG = HistoricDatabase.class.getSimpleName();
			
	private final String TABLE_NAME = "historic_weather";
	private final String COLUMN_ID = "id_";
	private final String COLUMN_INDEX = "index_";
	private final String COLUMN_CITY = "city";
	private final String COLUMN_LATITUDE = "latitude";
	private final String COLUMN_LONGITUDE = "longitude";
	
	/**
	 * Database holding 4 historic entries.
	 */
	public HistoricDatabase(Context context) {
		// "hist3.db" must match the name that HistoricManager looks for in databaseList and later
		// deletes.
		super(context, "hist3.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create the DB table
		StringBuilder request = new StringBuilder();
		request.append("CREATE TABLE ").append(TABLE_NAME).append(" ");
		request.append("(");
		request.append(COLUMN_ID).append(" INTEGER, ");
		request.append(COLUMN_INDEX).append(" INTEGER, ");
		request.append(COLUMN_CITY).append(" TEXT, ");
		request.append(COLUMN_LATITUDE).append(" REAL, ");
		request.append(COLUMN_LONGITUDE).append(" REAL ");
		request.append(");");
				
		Log.d(TAG, "onCreate : CREATE >"+request.toString()+"<");
		
		db.execSQL(request.toString());
		
		// Seeding must come after the CREATE TABLE, because the inserts need the table to exist.
		initialize(db);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	/**
	 * Seeds rows 0 to 3 with id equal to index, the placeholder city 'GARLEZA_NO_CITY' and -99
	 * coordinates. The migration skips that city name.
	 */
	private void initialize(SQLiteDatabase db) {
		StringBuilder request = new StringBuilder();
		
		// Each pass builds one INSERT; for i = 2 the values are (2,2, 'GARLEZA_NO_CITY', -99,
		// -99).
		for (int i = 0; i<4; i++) {
			request.append("INSERT INTO ").append(TABLE_NAME).append(" ");
			request.append("(");
			request.append(COLUMN_ID).append(", ");
			request.append(COLUMN_INDEX).append(", ");
			request.append(COLUMN_CITY).append(", ");
			request.append(COLUMN_LATITUDE).append(", ");
			request.append(COLUMN_LONGITUDE).append(") ");
			request.append("VALUES (");
			request.append(String.valueOf(i)+","+String.valueOf(i)+", 'GARLEZA_NO_CITY', -99, -99");
			request.append(");");
			
			Log.d(TAG, "initialize : INSERT INTO >"+request.toString()+"<");
			
			db.execSQL(request.toString());
			// The builder is emptied after each execSQL, so the next statement does not carry the
			// previous INSERT text.
			request.delete(0, request.length());
		}
		
	}
	
	
	ArrayList<HistoricItem> getAllAsList() {
		ArrayList<HistoricItem> retour = new ArrayList<HistoricItem>();
		
		// The first call on a new file runs onCreate, so a new database returns the four seeded
		// rows.
		SQLiteDatabase db = this.getReadableDatabase();
		
		/**
		 * SELECT id_, index_, city, latitude, longitude FROM historic_weather ORDER BY id_
		 */
		StringBuilder request = new StringBuilder();
		request.append("SELECT ").append(COLUMN_ID).append(", ");
		request.append(COLUMN_INDEX).append(", ");
		request.append(COLUMN_CITY).append(", ");
		request.append(COLUMN_LATITUDE).append(", ");
		request.append(COLUMN_LONGITUDE).append(" ");
		request.append("FROM ").append(TABLE_NAME);
		request.append(" ORDER BY ").append(COLUMN_ID);
		
		Log.d(TAG, "getAllAsList : >"+request.toString()+"<");
		
		Cursor cursor = db.rawQuery(request.toString(), null);

		while(cursor.moveToNext()) {
			// Column positions 0 to 4 follow the SELECT order. The coordinates are read with
			// getFloat, so the REAL values are narrowed to float.
			HistoricItem item = new HistoricItem(
										cursor.getInt(0), 
										cursor.getInt(1), 
										cursor.getString(2), 
										cursor.getFloat(3),
										cursor.getFloat(4));
			retour.add(item);
		}
		// Only the cursor is closed here; the helper's database stays open for the caller to
		// close.
		cursor.close();
		
		for (HistoricItem item : retour) {
			Log.d(TAG, "getAllAsList : ID = "+item.getId()+" Index = "+item.getIndex()+" City = "+item.getCity()+" Latitude = "+item.getLatitude()+" Longitude = "+item.getLongitude());
		}
		
		return retour;
	}
	
}
