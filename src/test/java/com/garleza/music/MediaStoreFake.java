/*
 * Serves tracks, artists and albums from an in-memory SQLite database so tests can plant a media
 * library. onCreate builds the database, and tests then call addTrack to insert rows into the
 * audio table. The artists and albums views are grouped from those rows, so they never need
 * inserts of their own. query picks a table or view from the URI path and narrows the result to
 * one _id when the last segment is numeric. The insert, delete and update overrides change
 * nothing.
 */
package com.garleza.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/** The phone's media library for the tests: audio files, artists and albums in an in-memory database. */
public class MediaStoreFake extends ContentProvider {
    /**
     * Set only in onCreate, so addTrack or query before the provider is set up throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create builds a memory-backed database (null takes the default cursor factory), so each
        // provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, duration INTEGER, track INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)");
        // Derived per artist_id: number_of_albums counts distinct album_id, so an artist with
        // tracks in albums 100, 100 and 200 gets 2 albums and 3 tracks.
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        // Both song counts are the album's whole row count. The bare artist column takes one row's
        // value from the group.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist"
                + " FROM audio GROUP BY album_id");
        return true;
    }

    /** Adds a track; artists and albums follow from it. */
    public void addTrack(long id, String title, String artist, long artistId, String album, long albumId, int duration) {
        // The path comes from the title, so title Alpha gives /sdcard/Music/Alpha.mp3.
        addTrack(id, title, artist, artistId, album, albumId, duration, "/sdcard/Music/" + title + ".mp3");
    }

    /** Adds a track stored at the given path. */
    public void addTrack(long id, String title, String artist, long artistId, String album, long albumId, int duration, String data) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", duration);
        // The track number reuses the id, so ordering by track follows the ids the caller passes.
        values.put("track", id);
        values.put("_data", data);
        // insert returns -1 on a conflict instead of throwing, so a repeated id adds nothing;
        // is_music takes its default of 1.
        db.insert("audio", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String last = path.get(path.size() - 1);
        // Any path segment equal to artists or albums selects that view, checked in that order;
        // every other URI reads audio.
        String table = path.contains("artists") ? "artists" : path.contains("albums") ? "albums" : "audio";
        // A numeric last segment is a row id, as ContentUris.withAppendedId builds. The caller's
        // selection is wrapped in parentheses so its own OR keeps its grouping: /albums/200 with
        // artist=? becomes (artist=?) AND _id = 200.
        if (last.matches("\\d+")) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "_id = " + last;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
