/*
 * Stores numbered phone shortcuts in the shortcuts_table SQLite table and reads them back for
 * display. The constructor opens a writable handle and caches the device voicemail number and
 * label in static fields. Reads swap any stored number of "-1" for that voicemail number and
 * label. Every write and query goes through the single current handle, which callers may switch
 * between readable and writable and should close when done.
 */
package com.garleza.voicelink.shortcuts.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;
import com.garleza.voicelink.database.ShortcutsDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    /**
     * Open helper that supplies the handles; closeDatabaseHelper closes it.
     */
    ShortcutsDatabase db;
    /**
     * Current handle used by every insert, delete, update and query; getWriteDatabase or
     * getReadableDatabase replace it.
     */
    private SQLiteDatabase database;
    private Context mContext;
    /**
     * Static, so each newly built helper overwrites the values that all instances see.
     */
    private static String VOICEMAIL_NUMBER = "";
    private static String VOICEMAIL_LABEL = "";

    public enum FROM_SCREEN {
        CONTACT,
        SMS,
        EMAIL,
        ADD_TO_CONTACT,
        MYSELF
    }

    public ShortcutsHelper (Context context) {
        mContext = context;

        db = new ShortcutsDatabase(context);
        database = db.getWritableDatabase();
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);

        // getVoiceMailNumber returns null when the number is unavailable, so null is stored as an
        // empty string.
        VOICEMAIL_NUMBER = mTelephonyMgr.getVoiceMailNumber();
        if(VOICEMAIL_NUMBER == null) {
            VOICEMAIL_NUMBER = "";
        }
        // Only the first entry of the label array is used.
        VOICEMAIL_LABEL = context.getResources().getStringArray(R.array.garleza_voicelink_voicemail_label)[0];
    }


    public void getWriteDatabase() {
        database = db.getWritableDatabase();
    }

    public void getReadableDatabase() {
        database = db.getReadableDatabase();
    }

    /**
     * Closes only the current handle; getWriteDatabase can fetch a new one afterwards.
     */
    public void closeDatabase() {
        database.close();
    }

    public void closeDatabaseHelper() {
        db.close();
    }


    public long insertShortcut(long position, String name_id, String name_display, String number_id, String number_display) {
        // Returns the new row id, or -1 if SQLite rejects the row; a position of zero or less is
        // left out of the row.
        return database.insert("shortcuts_table", null, buildContentValues(position, name_id, name_display, number_id, number_display));
    }

    public long deleteShortcut(int id_position) {
        // The int position is joined straight into the WHERE clause, so every row with that
        // position is removed; the return value is the count of deleted rows.
        String where = "shortcuts_position" + "=" + id_position;

        return database.delete("shortcuts_table", where, null);
    }

    public long updateShortcut(int id_position, String name_id, String name_display, String number_id, String number_display) {
        String where = "shortcuts_position" + "=" + id_position;

        // Passing -1 keeps the position out of the values, so the row keeps its position; null
        // arguments leave their columns untouched.
        return database.update("shortcuts_table", buildContentValues(-1, name_id, name_display, number_id, number_display), where, null);
    }


    /**
     * Only non-null strings and a position above zero become columns; e.g. position 0 with only
     * number_display set yields a single shortcuts_number_display entry.
     */
    protected ContentValues buildContentValues(long position, String name_id, String name_display, String number_id, String number_display) {
        ContentValues values = new ContentValues();
        if(position > 0) {
            values.put("shortcuts_position", position);
        }
        if(name_id != null) {
            values.put("shortcuts_name_id", name_id);
        }
        if(name_display != null) {
            values.put("shortcuts_name_display", name_display);
        }
        if(number_id != null) {
            values.put("shortcuts_number_id", number_id);
        }
        if(number_display != null) {
            values.put("shortcuts_number_display", number_display);
        }

        return values;
    }


    public List<Shortcut> getShortcuts() {
        ArrayList<Shortcut> listShortcuts = new ArrayList<Shortcut>();

        // All rows in ascending position order; the number_display column feeds both the raw
        // number and the formatted one.
        Cursor c = database.query(
                "shortcuts_table",
                new String[] {
                        "shortcuts_position",
                        "shortcuts_name_display",
                        "shortcuts_number_display"
                },
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null,  // don't filter by row groups
                "shortcuts_position" + " ASC"
        );

        try {
            if (c != null) {
                int numRows = c.getCount();

                if(numRows > 0){
                    c.moveToFirst();

                    do {
                        Shortcut shortcut = new Shortcut(
                                c.getInt(c.getColumnIndex("shortcuts_position")),
                                c.getString(c.getColumnIndex("shortcuts_name_display")),
                                c.getString(c.getColumnIndex("shortcuts_number_display")),
                                UtilityBox.getFormattedNumberToDisplay(mContext, c.getString(c.getColumnIndex("shortcuts_number_display")))
                        );

                        // "-1" marks the voicemail shortcut
                        if(shortcut.number.equals("-1")) {
                            // The formatted value was built from "-1", so it is replaced here too,
                            // along with the name.
                            shortcut.number = VOICEMAIL_NUMBER;
                            shortcut.displayNumber = VOICEMAIL_NUMBER;
                            shortcut.name = VOICEMAIL_LABEL;
                        }

                        listShortcuts.add(shortcut);

                    }while(c.moveToNext());
                }
            }
        } catch(SQLException e) {
            // A failed query is only logged; the caller gets the shortcuts read so far, possibly
            // none.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return listShortcuts;
    }


    /**
     * Returns the stored number for the position, the voicemail number when "-1" is stored, or
     * null when no row matches or the query fails.
     */
    public String getShortcutNumber(int position) {
        Cursor c = database.query(
                "shortcuts_table",
                new String[] {
                        "shortcuts_number_display"
                },
                "shortcuts_position" + "=" + position, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null,  // don't filter by row groups
                "shortcuts_position" + " ASC"
        );

        try {
            if (c != null) {
                int numRows = c.getCount();

                if(numRows > 0){
                    // Only the first matching row is read if several rows share the position.
                    c.moveToFirst();

                    String number = c.getString(c.getColumnIndex("shortcuts_number_display"));
                    if(number.equals("-1")) {
                        number = VOICEMAIL_NUMBER;
                    }
                    return number;
                }
            }
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs even after the return above, so the cursor is closed on every path.
            if (c != null) {
                c.close();
            }
        }

        return null;
    }


    /**
     * Same lookup as getShortcutNumber but returns the name, or the voicemail label when the
     * stored number is "-1"; null when nothing matches.
     */
    public String getShortcutDisplayName(int position) {
        Cursor c = database.query(
                "shortcuts_table",
                new String[] {
                        "shortcuts_name_display", "shortcuts_number_display"
                },
                "shortcuts_position" + "=" + position, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null,  // don't filter by row groups
                "shortcuts_position" + " ASC"
        );

        try {
            if (c != null) {
                int numRows = c.getCount();

                if(numRows > 0){
                    c.moveToFirst();

                    String number = c.getString(c.getColumnIndex("shortcuts_name_display"));
                    if(c.getString(c.getColumnIndex("shortcuts_number_display")).equals("-1")) {
                        number = VOICEMAIL_LABEL;
                    }

                    return number;
                }
            }
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }



    /**
     * Value holder for one list row; getShortcuts changes its public fields in place.
     */
    public static class Shortcut {
        public String name;
        public int position;
        public String number;
        public String displayNumber;

        public Shortcut(int position, String name, String number, String displayNumber) {
            this.name = name;
            this.position = position;
            this.number = number;
            this.displayNumber = displayNumber;
        }

        @Override
        public String toString() {
            // E.g. position 3, name "Home", displayNumber "555 0100" gives "3 - Home 555 0100"; a
            // null or empty name gives just "3 - ", which hides the number.
            return (name != null && !name.equals(""))?(position + " - " + name + " " + displayNumber):(position + " - ");
        }
    }
}
