/*
 * Replaces the device's media store with a small in-memory provider and seeds it with one audio
 * file inside the library and one outside it. The test then opens the reader. It checks that only
 * the library file's row was removed and that a .nomedia marker now exists in the library folder.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garleza.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreCleanerTest {
    /** The phone's media store: its audio files, each with its path. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with an
            // empty audio table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        /**
         * Test-side helpers that write and read the table directly, without going through a
         * content URI.
         */
        void add(String path) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            db.insert("audio", null, values);
        }

        List<String> paths() {
            List<String> paths = new ArrayList<String>();
            // Ordered by _id, so the paths come back in insertion order.
            try (Cursor cursor = db.query("audio", new String[] {"_data"}, null, null, null, null, "_id")) {
                while (cursor.moveToNext()) paths.add(cursor.getString(0));
            }
            return paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored: every query reads the single audio table, passing the caller's
            // projection, selection and sort order straight through.
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Any delete through this provider applies the caller's selection to the audio table,
            // whatever the URI, and returns the count of rows removed.
            return db.delete("audio", selection, selectionArgs);
        }

        /**
         * The test needs only query and delete; these remaining operations return nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Opening the reader takes the books' audio files out of the media store (music apps don't list them) and marks the library folder .nomedia. */
    @Test
    public void removesTheBooksAudioFromTheMediaStore() throws Exception {
        File library = Books.library();
        // Registers the provider under the authority "media", the one the platform's MediaStore
        // URIs use, so the reader's media-store calls reach this table.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        String chapter = new File(library, "Album/01.mp3").getAbsolutePath();
        media.add(chapter);
        media.add("/sdcard/Music/song.mp3");

        Books.open();
        // The removal may finish after open returns, so this polls every 20 ms, at most 100 times
        // (about 2 s), until the library file's row is gone.
        for (int i = 0; i < 100 && media.paths().contains(chapter); i++) Thread.sleep(20);
        // The outside file, inserted second, must be the only row left.
        assertEquals(List.of("/sdcard/Music/song.mp3"), media.paths());
        assertTrue(new File(library, ".nomedia").exists());
    }
}
