/*
 * Drives the voice memo app through whole user flows: migrating old recordings, filtering,
 * renaming, playing, deleting, recording and a double tap on the recording screen. Each test
 * starts the activity through `open()`, presses keys with `Shell.key`, then checks the screens and
 * the `Memovocal` table, read through `desc()`. `MediaIndex` plays the media library for the play
 * step. Its cursor is static, so rows added in one test stay for any later query in the same class
 * loader. The two recording tests set `migration_done` before opening, so no old files are moved.
 */
package com.garleza.memo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.memo.GarlezaMemoActivity;
import com.garleza.memo.database.DBHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    /** The media library: the memo files it has indexed, by id. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Shared by every `MediaIndex` instance and by the test, which adds rows after registering
         * the provider; a query made before those rows exist returns an empty cursor.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data"});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each query returns a fresh copy, so a caller that closes or moves its cursor leaves
            // `rows` usable for the next query; the loop itself does move `rows` to after its last
            // row.
            MatrixCursor copy = new MatrixCursor(new String[] {"_id", "_data"});
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                copy.addRow(new Object[] {rows.getLong(0), rows.getString(1)});
            }
            return copy;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The first screen may be something else while startup work runs, so the main looper is
     * settled up to five times until the memo list shows; the caller casts the screen and fails
     * there if it never came.
     */
    private static GarlezaMemoActivity open() {
        GarlezaMemoActivity activity = Shell.start(GarlezaMemoActivity.class, new Intent("com.garleza.action.LAUNCH_MEMO"));
        for (int i = 0; i < 5 && !(Shell.screen(activity) instanceof FragmentListMemo); i++) {
            Host.settle();
        }
        return activity;
    }

    /**
     * Looks up the description stored for one file path; returns null when no row has that
     * filename, which is how the delete step proves the row is gone.
     */
    private static String desc(String path) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.query("Memovocal", new String[] {"desc"}, "filename=?", new String[] {path}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void migratesOldRecordingsThenFiltersRenamesPlaysAndDeletesTheRightMemo() throws Exception {
        // Two recordings in the app's old music folder; opening the app must move them into
        // ClariaMemo on shared storage under the same names.
        File old = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        new File(old, "1400000000000.mp3").createNewFile();
        new File(old, "1500000000000.mp3").createNewFile();
        File memoDir = new File(Environment.getExternalStorageDirectory(), "ClariaMemo");
        String older = new File(memoDir, "1400000000000.mp3").getAbsolutePath();
        String newer = new File(memoDir, "1500000000000.mp3").getAbsolutePath();

        GarlezaMemoActivity activity = open();
        FragmentListMemo list = (FragmentListMemo) Shell.screen(activity);
        // `getRealCount` is one more than the number of memos: two memos give 3 here, one memo
        // gives 2 after filtering.
        assertEquals(0, old.listFiles().length);
        assertTrue(new File(older).exists());
        assertEquals(3, list.getAdapter().getRealCount());
        // Row 1 is the newest memo, so the list is ordered newest first and row 0 is not a memo.
        assertEquals(desc(newer), list.getAdapter().getDesc(1));

        // Filtered to the 2014 memo, row 1 is that memo (the unfiltered row 1 is the 2017 one).
        list.onText("2014");
        Shell.settle();
        assertEquals(2, list.getAdapter().getRealCount());
        // Row 1 is the first memo row; MENU, then ONE, opens the rename screen for the selected
        // memo.
        list.setIndexCursor(1);
        Shell.key(activity, KeyboardEventEnum.MENU);
        assertTrue(Shell.screen(activity) instanceof FragmentMenuOperation);
        Shell.key(activity, KeyboardEventEnum.ONE);
        FragmentRenameRecord rename = (FragmentRenameRecord) Shell.screen(activity);
        rename.setTextContent("Doctor");
        Shell.key(activity, KeyboardEventEnum.YES);
        // The new name lands on the 2014 file only, while the 2017 memo keeps a default
        // description that contains its year.
        assertEquals("Doctor", desc(older));
        assertTrue(desc(newer).contains("2017"));

        // Playing hands the memo's media id to the music player.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        MediaIndex.rows.addRow(new Object[] {7L, newer});
        MediaIndex.rows.addRow(new Object[] {8L, older});
        list = (FragmentListMemo) Shell.screen(activity);
        // Lower-case "doc" still finds "Doctor", so the filter ignores case; row 1 is again the
        // only match.
        list.onText("doc");
        Shell.settle();
        list.setIndexCursor(1);
        Shell.key(activity, KeyboardEventEnum.YES);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_MP3_ON_FILE_ID", play.getAction());
        // 8 is the id given to the older file's path, so the player is asked for the renamed memo
        // and not the other one.
        assertEquals(8L, play.getLongExtra("com.garleza.extra.EXTRA_FILE_ID", -1));

        // Delete (menu row 2, then yes) removes that memo's row and file only.
        Shell.key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.TWO, KeyboardEventEnum.YES);
        assertFalse(new File(older).exists());
        assertEquals(null, desc(older));
        assertTrue(new File(newer).exists());
    }

    @Test
    public void recordsThroughTheMicrophoneAndSavesUnderTheDate() throws Exception {
        // Marks the migration as done, so only the new recording is in the table.
        RuntimeEnvironment.getApplication().getSharedPreferences("memo_preferences", 0).edit().putBoolean("migration_done", true).apply();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 1,048,576 blocks on external storage, with 524,288 free and 524,288 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        GarlezaMemoActivity activity = open();
        // YES on the list starts a new memo; the looper is then settled so the recording runs
        // before the second YES stops it.
        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(String.valueOf(Shell.screen(activity)), Shell.screen(activity) instanceof FragmentNewMemo);
        Host.settle();
        Shell.key(activity, KeyboardEventEnum.YES);
        // After stopping, the name screen comes up; ONE from there returns to the memo list.
        assertTrue(Shell.screen(activity) instanceof FragmentStockListMemo);
        Shell.key(activity, KeyboardEventEnum.ONE);
        FragmentListMemo list = (FragmentListMemo) Shell.screen(activity);
        // One memo plus the extra row gives 2.
        assertEquals(2, list.getAdapter().getRealCount());
        Cursor c = new DBHelper(activity).getReadableDatabase().query("Memovocal", null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        String file = c.getString(c.getColumnIndex("filename"));
        // The saved path must lie under ClariaMemo on shared storage, and the duration must be
        // above zero.
        assertTrue(file, file.startsWith(new File(Environment.getExternalStorageDirectory(), "ClariaMemo").getAbsolutePath()));
        assertTrue(c.getLong(c.getColumnIndex("duration")) > 0);
        // Row 1 of the list, the only memo, shows the same description the table stores.
        assertEquals(list.getAdapter().getDesc(1), c.getString(c.getColumnIndex("desc")));
        c.close();
    }

    @Test
    public void aSecondTapAfterTheRecordingStoppedOpensTheNameScreenWithoutCrashing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("memo_preferences", 0).edit().putBoolean("migration_done", true).apply();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        GarlezaMemoActivity activity = open();
        Shell.key(activity, KeyboardEventEnum.YES);
        FragmentNewMemo recording = (FragmentNewMemo) Shell.screen(activity);
        Host.settle();
        // Two quick taps: the first stops the recording, the second comes before the screen changes.
        recording.onClick(null, 1);
        recording.onClick(null, 1);
        Shell.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentStockListMemo);
    }
}
