/*
 * Works on a background thread. It finds the ClariaBook and GarlezaBook folders on each storage
 * location that StorageLocation reports and puts a .nomedia file in each. It then removes
 * MediaStore audio entries whose path starts with one of those folders. clean() only starts the
 * thread and returns at once. The thread reaches the Context through a SoftReference, which it
 * clears when done.
 */
package com.garleza.audioreader.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.garleza.utilities.StorageLocation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediastoreCleaner {

	private final static String TAG = MediastoreCleaner.class.getName();

	private static class MediastoreCleanerThread extends Thread {
		private final SoftReference<Context> context;

		private MediastoreCleanerThread(Context context) {
			this.context = new SoftReference<Context>(context);
		}

		@Override
		public void run() {
			// The folders are found and marked with .nomedia before MediaStore is queried, and the
			// same list drives both steps.
			List<String> bookPaths = retrieveBooksPath();
			manageNoMediaFiles(bookPaths);
			List<Integer> mediasToDelete = new ArrayList<Integer>();
			String[] retCol = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
			Cursor cursor = context.get().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, retCol,
					null, null, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String media = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						Integer id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						for (String bookPath : bookPaths) {
							if (media != null && media.startsWith(bookPath)) {
								mediasToDelete.add(id);
							}
						}
					}
				} finally {
					// Because this sits in finally, the ids gathered so far are deleted even if
					// reading the cursor fails part way. The cursor is closed only after the
					// deletions.
					for (Integer mediaId : mediasToDelete) {
						context.get().getContentResolver()
								.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "='"
										+ mediaId + "'", null);
					}
					cursor.close();
				}
			}
			context.enqueue();
			context.clear();
		}

		private List<String> retrieveBooksPath() {
			List<String> bookPaths = new ArrayList<String>();
			Map<String, File> storageLocations = StorageLocation.ExternalStorage.getAllStorageLocations();
			for (Map.Entry<String, File> storageLocation : storageLocations.entrySet()) {
				File clariaBookFolder = new File(storageLocation.getValue().getAbsolutePath() + "/ClariaBook");
				File garlezaBookFolder = new File(storageLocation.getValue().getAbsolutePath() + "/GarlezaBook");
				if (clariaBookFolder.exists()) {
					bookPaths.add(clariaBookFolder.getAbsolutePath());
				}
				if (garlezaBookFolder.exists()) {
					bookPaths.add(garlezaBookFolder.getAbsolutePath());
				}
			}
			return bookPaths;
		}

		private void manageNoMediaFiles(List<String> bookPaths) {
			// With a null list, the storage locations are scanned again.
			bookPaths = bookPaths == null ? retrieveBooksPath() : bookPaths;
			for (String bookPath : bookPaths) {
				createNoMediaFileForDirectory(bookPath);
			}
		}

		/**
		 * Returns true only when this call created the file. An existing file, or a creation that
		 * fails with a logged IOException, gives false.
		 */
		private boolean createNoMediaFileForDirectory(String directoryPath) {
			boolean created = false;
			File noMediaFile = new File(directoryPath + "/.nomedia");
			if (noMediaFile.exists()) {
				return created;
			} else {
				try {
					created = noMediaFile.createNewFile();
				} catch (IOException exception) {
					Log.e(TAG, "createNoMediaFileForDirectory: ", exception);
				}
			}
			return created;
		}
	}

	/**
	 * Each call starts a new thread.
	 */
	public static void clean(Context context) {
		MediastoreCleanerThread mediastoreCleanerThread = new MediastoreCleanerThread(context);
		mediastoreCleanerThread.start();
	}
}
