package com.garleza.standin.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SIM phone book (content://icc/adn): keeps the entries inserted with the
 * platform's keys "tag", "number" and "emails", and lists them as name, number, emails, _id.
 */
public class StandinIccProvider extends ContentProvider {

	private final List<Object[]> entries = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[]{"name", "number", "emails", "_id"});
		for (Object[] e : entries) c.addRow(e);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		entries.add(new Object[]{values.getAsString("tag"), values.getAsString("number"), values.getAsString("emails"), entries.size() + 1});
		return Uri.withAppendedPath(uri, String.valueOf(entries.size()));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
