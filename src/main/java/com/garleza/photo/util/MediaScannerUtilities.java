package com.garleza.photo.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * connect must run before sendMedia; the connection is created lazily and reused.
 */
public class MediaScannerUtilities implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = MediaScannerUtilities.class
			.getSimpleName();
	/**
	 * Media scanner connection to add files to the library
	 */
	private MediaScannerConnection mediaScannerConnection = null;

	/** Context */
	private Context context = null;

	// Listener to communication layer
	CommunicationListener listener = null;

	/**
	 * Constructor
	 */
	public MediaScannerUtilities(Context ctx, CommunicationListener listener) {
		this.context = ctx;
		this.listener = listener;
	}

	@Override
	public void onMediaScannerConnected() {
		// A null listener is allowed, and the event is then dropped.
		if (listener != null) {
			listener.mediaScannerConnected();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

	public void close() {
		if (mediaScannerConnection != null) {
			mediaScannerConnection.disconnect();
		}
	}

	/**
	 * send notification to media scanner connection
	 * 
	 * @param picture
	 *            Absolute name
	 * @param mediaphoto
	 *            choose to differentiate the video and photo
	 */
	public void sendMedia(String picture, int mediaphoto) {

		// Only codes 7000 and 7001 trigger a scan; any other value is ignored.
		if (mediaphoto == 7000) {
			// A null MIME type lets the scanner infer the type from the file extension.
			mediaScannerConnection.scanFile(picture, null);
		} else if (mediaphoto == 7001) {
			mediaScannerConnection.scanFile(picture, null);
		}
	}

	/*
	 * Delete a media from the mediascanner
	 * 
	 * @param media The full filename to remove
	 * 
	 * @param context The context used to delete the media
	 */
	public static void deleteMedia(String media, Context context) {
		if (media != null) {
			// Only the images table is queried, so a video path is not found or removed.
			String[] projection = { MediaStore.Images.Media._ID };

			// Match on the file path
			String selection = MediaStore.Images.Media.DATA + " = ?";
			String[] selectionArgs = new String[] { media };

			// Query for the ID of the media matching the file path
			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver contentResolver = context.getContentResolver();
			Cursor c = contentResolver.query(queryUri, projection, selection,
					selectionArgs, null);
			// An unindexed path matches no row and nothing is deleted.
			if (c.moveToFirst()) {
				// We found the ID, delete the item via the content provider
				long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Uri deleteUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				contentResolver.delete(deleteUri, null, null);

			} 
			c.close();
		}
	}

	/**
	 * Disconnect from the media scanner system
	 */
	public void disconnect() {
		// Unlike close, this swallows any exception thrown while disconnecting.
		try {
			if (mediaScannerConnection != null) {
				mediaScannerConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect to the media scanner
	 */
	public void connect() {
		// Media scan
		if (mediaScannerConnection == null) {
			// The same connection object is reused across reconnects.
			mediaScannerConnection = new MediaScannerConnection(context, this);
		}
		// Not connected, so i connect
		if (!mediaScannerConnection.isConnected()) {
			// Connect
			mediaScannerConnection.connect();
		}
	}

}
