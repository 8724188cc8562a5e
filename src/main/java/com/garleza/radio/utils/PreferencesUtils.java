package com.garleza.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.radio.R;
import com.garleza.radio.database.DBRadios;

import java.util.Locale;

/**
 * Process-wide singleton that wraps the app's SharedPreferences and the radio database and keeps a
 * few in-memory flags. initialize must run before any method that reads sp or db: it opens the
 * preferences, creates the database helper, then works out whether this is a first launch and
 * whether an old database exists. initializeForService sets only the context and preferences and
 * leaves db as it was. The temporary version, refresh flag and launch flags live in memory only,
 * while the save and set methods write preferences with commit.
 */
public class PreferencesUtils
{
	@SuppressWarnings("unused")
	private static final String TAG = PreferencesUtils.class.getSimpleName();

	public static final PreferencesUtils PREFS_UTILS = new PreferencesUtils();

	private Context context = null;
	private SharedPreferences sp = null;
	private DBRadios db = null;

	private boolean databaseExistAtBoot = false;
	private boolean oldDatabaseExist = false;
	private boolean firstTimeTolaunch = false;
	/**
	 * Starts true, so the first check after start-up asks for a refresh.
	 */
	private boolean needRefresh = true;

	private int tmpVersion = -1;

	private TimeoutFormatter timeoutFormatter = null;

	// Preference name
	private static final String PREFS_NAME = "preferences_radio_v2";
	private static final String PREFS_NAME_BACKGROUND = "preferences_radio_v2_background";
	private static final String PREFS_COUNTRY_POPULAR = "preferences_radio_v2_is_country_popular";
	private static final String LANGUAGE = "preferences_radio_v2_language";
	private static final String VERSION = "preferences_radio_v2_version";

	// Values
	private static final boolean BACKGROUND = false;
	private static final boolean COUNTRY_POPULAR = true;

	private PreferencesUtils()
	{
	}

	public void initialize(Context context)
	{
		this.context = context;
		sp = this.context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);

		db = new DBRadios(this.context);

		// Must come after db is created, since the check queries tables through getDB.
		isFirstTimeToLaunch();
	}

	public void initializeForService(Context context)
	{
		this.context = context;
		sp = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isInitialized()
	{
		return context != null && sp != null;
	}

	public String getSavedLanguage()
	{
		Locale defaultLocale = Locale.getDefault();
		return sp.getString(LANGUAGE, defaultLocale.toString());
	}

	public Locale getSavedLanguageAsLocale()
	{
		Locale lang = null;

		String langString = PreferencesUtils.PREFS_UTILS.getSavedLanguage();
		if (langString != null)
		{
			String[] langDecomposed = langString.split("_");
			if (langDecomposed.length < 2)
			{
				// A value with no underscore uses its text for both language and country, so fr
				// gives Locale("fr", "fr"), while fr_FR gives Locale("fr", "FR").
				lang = new Locale (langDecomposed[0], langDecomposed[0]);
			}
			else
			{
				lang = new Locale (langDecomposed[0], langDecomposed[1]);
			}
		}

		return lang;
	}

	public DBRadios getDB()
	{
		return db;
	}

	public boolean isBackgroundPlaying()
	{
		return sp.getBoolean(PREFS_NAME_BACKGROUND, BACKGROUND);
	}

	public void setBackgroundPlayingTo(boolean value)
	{
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(PREFS_NAME_BACKGROUND, value);
		edit.commit();
	}

	public void saveFavoritesAsLocale()
	{
		saveLocale(null);
	}

	public void saveLocale(Locale pLocale)
	{
		SharedPreferences.Editor edit = sp.edit();
		if ( pLocale != null )
		{
			edit.putString(LANGUAGE, pLocale.toString() );

		}
		else
		{
			// A null locale stores the favourites marker string from resources in the language
			// slot.
			edit.putString(LANGUAGE, context.getResources().getString(R.string.garleza_radio_favorite_cheat) );
		}

		edit.commit();
	}


	public void savePopularCountry(boolean value)
	{
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(PREFS_COUNTRY_POPULAR, value);
		edit.commit();
	}


	public boolean isFirstTimeToLaunch()
	{
		boolean firstTimeToLaunch = false;
		String[] databases = context.databaseList();

		for (String string : databases)
		{
			// Finding DBRadio decides the result: a radiolist table marks an old database, and a
			// missing radios table means first launch. The method returns at once, so later names
			// are not checked.
			if ( string.equals( "DBRadio") )
			{
				if ( PreferencesUtils.PREFS_UTILS.getDB().isTableExist("radiolist") )
				{
					oldDatabaseExist = true;
				}
				if ( PreferencesUtils.PREFS_UTILS.getDB().isTableExist("radios") )
				{
					firstTimeToLaunch = false;
				}
				else
				{
					firstTimeToLaunch = true;
				}
				firstTimeTolaunch = firstTimeToLaunch;

				return isFirstTimeToLaunch1();
			}
			else if ( string.equals("radiolist") )
			{
				// A database named radiolist also counts as an old database; oldDatabaseExist is
				// never reset to false.
				oldDatabaseExist = true;
			}
		}

		// No DBRadio database at all means first launch.
		firstTimeToLaunch = true;
		firstTimeTolaunch = firstTimeToLaunch;

		return isFirstTimeToLaunch1();
	}

	public boolean isOldDatabaseExist()
	{
		return oldDatabaseExist;
	}

	public boolean isFirstTimeToLaunch1()
	{
		return firstTimeTolaunch;
	}

	public boolean isPopularCountryList()
	{
		return sp.getBoolean(PREFS_COUNTRY_POPULAR, COUNTRY_POPULAR);
	}

	public void saveVersion(int version)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(VERSION, version);
		editor.commit();
	}

	public void saveTmpVersion(int version)
	{
		tmpVersion = version;
	}

	public int getTmpVersion()
	{
		return tmpVersion;
	}

	public int getVersion()
	{
		// Returns -1 when no version was ever saved.
		return sp.getInt(VERSION, -1);
	}

	public boolean isNewVersion(int homeServerVersion)
	{
		int lastVersion = getVersion();

		// The comparison is strictly greater: with 12 saved, 12 gives false and 13 gives true;
		// with none saved, any version from 0 up is new.
		if ( homeServerVersion > lastVersion)
		{
			return true;
		}

		return false;
	}

	public String localeToString(Locale lang)
	{
		String sb = null;

		if ( lang != null )
		{
			sb = lang.toString();
		}

		return sb;
	}

	public  boolean needRefreshListOnResume()
	{
		return needRefresh;
	}

	public void setNeedRefreshOnResume(boolean value)
	{
		needRefresh = value;
	}
}
