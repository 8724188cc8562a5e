package com.garleza.memo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The voice memo database: one row per recording in table Memovocal (absolute file path, date in
 * milliseconds, description, duration in milliseconds).
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "memovocal.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Memovocal (id INTEGER PRIMARY KEY, filename TEXT, date INTEGER, desc TEXT, duration INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
