/*
 * Keeps tags in the TAGS table of the DBTag database, one row per saved Tag holding its string id
 * and text beside an autoincrement _id. saveTag inserts a row, while getTag and deleteTag select
 * rows by tag_id. Each method reaches the database through getWritableDatabase rather than holding
 * a handle.
 */
package com.garleza.photo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garleza.photo.fragments.tag.Tag;

public class DBTag extends SQLiteOpenHelper {


    private static final String TAG = DBTag.class.getSimpleName();
    private static String TABLE_NAME = "TAGS";
    private static String COLUMN_ID = "_id";
    private static String COLUMN_TAG_ID = "tag_id";
    private static String COLUMN_TEXT = "tag_text";
    /**
     * Built once from the static names above; onCreate runs only for a new database and onUpgrade
     * does nothing, so changing a name here reaches new databases only.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" +
            COLUMN_ID + " integer  primary key autoincrement, " +
            COLUMN_TAG_ID + " text, " +
            COLUMN_TEXT + " text" +
            ")";

    public DBTag(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // la version est obligatoire
        super(context, name, factory, version);
    }

    public DBTag(Context context) {
        this(context, "DBTag", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        Log.d(TAG, "onCreate : Terminating");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }

    public boolean saveTag(final Tag tag) {
        Log.d(TAG, "saveTag : id = " + tag.getId() + " content = " + tag.getText());
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TAG_ID, tag.getId());
        contentValues.put(COLUMN_TEXT, tag.getText());
        // No uniqueness is enforced, so saving the same tag_id twice adds a second row; insert
        // returns -1 on failure, hence the ret >= 0 test.
        final long ret = db.insert(TABLE_NAME, null, contentValues);
        Log.d(TAG, "saveTag : ret = " + ret);
        return ret >= 0;
    }

    public Tag getTag(final String tagid) {
        final String query = "SELECT  " + COLUMN_ID + ", " + COLUMN_TAG_ID + ", " + COLUMN_TEXT + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TAG_ID + " = ?";
        final Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(tagid)});
        final Tag tag = new Tag();
        // Each matching row overwrites the same Tag, so with duplicates the last row read wins.
        if (cursor.moveToFirst()) {
            do {
                tag.setIdBdd(Integer.parseInt(cursor.getString(0)));
                tag.setId(cursor.getString(1));
                tag.setText(cursor.getString(2));
            } while (cursor.moveToNext());

        }
        cursor.close();
        // The requested id is set even when no row matched, so the caller always gets a Tag
        // carrying tagid, with idBdd and text left as new Tag() set them.
        tag.setId(tagid);
        Log.d(TAG, "getTag : tag_id = " + tag.getId() + " tag text = " + tag.getText());
        return tag;
    }

    public boolean deleteTag(final Tag tag) {
        Log.d(TAG, "deleteTag : id = " + tag.getId() + " content = " + tag.getText());
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TAG_ID, tag.getId());
        contentValues.put(COLUMN_TEXT, tag.getText());
        // delete returns the number of rows removed, so 0 rows, when nothing matched, still gives
        // true.
        final long ret = db.delete(TABLE_NAME, COLUMN_TAG_ID + "=?", new String[]{tag.getId()});
        Log.d(TAG, "deleteTag : ret = " + ret);
        return ret >= 0;
    }

}
