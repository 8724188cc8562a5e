package com.garleza.radio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The radio app's old database "radiolist": one table radiolist(nameradio, url, language, prefered)
 * whose favourites (prefered=1) DBRadios copies once into the new radios table.
 */
public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, "radiolist", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE radiolist (nameradio TEXT, url TEXT, language TEXT, prefered INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
