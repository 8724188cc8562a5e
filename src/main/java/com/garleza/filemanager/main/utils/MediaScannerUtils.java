package com.garleza.filemanager.main.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 *
 * File Explorer
 * 
 * Helper class for managing misc medias
 *
 */
public class MediaScannerUtils implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = MediaScannerUtils.class.getSimpleName();

	//MediaScanner Init
    private boolean mediaScannerConnected = false;   
     
    private FileSavedMediaStoreListener listener = null;

	private final Context context;
	private final MediaScannerConnection mediaScannerConnection;

	/**
	 * Connects immediately. The flag set in onMediaScannerConnected is what allows needDisconnect
	 * to act.
	 */
	public MediaScannerUtils(Context context) {
		this.context = context;
		this.mediaScannerConnection = new MediaScannerConnection(this.context, this);
		this.mediaScannerConnection.connect();
	}
    
	//Media Scanner Listener
	@Override
	public void onMediaScannerConnected() {		
		mediaScannerConnected = true;
		
        Log.d(TAG, "onMediaScannerConnected : MEDIA SCANNER CONNECTED");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		
		Log.d(TAG, "onScanCompleted : scan completed for " + path);
		
		if (listener != null) {
			listener.onSuccess(path);
		}
	}

	//Disconnect the media scanner if connected
	public void needDisconnect() {

        Log.d(TAG, "needDisconnect : mediaScannerConnected = " + mediaScannerConnected + " mediaScanner object = " + mediaScannerConnection);

		if (mediaScannerConnected && mediaScannerConnection != null) {
			this.mediaScannerConnection.disconnect();
		}
	}

    /**
     * Retrieve the Android File ID for the given file
     * @param file The file to find the Android ID
     * @return AndroidID, -1 otherwise
     */
	public long getFileId(File file) {

        //Find all audio file on the external storage
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaColumns.DATA, BaseColumns._ID }, null, null, null);

		//There is something in it ?
        if (cursor.moveToFirst()) {
			int dataColumn = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
			
			do {
				String mediaPath = cursor.getString(dataColumn);
				
				long id = cursor.getInt(idColumn);
				
				File file2 = new File(mediaPath);

                //Same file ?
				if (canonicalPath(file2).equals(canonicalPath(file))) {

                    //Return the right ID and close the cursor
                    cursor.close();
					return id;
				}
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();

        //Nothing
		return -1;
	}

	public void setFileSavedMediaStoreListener(FileSavedMediaStoreListener listener) {
		this.listener = listener;
	}

	private static String canonicalPath(File f) {
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}
}
