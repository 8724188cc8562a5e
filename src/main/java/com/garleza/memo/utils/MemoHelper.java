/*
 * Saves a recorded memo as a row in the "Memovocal" table, asks the media scanner to index its
 * file, and reports the free space on the storage chosen in preferences. insertToDb writes the
 * row, closes the database even if the insert throws, and only then broadcasts the scan.
 * getFreeSpace reads "output_path" (default "sdCard") and checks the matching entry of the
 * caller's map before measuring.
 */
package com.garleza.memo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garleza.memo.database.DBHelper;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.StorageUtils;

import java.io.File;
import java.util.Map;

public class MemoHelper {

    /**
     * filename is stored as the column value and is also the path given to notifyMediaStore, so
     * the scan is only sent when it names an existing file.
     */
    public static void insertToDb(Context c, String filename, long date, String desc, long duration){
        DBHelper db = new DBHelper(c);
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("date", date);
        values.put("desc", desc);
        values.put("duration", duration);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.insert("Memovocal", null, values);
        } finally {
            database.close();
        }
        notifyMediaStore(c, filename);
    }

    public static void notifyMediaStore(final Context c, String filepath){
        File f = new File(filepath);
        // A missing file sends no broadcast and raises no error.
        if (f.exists())
            c.sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)
                    ));
    }

    // Returns -1 when the selected storage is unavailable, -2 for an unknown output location
    public static long getFreeSpace(Context c, Map<String, File> map){
        // The value stays -1 when the chosen storage is not available or the map has no entry for
        // it.
        long mem = -1;
        SharedPreferences sharedPreferences = c.getSharedPreferences("memo_preferences", Context.MODE_PRIVATE);
        String output = sharedPreferences.getString("output_path", "sdCard");

        if ("sdCard".equals(output)) {
            File fs = map.get("sdCard");
            if (StorageUtils.externalMemoryAvailable() && fs != null) {
                // For "sdCard" the map entry only has to be non-null; the size comes from
                // StorageUtils without using that File.
                mem = StorageUtils.getAvailableExternalMemorySize();
            }
        }else if ("externalSdCard".equals(output)){
            File fs = map.get("externalSdCard");
            if (StorageLocation.isAvailable() && fs != null){
                mem = StorageUtils.getAvailableMemorySize(fs);
            }
        }else{
            mem = -2;
        }
        return mem;
    }

}
