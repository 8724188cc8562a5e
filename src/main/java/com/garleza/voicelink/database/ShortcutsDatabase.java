/*
 * SQLite helper for the shortcuts database at version 1. Creating the schema also inserts one seed
 * row with id 1 and position 1. Any upgrade or downgrade drops the table and recreates it, so
 * stored shortcuts are lost and only the seed row remains.
 */
package com.garleza.voicelink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShortcutsDatabase extends SQLiteOpenHelper
{
    public ShortcutsDatabase(Context _context)
    {
        super(_context, "garleza_shortcuts_database", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase _database)
    {
        _database.execSQL("CREATE TABLE shortcuts_table (" +
                "shortcuts_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "shortcuts_position INTEGER," +
                "shortcuts_name_id VARCHAR(255)," +
                "shortcuts_name_display VARCHAR(255)," +
                "shortcuts_number_id VARCHAR(255)," +
                "shortcuts_number_display VARCHAR(255));");

        // The six values must match the six columns in order. Because id 1 is used here,
        // AUTOINCREMENT gives later inserts ids from 2.
        _database.execSQL("INSERT INTO shortcuts_table " +
                "VALUES (1,1,\"-1\",\"\",\"-1\",\"-1\");");
    }

    @Override
    public void onDowngrade(SQLiteDatabase _database, int _oldVersion, int _newVersion)
    {
        onUpgrade(_database, _oldVersion, _newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion, int _newVersion)
    {
        _database.execSQL("DROP TABLE IF EXISTS shortcuts_table");
        onCreate(_database);
    }
}
