/*
 * Defines the schema of the addresses database, which holds one table of favorite addresses and
 * one of favorite routes, and migrates older files to version 3. SQLiteOpenHelper calls onCreate
 * for a new file and onUpgrade when the stored version is lower; both use the create statements
 * kept in constants here. FavoriteDataSource shares the column-name constants, and the POS
 * constants give each address column's index in create order, which its position-based reads rely
 * on.
 */
package com.garleza.gps.fragments.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class GPSSQLHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "addresses.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the new number, which the switch in
	 * onUpgrade must then handle.
	 */
	private static final int DATABASE_VERSION = 3;

	// ADDRESSES parameters
	public static final String FAVORITEADDRESS_TABLE_NAME = "addresses";
	public static final String FAVORITEADDRESS_COLUMN_ID = "_id";
	/**
	 * Each POS value must equal the column's place in FAVORITEADDRESS_TABLE_CREATE, counting _id
	 * as 0; reordering the create statement breaks every read by position.
	 */
	public static final int FAVORITEADDRESS_POS_ID = 0;
	public static final String FAVORITEADDRESS_DESCRITPION = "description";
	public static final int FAVORITEADDRESS_POS_DESCRITPION = 1;
	public static final String FAVORITEADDRESS_LATITUDE = "lat";
	public static final int FAVORITEADDRESS_POS_LATITUDE = 2;
	public static final String FAVORITEADDRESS_LONGITUDE = "lon";
	public static final int FAVORITEADDRESS_POS_LONGITUDE = 3;
	public static final String FAVORITEADDRESS_ALIAS = "alias";
	public static final int FAVORITEADDRESS_POS_ALIAS = 4;

	/**
	 * Every column except _id is not null, so SQLite rejects an insert that omits any of them,
	 * alias included.
	 */
	private static final String FAVORITEADDRESS_TABLE_CREATE = "create table "
			+ FAVORITEADDRESS_TABLE_NAME + "(" + FAVORITEADDRESS_COLUMN_ID
			+ " integer primary key autoincrement, "
			+ FAVORITEADDRESS_DESCRITPION + " string not null, "
			+ FAVORITEADDRESS_LATITUDE + " double not null, "
			+ FAVORITEADDRESS_LONGITUDE + " double not null, "
			+ FAVORITEADDRESS_ALIAS + " string not null);";

	// ROUTES parameters
	public static final String FAVORITEROUTE_TABLE_NAME = "routes";
	public static final String FAVORITEROUTE_COLUMN_ID = "_id";
	public static final String FAVORITEROUTE_DESCRITPION = "description";
	public static final String FAVORITEROUTE_LATITUDE_START = "lat_start";
	public static final String FAVORITEROUTE_LONGITUDE_START = "long_start";
	public static final String FAVORITEROUTE_LATITUDE_DEST = "lat_dest";
	public static final String FAVORITEROUTE_LONGITUDE_DEST = "long_dest";
	public static final String FAVORITEROUTE_TRAVELMODE = "travel_mode";
	public static final String FAVORITEROUTE_LANGUAGE = "language";
	public static final String FAVORITEROUTE_UNITS = "units";
	public static final String FAVORITEROUTE_KML_PATH = "kml_path";
	public static final String FAVORITEROUTE_ALIAS = "alias";
	public static final String FAVORITEROUTE_DEPARTURE_TITLE = "departure";
	public static final String FAVORITEROUTE_END_TITLE = "end";

	/**
	 * Here kml_path and the departure and end titles may be null, and every other column except
	 * _id is required.
	 */
	private static final String FAVORITEROUTE_TABLE_CREATE = "create table "
			+ FAVORITEROUTE_TABLE_NAME + "(" + FAVORITEROUTE_COLUMN_ID + " integer primary key autoincrement, "
			+ FAVORITEROUTE_DESCRITPION + " string not null, "
			+ FAVORITEROUTE_LATITUDE_START + " double not null, "+ FAVORITEROUTE_LONGITUDE_START + " double not null,"
			+ FAVORITEROUTE_LATITUDE_DEST + " double not null, "+ FAVORITEROUTE_LONGITUDE_DEST + " double not null,"
			+ FAVORITEROUTE_TRAVELMODE+ " string not null, " 
			+ FAVORITEROUTE_LANGUAGE + " string not null, "
			+ FAVORITEROUTE_UNITS + " string not null, " 
			+ FAVORITEROUTE_KML_PATH + " string, " 
			+ FAVORITEROUTE_ALIAS + " string not null, "
			+ FAVORITEROUTE_DEPARTURE_TITLE + " string, "
			+ FAVORITEROUTE_END_TITLE + " string"
			+ ");";

	
	
	// CONSTRUCTION
	public GPSSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// A new install gets both tables at the current schema directly, so onUpgrade does not run
		// for it.
		database.execSQL(FAVORITEADDRESS_TABLE_CREATE);
		database.execSQL(FAVORITEROUTE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branch is chosen by the target version only, so case 3 must handle a file at version
        // 1 or 2. The cases do not fall through, and any other target version leaves the file
        // unchanged.
        if(newVersion > oldVersion){
        	switch (newVersion) {
        	case 2:
        		//Create new favorite address table
        		//get all values and rewrap into this table
        		ArrayList<FavoriteAddress> fav = new ArrayList<FavoriteAddress>();
        		// Rows are read by position before the table is dropped, so until they are
        		// reinserted this list is the only copy of the data.
        		Cursor cursor = db.query(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME,null, null, null, null, null, null);
        		if (null != cursor) {
        			while (cursor.moveToNext()) {
        				FavoriteAddress address = new FavoriteAddress(
        						cursor.getLong(GPSSQLHelper.FAVORITEADDRESS_POS_ID),
        						cursor.getString(GPSSQLHelper.FAVORITEADDRESS_POS_DESCRITPION),
        						cursor.getDouble(GPSSQLHelper.FAVORITEADDRESS_POS_LATITUDE),
        						cursor.getDouble(GPSSQLHelper.FAVORITEADDRESS_POS_LONGITUDE),
        						"");
        				fav.add(address);
        			}
        			cursor.close();
        		}
        	
        		// The ids are reassigned, because _id is left out of the values reinserted below.
        		db.execSQL("DROP TABLE IF EXISTS "+FAVORITEADDRESS_TABLE_NAME);
        		db.execSQL(FAVORITEADDRESS_TABLE_CREATE);
        		
        		for (FavoriteAddress favoriteAddress : fav) {
        			ContentValues values = new ContentValues();
        			values.put(GPSSQLHelper.FAVORITEADDRESS_DESCRITPION, favoriteAddress.getDescription());
        			values.put(GPSSQLHelper.FAVORITEADDRESS_LATITUDE, favoriteAddress.getLat());
        			values.put(GPSSQLHelper.FAVORITEADDRESS_LONGITUDE, favoriteAddress.getLon());
        			db.insert(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME, null,values);
				}
        		
        		
        		//Create new Route route table
        		db.execSQL(FAVORITEROUTE_TABLE_CREATE);
        		break;
        	// Columns are looked up by name here, so this read does not depend on the old column
        	// order.
        	case 3:
        		//get all favorites
        		ArrayList<FavoriteAddress>  fA = new ArrayList<FavoriteAddress>();
        		Cursor cs = db.query(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME,null, null, null, null, null, null);
        		if (null != cs) {
        			while (cs.moveToNext()) {
        				FavoriteAddress address = new FavoriteAddress(
        						cs.getLong(cs.getColumnIndex(FAVORITEADDRESS_COLUMN_ID)),
        						cs.getString(cs.getColumnIndex(FAVORITEADDRESS_DESCRITPION)),
        						cs.getDouble(cs.getColumnIndex(FAVORITEADDRESS_LATITUDE)),
        						cs.getDouble(cs.getColumnIndex(FAVORITEADDRESS_LONGITUDE)),
        						"");
        				fA.add(address);
        			}
        			cs.close();
        		}
        		
        		//create the new table
        		db.execSQL("DROP TABLE IF EXISTS "+FAVORITEADDRESS_TABLE_NAME);
        		db.execSQL(FAVORITEADDRESS_TABLE_CREATE);
        		
        		//move content to the new table
        		for (FavoriteAddress favoriteAddress : fA) {
        			ContentValues values = new ContentValues();
        			// The old description moves into alias and description is left empty; for
        			// example, a row described "Home" comes back with alias "Home" and description
        			// "".
        			values.put(FAVORITEADDRESS_DESCRITPION, "");
        			values.put(FAVORITEADDRESS_LATITUDE, favoriteAddress.getLat());
        			values.put(FAVORITEADDRESS_LONGITUDE, favoriteAddress.getLon());
        			values.put(FAVORITEADDRESS_ALIAS, favoriteAddress.getDescription());
        			db.insert(FAVORITEADDRESS_TABLE_NAME, null,values);
				}
        		
        		
        		
        		// Creating the table here lets the route read below run for any old version; for a
        		// version 1 file the read finds no rows.
        		if (oldVersion < 2) {
        			//version 1 has no route table yet
        			db.execSQL(FAVORITEROUTE_TABLE_CREATE);
        		}
        		ArrayList<FavoriteRoute> fR = new ArrayList<FavoriteRoute>();
        		//get all favorite route
        		Cursor csR = db.query(FAVORITEROUTE_TABLE_NAME,null, null, null, null, null, null);
        		if (null != csR) {
        			while (csR.moveToNext()) {
        				// Only the first nine columns are carried over, by position; the kml path,
        				// alias and both titles are reset to empty strings.
        				FavoriteRoute route = new FavoriteRoute(
        						csR.getLong(0),
        						csR.getString(1),
        						csR.getDouble(2),
        						csR.getDouble(3),
        						csR.getDouble(4),
        						csR.getDouble(5),
        						csR.getString(6),
        						csR.getString(7),
        						csR.getString(8),
        						"",
        						"",
        						"",
        						"");
        				fR.add(route);
        			}
        			csR.close();
        		}
        		
        		//create new table
        		db.execSQL("DROP TABLE IF EXISTS "+FAVORITEROUTE_TABLE_NAME);
        		db.execSQL(FAVORITEROUTE_TABLE_CREATE);
        		
        		for (FavoriteRoute favoriteRoute : fR){
        			ContentValues values = new ContentValues();
			        values.put(FAVORITEROUTE_DESCRITPION,favoriteRoute.getDescription());
   					values.put(FAVORITEROUTE_LATITUDE_START,favoriteRoute.lat_start);
			        values.put(FAVORITEROUTE_LONGITUDE_START,favoriteRoute.long_start);
			        values.put(FAVORITEROUTE_LATITUDE_DEST,favoriteRoute.lat_dest);
			        values.put(FAVORITEROUTE_LONGITUDE_DEST,favoriteRoute.long_dest);
			        values.put(FAVORITEROUTE_TRAVELMODE,favoriteRoute.travel_mode);
			        values.put(FAVORITEROUTE_UNITS,favoriteRoute.units);
			        values.put(FAVORITEROUTE_LANGUAGE,favoriteRoute.language);
			        values.put(FAVORITEROUTE_KML_PATH,favoriteRoute.kmlpath);
			        values.put(FAVORITEROUTE_ALIAS,favoriteRoute.mAlias);
			        values.put(FAVORITEROUTE_DEPARTURE_TITLE,favoriteRoute.mDescriptionDeparture);
			        values.put(FAVORITEROUTE_END_TITLE,favoriteRoute.mDescriptionEnd);
        			
			        db.insert(FAVORITEROUTE_TABLE_NAME, null, values);
				}
        		
        		break;
        	default:
        		break;
        	}
        }
	}
}
