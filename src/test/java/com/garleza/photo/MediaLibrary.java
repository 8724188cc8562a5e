/*
 * Serves a content provider backed by an in-memory SQLite database with two tables, images and
 * video, that have the same media columns. onCreate must run first because it builds both tables.
 * After that, add puts one row per file straight into the database. query, insert, update and
 * delete pick a table from the URI path and pass the rest of their arguments to SQLite, so rows
 * added by a test and rows seen through the provider are the same rows.
 */
package com.garleza.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/** The phone's media library (authority "media") for the tests: the images and videos files put on the card. */
public class MediaLibrary extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Both tables get the same columns, so any row fits either one and table() alone decides
        // where a call goes.
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                    + " _size INTEGER, width INTEGER, height INTEGER, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " isprivate INTEGER, latitude REAL, longitude REAL, orientation INTEGER)");
        }
        return true;
    }

    /** A file on the card, as the media scanner lists it. */
    public void add(File file, boolean video, long taken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("mime_type", video ? "video/mp4" : "image/jpeg");
        values.put("_size", file.length());
        values.put("datetaken", taken);
        // datetaken keeps milliseconds, but date_added and date_modified are seconds made by
        // integer division: a taken of 1000 stores 1 in each, and a taken of 1999 also stores 1.
        values.put("date_added", taken / 1000);
        values.put("date_modified", taken / 1000);
        db.insert(video ? "video" : "images", null, values);
    }

    private static String table(Uri uri) {
        // Only a path segment that is exactly "video" selects the video table; every other URI
        // falls through to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A last segment of digits only, as in a URI ending /7, is taken as a row id and deletes
        // just that row, ignoring selection; any other URI uses the caller's selection.
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.delete(table(uri), "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from SQLite is appended to the URI the caller gave.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
