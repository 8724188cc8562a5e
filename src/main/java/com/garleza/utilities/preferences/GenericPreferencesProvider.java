/*
 * Exposes one app-private SharedPreferences file through a ContentProvider. query reads one typed
 * value by key into a one-row, one-column GenericPreferencesCursor, and insert and update write
 * ContentValues entries through one shared editor. The Type enum gives each preference type the
 * Cursor field type that the cursor's getters check.
 */
package com.garleza.utilities.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;
import java.util.Set;

public abstract class GenericPreferencesProvider extends ContentProvider
{
	private static String providerName;
	private static UriMatcher uriMatcher;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Initialize the preference provider URI
	 * @param provider The provider authority, as declared in your AndroidManifest.xml.
	 */
	public static void initialize(String provider)
	{
		// These fields are static, so every provider instance shares them. Code 1 matches the bare
		// preferences path, and code 2 matches that path followed by a number.
		providerName = provider;
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(providerName, "preferences", 1);
		uriMatcher.addURI(providerName, "preferences/#", 2);
	}
	
	public GenericPreferencesProvider() { }

	@Override
	public boolean onCreate()
	{
		if(this.getContext() != null)
		{
			// Without a context, both fields stay null and onCreate returns false.
			this.sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getPackageName()+".provider.preferences", Context.MODE_PRIVATE);
			this.editor = this.sharedPreferences.edit();
		}
		return this.sharedPreferences != null && this.editor != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		GenericPreferencesCursor cursor = null;
		// A null cursor is returned unless the projection is exactly SELECTION_VALUE, the
		// selection is this exact text, and there are at least three arguments.
		if(projection == null || projection.length != 1 || !projection[0].equals(SELECTION_VALUE[0])) return cursor;
		if(!"key=? AND type=? AND defaultValue=?".equals(selection)) return cursor;
		if(selectionArgs.length<3) return cursor;
		Object value = null;
		String key = selectionArgs[0];
		// Type.valueOf throws IllegalArgumentException for an unknown name. The numeric parses
		// below throw NumberFormatException when the default is not a number, such as "abc" for
		// INTEGER.
		Type type = Type.valueOf(selectionArgs[1]);
		String defaultValueAsString = selectionArgs[2];
		switch (type) {
		case FLOAT:
			value = sharedPreferences.getFloat(key, Float.valueOf(defaultValueAsString));
			break;
		case INTEGER:
			value = sharedPreferences.getInt(key, Integer.valueOf(defaultValueAsString));
			break;
		case STRING:
			value = sharedPreferences.getString(key, defaultValueAsString);
			break;
		case BOOLEAN:
			boolean b = sharedPreferences.getBoolean(key, Boolean.valueOf(defaultValueAsString));
			// A boolean becomes a Short 1 or 0. BOOLEAN maps to FIELD_TYPE_INTEGER, so the
			// cursor's getInt reads true as 1.
			value = b ? Short.valueOf("1") : Short.valueOf("0"); 
			break;
		default:
			break;
		}
		cursor = new GenericPreferencesCursor(projection[0], type, value);
		return cursor;
	}

	@Override
	public String getType(Uri uri) { return null; }

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Null entries are skipped, and values of other classes, such as Long or Double, are
		// dropped silently.
		Set<Map.Entry<String, Object>> entrySet = values.valueSet();
		for (Map.Entry<String, Object> entry : entrySet) {
			if(entry.getValue() == null) continue;
			if(entry.getValue() instanceof Integer) editor.putInt(entry.getKey(), (Integer)entry.getValue());
			else if(entry.getValue() instanceof String) editor.putString(entry.getKey(), (String)entry.getValue());
			else if(entry.getValue() instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean)entry.getValue());
			else if(entry.getValue() instanceof Float) editor.putFloat(entry.getKey(), (Float)entry.getValue());
		}
		editor.commit();
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Writes the values the same way insert does, ignores the selection, and reports 0 rows.
		insert(uri, values);
		return 0;
	}

	public static final String[] SELECTION_VALUE = new String[] {"value"};
	
	/**
	 * BOOLEAN and LONG share FIELD_TYPE_INTEGER with INTEGER, so the cursor's integer getters
	 * accept all three.
	 */
	public static enum Type
	{
		INTEGER(Cursor.FIELD_TYPE_INTEGER), 
		FLOAT(Cursor.FIELD_TYPE_FLOAT), 
		BOOLEAN(Cursor.FIELD_TYPE_INTEGER), 
		STRING(Cursor.FIELD_TYPE_STRING), 
		LONG(Cursor.FIELD_TYPE_INTEGER);
		
		public int cursorTypeEquivalent;

		private Type(int cursorEquivalent)
		{
			this.cursorTypeEquivalent = cursorEquivalent;
		}
	}
}
