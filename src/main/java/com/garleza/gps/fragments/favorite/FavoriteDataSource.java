/*
 * Wraps the SQLite tables defined by GPSSQLHelper behind operations on addresses and routes. Call
 * open() before any other method, because each of them uses the database field that open() sets,
 * and call close() when done. Addresses go in and come out as FavoriteAddress objects, built by
 * cursorToAddress from fixed column positions. Routes go in as ContentValues and come back as a
 * raw cursor.
 */
package com.garleza.gps.fragments.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDataSource {

	/**
	 * Null until open() runs; every query and write below reads it.
	 */
	private SQLiteDatabase database;
	private GPSSQLHelper dbHelper;

	public FavoriteDataSource(Context context) {
		dbHelper = new GPSSQLHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts the address without its id, then reads the row back by the new id, so the returned
	 * object carries the id the database assigned. If the insert fails it returns -1, the query on
	 * _id = -1 matches nothing, and null is returned.
	 */
	public FavoriteAddress createFavAddress(FavoriteAddress FavoriteAddress) {

		ContentValues values = new ContentValues();
		values.put(GPSSQLHelper.FAVORITEADDRESS_DESCRITPION, FavoriteAddress.getDescription());
		values.put(GPSSQLHelper.FAVORITEADDRESS_LATITUDE, FavoriteAddress.getLat());
		values.put(GPSSQLHelper.FAVORITEADDRESS_LONGITUDE, FavoriteAddress.getLon());
		values.put(GPSSQLHelper.FAVORITEADDRESS_ALIAS, FavoriteAddress.getAlias());

		long insertId = database.insert(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME, null,values);
		Cursor cursor = database.query(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME, null, GPSSQLHelper.FAVORITEADDRESS_COLUMN_ID + " = " + insertId, null,null, null, null);
		FavoriteAddress newFav = null;
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			newFav = cursorToAddress(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return newFav;
	}

	/**
	 * Only the id of the passed object is used, so its other fields need not match the stored row.
	 */
	public void deleteFavAddress(FavoriteAddress comment) {
		long id = comment.getId();
		database.delete(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME,
				GPSSQLHelper.FAVORITEADDRESS_COLUMN_ID + " = " + id, null);
	}

	/**
	 * Writes only the columns present in values, to the row whose _id equals the address's id; the
	 * address's own fields are not written.
	 */
	public void updateFavAddress(FavoriteAddress address, ContentValues values) {
		database.update(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME, values,GPSSQLHelper.FAVORITEADDRESS_COLUMN_ID + " = " + address.getId(),null);
	}

	/**
	 * Returns an empty list for an empty table, and null only when the query gives no cursor, so
	 * callers must handle both.
	 */
	public List<FavoriteAddress> getAllFavAddress() {
		List<FavoriteAddress> favList = new ArrayList<FavoriteAddress>();

		Cursor cursor = database.query(GPSSQLHelper.FAVORITEADDRESS_TABLE_NAME,null, null, null, null, null, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				FavoriteAddress comment = cursorToAddress(cursor);
				favList.add(comment);
			}
			cursor.close();
		} else {
			favList = null;
		}
		return favList;
	}

	/**
	 * Reads columns by positions 0 to 4, which works because every query here passes a null
	 * projection and so returns all columns in the order of the create statement.
	 */
	private FavoriteAddress cursorToAddress(Cursor cursor) {
		return new FavoriteAddress(
				cursor.getLong(GPSSQLHelper.FAVORITEADDRESS_POS_ID),
				cursor.getString(GPSSQLHelper.FAVORITEADDRESS_POS_DESCRITPION),
				cursor.getDouble(GPSSQLHelper.FAVORITEADDRESS_POS_LATITUDE),
				cursor.getDouble(GPSSQLHelper.FAVORITEADDRESS_POS_LONGITUDE),
				cursor.getString(GPSSQLHelper.FAVORITEADDRESS_POS_ALIAS));
	}
	
	//ROUTES ACCESSOR
	public void createOrUpdateRoute(ContentValues valuesRoute) {
		// Nothing is written unless all eight required route columns are present; the kml path,
		// alias and titles are not checked.
		if(null != valuesRoute && valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_DESCRITPION) && valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_LATITUDE_START)
				&& valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_LONGITUDE_START) && valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_LATITUDE_DEST)
				&& valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_LONGITUDE_DEST) && valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_TRAVELMODE)
				&& valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_LANGUAGE) && valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_UNITS))
		{
			// A route counts as existing when its start, destination and travel mode match. If a
			// match is found and the values have no kml_path, this call changes nothing.
			long existingRouteID=existRoute(valuesRoute);
			//if no row with these key exists, so create the new one
			if(existingRouteID==-1){
	        	database.insert(GPSSQLHelper.FAVORITEROUTE_TABLE_NAME, null, valuesRoute);
			}
			//else if the kml path is provided, update the existing one
			else if(valuesRoute.containsKey(GPSSQLHelper.FAVORITEROUTE_KML_PATH)){
				//update the row designed by the existingRouteID
		        database.update(GPSSQLHelper.FAVORITEROUTE_TABLE_NAME, valuesRoute,GPSSQLHelper.FAVORITEROUTE_COLUMN_ID+"="+existingRouteID, null);	
			}
		}
	}
	
	/**
	 * Returns the _id of the first route whose four coordinates equal the given ones exactly and
	 * whose travel mode matches, or -1 when none does. Each coordinate enters the clause in Java's
	 * double-to-string form; for example, 48.85 becomes lat_start=48.85.
	 */
	public long existRoute(ContentValues valuesRoute){
		String whereClause=GPSSQLHelper.FAVORITEROUTE_LATITUDE_START+"="+valuesRoute.getAsDouble(GPSSQLHelper.FAVORITEROUTE_LATITUDE_START)+" AND "
    			+GPSSQLHelper.FAVORITEROUTE_LONGITUDE_START+"="+valuesRoute.getAsDouble(GPSSQLHelper.FAVORITEROUTE_LONGITUDE_START)+" AND "
    			+GPSSQLHelper.FAVORITEROUTE_LATITUDE_DEST+"="+valuesRoute.getAsDouble(GPSSQLHelper.FAVORITEROUTE_LATITUDE_DEST)+" AND "
    			+GPSSQLHelper.FAVORITEROUTE_LONGITUDE_DEST+"="+valuesRoute.getAsDouble(GPSSQLHelper.FAVORITEROUTE_LONGITUDE_DEST)+" AND "
    			+GPSSQLHelper.FAVORITEROUTE_TRAVELMODE+"=?";
		// the travel mode is bound as an argument instead of being quoted into the clause
		String[] whereArgs = new String[]{String.valueOf(valuesRoute.getAsString(GPSSQLHelper.FAVORITEROUTE_TRAVELMODE))};
		
    	Cursor cursor = database.query(GPSSQLHelper.FAVORITEROUTE_TABLE_NAME,null, whereClause, whereArgs, null, null, null);
    	long id=-1;
    	if(null != cursor && cursor.getCount() >0) {
    		cursor.moveToFirst();
    		id=cursor.getLong(cursor.getColumnIndex(GPSSQLHelper.FAVORITEROUTE_COLUMN_ID));
			cursor.close();
    	}
    	else {
    		if(cursor != null)
    			cursor.close();
    	}
    	return id;
	}
	
	public void deleteRoute(long idRoute){
		database.delete(GPSSQLHelper.FAVORITEROUTE_TABLE_NAME,GPSSQLHelper.FAVORITEROUTE_COLUMN_ID + " = " + idRoute, null);
	}

	/**
	 * The caller owns the returned cursor and must close it; it holds every column of every route.
	 */
	public Cursor getRoutesCursor() {
		return database.query(GPSSQLHelper.FAVORITEROUTE_TABLE_NAME,null, null, null, null, null, null);
	}
}
