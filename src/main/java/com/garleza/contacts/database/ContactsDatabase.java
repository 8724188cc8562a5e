/*
 * Creates and versions the local SQLite file for contact groups at version 1. Members point to
 * their group through group_id, with no foreign key declared. Any upgrade drops both tables and
 * recreates them empty.
 */
package com.garleza.contacts.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local groups of contacts: groups(id, group_name) and their members
 * contacts(id, contact_name, contact_number, group_id).
 */
public class ContactsDatabase extends SQLiteOpenHelper
{
    public ContactsDatabase(Context context)
    {
        // Raising this version number triggers onUpgrade, which discards every stored group and
        // member.
        super(context, "garleza_contacts_database", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT);");
        // group_id holds a groups.id value, but nothing links the two, so deleting a group leaves
        // its member rows.
        db.execSQL("CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_name TEXT, contact_number TEXT, group_id INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        onCreate(db);
    }
}
