/*
 * A content provider over one SQLite table of dictionary rows, each holding a locale, a name and a
 * value. On creation, if the stored import version differs from the helper's schema version, a
 * background thread clears the table and fills it from XML resources: the current locale first,
 * then each other supported locale. insertNewData walks each resource with a pull parser and pairs
 * a string tag's first attribute with its text. The insert, update, delete and query entry points
 * all act on that one table, whatever the URI.
 */
package com.garleza.settings.dictionary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garleza.MyLog;
import com.garleza.providers.GarlezaLocalesDynamic;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;

public class DictionaryContentProvider extends ContentProvider 
{
	private DatabaseHelper dbHelper;

	/**
	 * Maps pattern_ names from the XML resources to the symbol text that is stored as the row name
	 * instead.
	 */
	private static final HashMap<String,String> specialCharactersMap = new HashMap<String,String>();
	
	static
	{
		specialCharactersMap.put("pattern_heart","<3");
		specialCharactersMap.put("pattern_clown","<:o)");
	}
	
	@Override
	public boolean onCreate()
	{	
		Log.e("DictionaryContentProvider","onCreate()");
		dbHelper = new DatabaseHelper(getContext());
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		final String currentLocale = GarlezaLocalesDynamic.getFormattedLocale(Locale.getDefault());		

		// When nothing is stored, the default -1 never equals the schema version, so a first run
		// always imports; changing DATABASE_VERSION also starts a new import.
		if(pref.getInt("GARLEZA_DATABASE_VERSION",-1)!=DatabaseHelper.DATABASE_VERSION)
		{
			//Insert all other languages within a thread
			new Thread(new Runnable(){

				public void run() {
					Log.e("DictionaryContentProvider","Insert all other languages within a thread");
					
					Log.e("DictionaryContentProvider","Insert for lang "+currentLocale);
					
					// Rows left by an earlier import that did not finish are removed first.
					dbHelper.getWritableDatabase().delete("teloriondictionary", null, null);
					// The current locale goes in first, and the loop below skips it so its rows
					// are not added twice.
					insertNewData(dbHelper.getWritableDatabase(),currentLocale);
					
					for(String locale : GarlezaLocalesDynamic.supportedLanguagesDictionary)
					{
						// Lowercased names are compared with currentLocale and are also used as
						// the XML resource names.
						locale = locale.toLowerCase();
						if(!locale.equals(currentLocale))
						{
							Log.e("DictionaryContentProvider","Insert for lang "+locale);
							insertNewData(dbHelper.getWritableDatabase(),locale);
						}
					}
					Log.e("DictionaryContentProvider","Insert all other languages within a thread finished !");
					
					// Recorded only once every language has been imported, so an unfinished
					// import is run again by the next onCreate.
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("GARLEZA_DATABASE_VERSION",DatabaseHelper.DATABASE_VERSION);
					editor.commit();
				}
			}).start();
		}	

		return true;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Changing this number drops and recreates the table through onUpgrade or onDowngrade, and
		 * the preference check in onCreate then refills it.
		 */
		private final static int DATABASE_VERSION = 7;
		
		DatabaseHelper(Context context)
		{
			super(context, "garleza_dictionary.db", null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE teloriondictionary" + " ("
					+ "DICTIONARY_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "DICTIONARY_LOCALE VARCHAR(25),"
					+ "DICTIONARY_NAME VARCHAR(255),"
					+ "DICTIONARY_VALUE VARCHAR(255)" + ");");
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			db.execSQL("DROP TABLE IF EXISTS teloriondictionary");
			onCreate(db);
		}

		@Override
		  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    db.execSQL("DROP TABLE IF EXISTS teloriondictionary");
		    onCreate(db);
		  }		
	}

	private void insertNewRow(SQLiteDatabase writableDatabase,
			String locale, String name, String value) 
	{		
		ContentValues initialValues = new ContentValues();
		initialValues.put("DICTIONARY_LOCALE", locale);
		initialValues.put("DICTIONARY_NAME", name);
		initialValues.put("DICTIONARY_VALUE", value);
		
		// insertOrThrow makes a failed row raise, which ends that locale's import through
		// insertNewData's catch.
		writableDatabase.insertOrThrow(
				"teloriondictionary", null, initialValues);		
	}
	
	/**
	 * Looks up a resource id by name and type in this package; getIdentifier returns 0 when
	 * nothing matches, and -1 comes back only if the lookup throws.
	 */
	public final static int getRessourceId(Context context,String nameOfId,String type)
	{
		int result=-1;

		try
		{
			result=context.getResources().getIdentifier (nameOfId,type, context.getPackageName());
		}
		catch (Throwable e)
		{
			result=-1;
		}

		return(result);
	}
	
	private void insertNewData(SQLiteDatabase writableDatabase,String locale) 
	{	
		String name = "";
		String value = "";		

		try
		{
			// The locale string is the name of the XML resource, so a locale with no matching
			// resource fails here and the catch skips it.
			XmlResourceParser xrp = getContext().getResources().getXml(getRessourceId(getContext(),locale,"xml"));
			
			int eventType = xrp.getEventType();
			
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				if(eventType==XmlPullParser.START_TAG)
				{
					String xmlTag = xrp.getName();
					if(xmlTag.equals("string"))
					{
						// The tag's text, read at the next TEXT event, becomes the value paired
						// with this name.
						name = xrp.getAttributeValue(0);
					}
					if(name.startsWith("pattern_"))
					{
						name = specialCharactersMap.get(name);
						MyLog.log(this, "startsWith(PATTERN)-->"+name);
					}
				}	
				else if(eventType==XmlPullParser.TEXT)
				{
					value = xrp.getText();
				}
				else if(eventType==XmlPullParser.END_TAG)
				{
					// Each end tag writes the pending pair if a name is set, then resets both;
					// <string name="hello">Hi</string> stores (locale, hello, Hi), and a tag with
					// no text stores an empty value.
					if(!name.equals(""))
					{
						insertNewRow(writableDatabase,locale,name,value);
					}
					name = "";
					value = "";
				}				
						
				eventType = xrp.next();	
			}
		}
		catch(Throwable t)
		{
			// Any failure ends this locale's import, and rows already inserted for it stay in the
			// table.
			Log.e("android",t.getMessage(),t);
		}
	}

	@Override
	public String getType(Uri uri) 
	{
		return "vnd.android.cursor.item/com.garleza.settings.shared.SharedParameters";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		Uri newUri;
			
		try
		{
			// Both failure forms, the -1 that insert returns and a thrown exception, end in a URI
			// with id -1.
			long newId = dbHelper.getWritableDatabase().insert("teloriondictionary", null, values);
			newUri = ContentUris.withAppendedId(uri, newId);	
		}
		catch(Throwable t)
		{	
			newUri = ContentUris.withAppendedId(uri, -1);		
		}
		
		return newUri;		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		
		try
		{
			// Errors are passed on to the caller. The same applies in delete.
			count = db.update("teloriondictionary",values, selection, selectionArgs);		
		}
		catch(Throwable t)
		{		
			if(t instanceof RuntimeException) throw (RuntimeException)t;
			throw (Error)t;
		}
		
		return count;		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int count = 0;
		
		try
		{
			count = dbHelper.getWritableDatabase().delete("teloriondictionary",
					selection, selectionArgs);
		}
		catch(Throwable t)
		{			
			if(t instanceof RuntimeException) throw (RuntimeException)t;
			throw (Error)t;
		}
		
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Selection, arguments and sort order go straight to the table with no grouping.
		return db.query("teloriondictionary", projection, selection, selectionArgs,null,null,sortOrder);		
	}
}
