/*
 * Serves files from the app's cache directory under the package name plus ".mmsfiles" authority,
 * so the platform MMS service can read or write them by content URI. uriFor builds such a URI from
 * a file's name, and openFile maps it back to the file. All other provider operations return null
 * or zero.
 */
package com.garleza.sms.imported.transaction;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares the PDU files of sent and downloaded MMS with the system's MMS service, which only
 * takes content URIs.
 */
public class MmsFileProvider extends ContentProvider {

    public static Uri uriFor(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".mmsfiles")
                .appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the name of the last path segment is used, so a URI ending in send.7.dat opens
        // send.7.dat in the cache directory.
        File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
        // MODE_CREATE is added to the requested mode, so a missing file is created instead of
        // failing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
