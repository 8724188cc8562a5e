package com.garleza.meteo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garleza.tracking.AnalyticsWrapper;

import java.util.ArrayList;

/**
 * Keeps four history slots, with 0 the newest, in a private preferences file. initialize must be
 * called before any other method.
 */
public class HistoricManager {
	
	private static final HistoricManager instance = new HistoricManager();

	private Context context = null;
	private SharedPreferences sharedPreferences = null;
	
	private HistoricManager() {
	}
	
	
	public static HistoricManager i() {
		return instance;
	}
	
	
	public void initialize(Context _context) {
		context = _context;
		sharedPreferences = context
				.getSharedPreferences("com.garleza.weather.historic", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Save an historic in the Shared Preferences.
	 * @param index should be between 0 and 3 includes.
	 * @param city
	 * @param longitude
	 * @param latitude
	 */
	public void saveHistoric(int index, String city, double longitude, double latitude) {
		// Indexes outside 0..3 are ignored without error. commit writes synchronously.
		if (index >= 0 && index <= 3) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			
			editor.putString(index+"_city", city);
			editor.putFloat(index+"_longitude", (float)longitude);
			editor.putFloat(index+"_latitude", (float)latitude);
			
			editor.commit();
		}
	}

	
	/**
	 * Save the (city, lon and lat) historic creation and delete the last one and move to down other historic.
	 * @param city
	 * @param longitude
	 * @param latitude
	 */
	public void saveHistoric(String city, double longitude, double latitude) {
		
		// The old slots are read before the file is cleared. Kept entries shift down one slot from
		// 1, and one that would land at index 4 is dropped by the range check. The new entry then
		// takes slot 0.
		ArrayList<HistoricItem> prevHistoricItems = getAllHistoric();
		
		int index = 1;
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		
		for (HistoricItem item : prevHistoricItems) {
			item.setIndex(index);
			
			if (item.getCity() != null
					&& !item.getCity().equals(city) // remove if the city already exist (new have higher priority)
					&& item.getLongitude() != longitude 
					&& item.getLatitude() != latitude) {
				
				saveHistoric(item.getIndex(), item.getCity(), item.getLongitude(), item.getLatitude());
				
				index++;
			}
		}
		
		saveHistoric(0, city, longitude, latitude);
		
	}

	
	/**
	 * Get the historic city and coordinates.
	 * @param index should be between 0 and 3 includes.
	 * @return an Historic with "GARLEZA_NO_CITY" and -1.0 as defaults for missing values, or {@code null} if the index is not valid.
	 */
	public HistoricItem getHistoric(int index) {
		
		if (index >= 0 && index <= 3) {
			
			// Missing keys fall back to "GARLEZA_NO_CITY" and -1. Id and index both equal the
			// slot number.
			String city = sharedPreferences.getString(index+"_city", "GARLEZA_NO_CITY");
			float longitude = sharedPreferences.getFloat(index+"_longitude", -1f);
			float latitude = sharedPreferences.getFloat(index+"_latitude", -1f);
			
			return new HistoricItem(index, index, city, latitude, longitude);
		}
		
		return null;
	}
	
	
	public ArrayList<HistoricItem> getAllHistoric() {
		
		ArrayList<HistoricItem> historics = new ArrayList<HistoricItem>();
		
		for (int i = 0; i<4; i++) {
			historics.add(getHistoric(i));
		}
		
		return historics;
	}
	
	
	/**
	 * Move the database to shared pref.
	 * <br /><br />
	 * NOTE : <strong>Don't execute this method in the main UI, please :-)</strong>
	 */
	public void moveHistoricFromDbToSp() {
		try {

			HistoricDatabase database = DBSingleton.DB.getDB();
			ArrayList<HistoricItem> historicItems = database.getAllAsList();
			
			// Walks from the last row to the first, so row 0 is saved last and ends in slot 0,
			// keeping the original order.
			for (int i = historicItems.size()-1; i>=0; i--) {
				
				if (!TextUtils.isEmpty(historicItems.get(i).getCity())
						&& !historicItems.get(i).getCity().equals("GARLEZA_NO_CITY")) {
					saveHistoric(historicItems.get(i).getCity(), historicItems.get(i).getLongitude(), historicItems.get(i).getLatitude());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsWrapper.trackException(context, e);
		} finally {
			try {
				DBSingleton.DB.getDB().close();
			} catch (Exception e) {
				e.printStackTrace();
				AnalyticsWrapper.trackException(context, e);
			}
			
			
			context.deleteDatabase("hist3.db");
		}
		
		
		
	}
	
	
	public boolean historicDbExist() {
		
		// Only the name list is checked, so no database file is opened or created.
		String[] databases = context.databaseList();
		
		for (String database : databases) {
			
			if ("hist3.db".equals(database)) return true;
			
		}
		
		return false;
	}
	

}
