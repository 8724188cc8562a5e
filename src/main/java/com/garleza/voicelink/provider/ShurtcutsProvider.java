package com.garleza.voicelink.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garleza.voicelink.database.ShortcutsDatabase;

/**
 * Provider to Shortcuts table
 */
public class ShurtcutsProvider extends ContentProvider {

    // Database adapter for ShortcutsDatabase.
    private SQLiteDatabase db;
    // Shortcuts URI.
    static final Uri CONTENT_URI = Uri.parse("content://com.garleza.voicelink.provider/shortcuts");
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // URI to match with shortcuts table.
        uriMatcher.addURI("com.garleza.voicelink.provider", "shortcuts", 1);
    }

    /**
     * Constructor.
     */
    public ShurtcutsProvider() {
    }

    /**
     * onCreate method.
     */
    public boolean onCreate() {

        Context context = getContext();
        ShortcutsDatabase dbHelper = new ShortcutsDatabase(context);
        db = dbHelper.getReadableDatabase();

        return db != null;
    }

    /**
     * Insert disabled for ShortcutsProvider.
     */
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Insert disabled for " + uri);
    }

    /**
     * Return a Cursor over the shortcut table for the passed in
     * projection, selection, and selection arguments.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        switch (uriMatcher.match(uri)) {

            case 1:
                // Query the shortcuts table.
                return db.query("shortcuts_table",
                        projection, selection,
                        selectionArgs, null, null,
                        sortOrder);
        }

        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Delete disabled for ShortcutsProvider.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("delete disabled for " + uri);
    }

    /**
     * Update disabled for ShortcutsProvider.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("update disabled for " + uri);
    }

    /**
     * Get the MIME type of a URI.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {

            case 1:
                return "vnd.android.cursor.dir/vnd.garleza.voicelink";
        }

        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

}
