/*
 * Holds one shared instance that opens the legacy historic SQLite database only if the file is
 * found on disk, and reads the temperature unit from the default shared preferences. initialize
 * must run before either unit getter, because sharedPreferences stays null until then.
 * HistoricManager must already hold a context, since historicDbExist reads it.
 */
package com.garleza.meteo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class DBSingleton {

	public static final DBSingleton DB = new DBSingleton();
	
	private HistoricDatabase db = null;
	
	private Context context;
	
	private SharedPreferences sharedPreferences;

	public void initialize(Context _context) {
		
		context = _context;
		
		// The helper is created at most once; later initialize calls keep it but still replace the
		// context and the preferences.
		if (db == null) {
			// check if the database exist
			if (HistoricManager.i().historicDbExist()) {
				
				// When no database file existed at the first initialize, db stays null and getDB
				// returns null.
				db = new HistoricDatabase(context);
				
			}
		}
		
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	
	}
	
	
	public HistoricDatabase getDB(){
		return db;
	}
	
	public String getShortTemperatureUnit() {
		String unit = sharedPreferences.getString("UNITE", null);

		if (unit == null) {
			// Used only when "UNITE" is unset: a default locale of en_US gives fahrenheit, while
			// en_GB or fr_US give celsius.
			if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()) &&
				Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
				unit = "fahrenheit";
			} else {
				unit = "celsius";
			}
		}
		
		// Any stored value other than "fahrenheit" maps to "C°".
		if (unit.equals("fahrenheit")) {
			return "F°";
		} else {
			return "C°";
		}
	}
	
	
	public String getLongTemperatureUnit() {
		String unit = sharedPreferences.getString("UNITE", null);
	
		if (unit == null) {
			if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()) &&
				Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
				unit = "fahrenheit";
			} else {
				unit = "celsius";
			}
		}
		
		return unit;
	}
}
