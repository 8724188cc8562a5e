/*
 * Declares a SQLite helper whose onCreate builds the CODES_SAVED table with an autoincrement id,
 * four TEXT columns and an INTEGER type, while onUpgrade leaves an existing schema untouched.
 */
package com.garleza.photo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the CODES_SAVED table. It has no query methods, and the only constructor passes no
 * context, no name and version 1.
 */
public class DBPhoto extends SQLiteOpenHelper {

    /**
     * Empty holder type with no fields, unlike the item class of DBPhoto2.
     */
    public static class ItemDBPhoto {

    }

    private final static String TAG = DBPhoto.class.getSimpleName();

    /**
     * Type codes for the type column, grouped by tens: 10 to 13, 20 to 21, and 30.
     */
    public static int CONST_TYPE_VOICEYE_NAMECARD = 10;
    public static int CONST_TYPE_VOICEYE_SCHEDULE = 11;
    public static int CONST_TYPE_VOICEYE_TEXT = 12;
    public static int CONST_TYPE_VOICEYE_URL = 13;
    public static int CONST_TYPE_QRCODE_TEXT = 20;
    public static int CONST_TYPE_QRCODE_VCARD = 21;
    public static int CONST_TYPE_BARCODE = 30;

    @Override
    public void onCreate(final SQLiteDatabase db) {
        final StringBuilder createTableSQLBuilder = new StringBuilder();
        createTableSQLBuilder.append("create table CODES_SAVED(");
        createTableSQLBuilder.append("id integer  primary key autoincrement,");
        createTableSQLBuilder.append("title TEXT,");
        createTableSQLBuilder.append("title_audio TEXT,");
        createTableSQLBuilder.append("description_formatted TEXT,");
        createTableSQLBuilder.append("description_brut TEXT,");
        createTableSQLBuilder.append("type INTEGER");
        createTableSQLBuilder.append(")");
        final String createTableSQL = createTableSQLBuilder.toString();
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }

    protected DBPhoto() {
        // A null name makes SQLiteOpenHelper use an in-memory database, so CODES_SAVED does not
        // outlive the helper's open database.
        super(null, null, 1, null);
    }

}
