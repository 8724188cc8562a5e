/*
 * Stores scanned code records in the CODES_SAVED_2 table of the DBPhoto database, looked up by
 * their trimmed original description. The constructor opens the writable database at once, which
 * runs onCreate when the database file does not yet exist. That handle is kept in db for insert,
 * getItem, isDescriptionExist and isSaved, while the update methods call getWritableDatabase each
 * time. insert relies on getItem to refuse a second row with the same original description, and
 * deleteMemo pairs a file deletion with the flag-taking updateMemo to blank the audio path. Text
 * values are trimmed before they are written or matched, so stored and searched strings compare
 * equal.
 */
package com.garleza.photo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBPhoto2 extends SQLiteOpenHelper {

    public static class ItemDBPhoto {

        public String descriptionOriginal = null;
        public String descriptionByUser = null;
        public String pathAudio = null;
        /**
         * A -1 in type and id marks an item that getItem filled from no row.
         */
        public int type = -1;
        public int id = -1;

        /**
         * Wraps every field between > and <, so leading or trailing spaces and null values stay
         * visible in logs.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("descriptionOriginal >").append(this.descriptionOriginal).append("< \n");
            sb.append("descriptionByUser >").append(this.descriptionByUser).append("< \n");
            sb.append("pathAudio >").append(this.pathAudio).append("< \n");
            sb.append("type >").append(this.type).append("< \n");
            sb.append("id >").append(this.id).append("< \n");
            return sb.toString();
        }

    }

    private final static String TAG = DBPhoto2.class.getSimpleName();

    public static int CONST_TYPE_VOICEYE_NAMECARD = 10;
    public static int CONST_TYPE_VOICEYE_SCHEDULE = 11;
    public static int CONST_TYPE_VOICEYE_TEXT = 12;
    public static int CONST_TYPE_VOICEYE_URL = 13;
    public static int CONST_TYPE_QRCODE_TEXT = 20;
    public static int CONST_TYPE_QRCODE_VCARD = 21;
    public static int CONST_TYPE_BARCODE = 30;

    private Context context = null;
    private SQLiteDatabase db = null;

    public DBPhoto2(final Context context, final String name,
                    final SQLiteDatabase.CursorFactory factory, final int version) {
        // la version est obligatoire
        super(context, name, factory, version);
        this.context = context;
        // Opening here makes construction fail if the database cannot be opened, and every read
        // method then uses this stored handle.
        db = getWritableDatabase();
    }

    public DBPhoto2(final Context context) {
        this(context, "DBPhoto", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        final StringBuilder createTableSQLBuilder = new StringBuilder();
        createTableSQLBuilder.append("create table CODES_SAVED_2(");
        createTableSQLBuilder.append("id integer  primary key autoincrement,");
        createTableSQLBuilder.append("path_audio TEXT,");
        createTableSQLBuilder.append("description_original TEXT,");
        createTableSQLBuilder.append("description_by_user TEXT,");
        createTableSQLBuilder.append("type INTEGER");
        createTableSQLBuilder.append(")");
        final String createTableSQL = createTableSQLBuilder.toString();
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }

    public int insert(String description_original,
                      String description_by_user, String path_audio,
                      final int type) {
        final SQLiteDatabase db = this.db;
        final ContentValues values = new ContentValues();
        // On vérifie si l'item est déjà enregistré
        final ItemDBPhoto checkItem = getItem(description_original);
        // getItem returns an item even when nothing matches, so a found row is recognised by its
        // non-null descriptionOriginal; a null or empty description yields null and skips the
        // check.
        if (checkItem != null && checkItem.descriptionOriginal != null) {
            // -2 stays apart from the -1 that SQLiteDatabase.insert returns on failure; otherwise
            // the new row id is returned.
            return -2;
        }
        if (description_original != null) {
            description_original = description_original.trim();
        }
        if (description_by_user != null) {
            description_by_user = description_by_user.trim();
        }
        if (path_audio != null) {
            path_audio = path_audio.trim();
        }
        values.put("path_audio", path_audio);
        values.put("description_original", description_original);
        values.put("description_by_user", description_by_user);
        values.put("type", type);
        return (int) db.insert("CODES_SAVED_2", null, values);
    }

    public boolean isDescriptionExist(String textParsed) {
        final SQLiteDatabase sqLiteDatabase = db;
        if (textParsed == null || textParsed.length() == 0) {
            return false;
        }
        boolean isExist = false;
        textParsed = textParsed.trim();
        // On vérifie si la description existe déjà
        final String selectQuery = "SELECT  description_original FROM CODES_SAVED_2";
        // Reads every stored description and compares in Java, stopping at the first equal one;
        // e.g. input " abc " is trimmed and matches a row that insert stored as "abc".
        final Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                final String addr = cursor.getString(0);
                if (textParsed.equals(addr)) {
                    isExist = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return isExist;
    }

    public int updateDescriptionByUser(String descriptionByUser,
                                       final int id) {
        // Returns -1 for null or empty input without touching the row; a string of only spaces
        // passes this test and is stored as empty after trimming. Otherwise the result is the
        // number of rows whose id matched, 0 if none.
        if (descriptionByUser == null || descriptionByUser.length() == 0) {
            return -1;
        }
        final ContentValues values = new ContentValues();
        descriptionByUser = descriptionByUser.trim();
        values.put("description_by_user", descriptionByUser);
        return this.getWritableDatabase().update("CODES_SAVED_2", values,
                " id =  ?", new String[]{String.valueOf(id)});
    }

    public int updateMemo(String pathAudio, final int id) {
        if (pathAudio == null || pathAudio.length() == 0) {
            return -1;
        }
        final ContentValues values = new ContentValues();
        pathAudio = pathAudio.trim();
        values.put("path_audio", pathAudio);
        return this.getWritableDatabase().update("CODES_SAVED_2", values,
                " id =  ?", new String[]{String.valueOf(id)});
    }

    public int updateMemo(String pathAudio, final int id,
                          final boolean aDeleteMemo) {
        // With aDeleteMemo true the emptiness test is skipped, so an empty path can be written to
        // clear the memo, as deleteMemo does.
        if (!aDeleteMemo && (pathAudio == null || pathAudio.length() == 0)) {
            return -1;
        }
        final ContentValues values = new ContentValues();
        pathAudio = pathAudio.trim();
        values.put("path_audio", pathAudio);
        return this.getWritableDatabase().update("CODES_SAVED_2", values,
                " id =  ?", new String[]{String.valueOf(id)});
    }

    public ItemDBPhoto getItem(String descriptionOriginal) {
        if (descriptionOriginal == null || descriptionOriginal.length() == 0) {
            return null;
        }
        final ItemDBPhoto item = new ItemDBPhoto();
        descriptionOriginal = descriptionOriginal.trim();
        final Cursor c = db.query("CODES_SAVED_2", new String[]{
                "description_original", "description_by_user", "path_audio",
                "type", "id"}, " description_original =  ?",
                new String[]{descriptionOriginal}, null, null, null, null);
        // Only the first matching row is copied; if none matches, the item keeps its null and -1
        // defaults.
        if (c.moveToFirst()) {
            item.descriptionOriginal = c.getString(0);
            item.descriptionByUser = c.getString(1);
            item.pathAudio = c.getString(2);
            item.type = c.getInt(3);
            item.id = c.getInt(4);
        }
        c.close();
        return item;
    }

    public boolean isSaved(String descriptionOriginal) {
        if (descriptionOriginal == null || descriptionOriginal.length() == 0) {
            return false;
        }
        boolean isSaved = false;
        descriptionOriginal = descriptionOriginal.trim();

        final Cursor c = db.query("CODES_SAVED_2", new String[]{
                "description_original", "description_by_user", "path_audio",
                "type", "id"}, " description_original =  ?",
                new String[]{descriptionOriginal}, null, null, null, null);

        // Counts matching rows instead of reading them; any count above zero means saved.
        final int count = c.getCount();
        c.close();

        if (count > 0) {
            isSaved = true;
        }

        return isSaved;
    }

    public void deleteMemo(final ItemDBPhoto aItemDBPhoto) {
        // A missing file or a null path (the File constructor throws on null) is ignored, so the
        // path column is cleared in either case.
        try {
            final File file = new File(aItemDBPhoto.pathAudio);
            file.delete();
        } catch (Exception e) {
        }
        updateMemo("", aItemDBPhoto.id, true);
    }
}
