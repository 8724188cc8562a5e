/*
 * Records which app version codes have run on the device, in private SharedPreferences that hold a
 * set of every saved version code and the latest one. checkIfNewVersionToSaved reads the installed
 * versionCode and the last stored code. It appends only when the installed code is strictly
 * higher, so reinstalls of the same version and downgrades are not recorded.
 */
package com.garleza.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class HistoricApplicationVersions
{
    private static final String TAG = HistoricApplicationVersions.class.getName();
    private static int getLastSavedVersion(Context context)
    {
        // -1 means historic has not been created yet (no version saved)
        SharedPreferences preferences = context.getSharedPreferences("com.garleza.historic_application_versions",Context.MODE_PRIVATE);
        return preferences.getInt("last_version",-1);
    }

    public static void checkIfNewVersionToSaved(Context context)
    {
        int currentVersion = getCurrentVersion(context);
        int lastSavedVersion  = getLastSavedVersion(context);
        // If the package lookup failed, both sides can be -1 and nothing is written; on first run
        // any real version code exceeds -1.
        if(lastSavedVersion < currentVersion)
        {
            saveNewVersion(context, currentVersion);
        }
    }


    private static void saveNewVersion(Context context, int version)
    {
        SharedPreferences preferences = context.getSharedPreferences("com.garleza.historic_application_versions",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> historic_versions = new HashSet<String>(preferences.getStringSet("historic_versions", new HashSet<String>()));
        // Codes are stored as strings because SharedPreferences string sets hold only strings.
        historic_versions.add(String.valueOf(version));
        editor.putStringSet("historic_versions", historic_versions);
        editor.putInt("last_version",version);
        // commit writes synchronously, so the set and last_version are stored together before the
        // method returns.
        editor.commit();
    }

    private static int getCurrentVersion(Context context)
    {
        int currentVersion = -1;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "getCurrentVersion: ", e);
        }
        return currentVersion;
    }
}
