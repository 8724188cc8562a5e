/*
 * Builds a content URI from a provider authority and reads string preferences through it.
 * queryForKey sends the exact projection and selection text that the provider checks, with the
 * key, type name and default as arguments.
 */
package com.garleza.utilities.preferences;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GenericPreferencesProviderHelper
{
	private Uri contentUri;
	
	public void setProviderName(String providerName)
	{
		contentUri = Uri.parse("content://" + providerName + "/Preferences");
	}
	
	public GenericPreferencesProviderHelper(String providerName)
	{
		setProviderName(providerName);
	}

	public Uri getContentUri() { return contentUri; }


	private Cursor queryForKey(Context context, String key, GenericPreferencesProvider.Type type, String defaultValue)
	{
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(getContentUri(), GenericPreferencesProvider.SELECTION_VALUE, "key=? AND type=? AND defaultValue=?", new String[] {key, type.name(), defaultValue}, null);
		return cursor;
	}

	public String getString(Context context, String key, String defaultValue)
	{
		String value = defaultValue;
		Cursor cursor = queryForKey(context, key, GenericPreferencesProvider.Type.STRING, defaultValue);
		// The default is kept when there is no cursor, the cursor cannot advance, or its column is
		// not a string. The cursor is closed in every case.
		if(cursor != null && cursor.moveToNext() && cursor.getType(0) == Cursor.FIELD_TYPE_STRING) value = cursor.getString(0);
		if(cursor != null) cursor.close();
		return value;
	}
	
}
