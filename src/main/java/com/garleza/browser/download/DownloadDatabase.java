/*
 * Persists downloads in an SQLite table keyed by destination path, and mirrors them in a list kept
 * sorted by the current DownloadOrder, whose name is stored in shared preferences. The constructor
 * creates the schema when needed, then loads every row into the list and sorts it. Each mutator
 * writes the table first, then adjusts the list and re-sorts, so index-based reads follow the
 * chosen order. There is no locking here; BrowserDownloadService serializes calls through its
 * synchronized methods.
 */
package com.garleza.browser.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class DownloadDatabase implements DatabaseErrorHandler {
	/**
	 * Matches one row by destination path, bound through a single placeholder argument.
	 */
	private static final String WHERE_COLUMN_FILE_PATH;
	private static final String WHERE_COLUMN_STATUS_FAILED_OR_SUCCEED;
	/**
	 * initialize reads cursor columns by position, so this order must stay url, file, status,
	 * currentSize, totalSize, date.
	 */
	private static final String SELECT_ALL_DOWNLOADS[];

	static {
		WHERE_COLUMN_FILE_PATH = Debug.createMessage("file", "=?");
		WHERE_COLUMN_STATUS_FAILED_OR_SUCCEED =
		 Debug.createMessage("status", "=",
		  DownloadStatus.FAILED.name(), " OR ",
		  "status", "=",
		  DownloadStatus.SUCCEED.name());
		SELECT_ALL_DOWNLOADS =
		 new String[] { "url",
		  "file",
		  "status",
		  "currentSize",
		  "totalSize",
		  "date",
		 };
	}

	private final Context context;
	private final List<DownloadDescription> downloads;
	private final SharedPreferences sharedPreferences;
	private final SharedPreferences.Editor editor;
	private final SQLiteDatabase database;
	private boolean onExit;
	private DownloadOrder downloadOrder;

	public DownloadDatabase(final Context context) {
		this.context = context;
		downloads = new ArrayList<DownloadDescription>();
		onExit = false;
		sharedPreferences =
		 context.getSharedPreferences(
		  "garleza_browser_downloads",
		  Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		database =
		 this.context
		  .openOrCreateDatabase(
		   "garleza_browser_downloads",
		   Context.MODE_PRIVATE, null, this);
		// The schema check runs before initialize, so the table exists before it is queried.
		checkVersion();
		initialize();
	}

	private void checkVersion() {
		final int version;

		version = database.getVersion();
		// A version below 1 means a fresh database, so the table is created.
		if (version < 1) {
			version1();
		} else {
			if (version < 1) {
				switch (version) {
					case 1:
						version1to2();
						break;
					default:
						break;
				}
			}
		}
		// Recording version 1 makes later opens skip table creation.
		database.setVersion(1);
	}

	private void initialize() {
		final String downloadOrderName;
		final Cursor cursor;

		downloadOrderName =
		 sharedPreferences.getString(
		  "DownloadOrder",
		  DownloadOrder.CREATION_DATE_ACCENT.name());
		// Defaults to ascending creation date on first run; valueOf throws if the stored name
		// matches no constant.
		downloadOrder = DownloadOrder.valueOf(downloadOrderName);
		cursor =
		 database.query("Downloads",
		  SELECT_ALL_DOWNLOADS, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final DownloadStatus downloadStatus;
				final String urlSource;
				final String fileDestination;
				final long currentSize;
				final long totalSize;
				final long currentMillis;
				final GregorianCalendar calendar;

				// Positions follow SELECT_ALL_DOWNLOADS: 0 url, 1 file, 2 status, 3 currentSize, 4
				// totalSize, 5 date in milliseconds.
				downloadStatus = DownloadStatus.valueOf(cursor.getString(2));
				urlSource = cursor.getString(0);
				fileDestination = cursor.getString(1);
				currentSize = cursor.getLong(3);
				totalSize = cursor.getLong(4);
				currentMillis = cursor.getLong(5);
				calendar = new GregorianCalendar();
				calendar.setTimeInMillis(currentMillis);
				downloads
				 .add(new DownloadDescription(downloadStatus, urlSource, fileDestination,
				  currentSize, totalSize, calendar));
			}
			cursor.close();
			// Rows come back in no guaranteed order, so the list is sorted once after loading.
			Collections.sort(downloads, downloadOrder);
		}
	}

	private void version1() {
		final String request;

		// The file column is the primary key, so the table holds at most one row per destination
		// path.
		request =
		 Debug.createMessage("CREATE TABLE ",
		  "Downloads", " (",
		  "url", " VARCHAR(255), ",
		  "file",
		  " VARCHAR(255) PRIMARY KEY, ",
		  "status", " VARCHAR(255), ",
		  "currentSize", " INTEGER, ",
		  "totalSize", " INTEGER, ",
		  "date", " INTEGER)");
		database.execSQL(request);
	}

	private void version1to2() {
		Debug.printTodo("Implements version1to2(", "", ")");
	}

	@Override
	public void onCorruption(final SQLiteDatabase database) {
		Debug.printTodo("Implements onCorruption(", "database = [", database, "]",
		 ")");
	}

	public void destroy() {
		onExit = true;
		database.close();
	}

	public int numberOfDownload() {
		return downloads.size();
	}

	public DownloadDescription getDownloadDescription(final int index) {
		return downloads.get(index);
	}

	/**
	 * Inserts or updates keyed by destination path. For an existing row the table gets every
	 * column but file, while the list entry keeps its own object and copies only status and sizes
	 * from the argument. For a new path the argument object itself joins the list.
	 */
	public void addUpdate(final DownloadDescription downloadDescription) {
		final String filePath;
		final ContentValues values;

		filePath = downloadDescription.getFileDestination();
		values = new ContentValues();
		values.put("url",
		 downloadDescription.getUrlSource());
		values.put("currentSize",
		 downloadDescription.getCurrentSize());
		values.put("totalSize",
		 downloadDescription.getTotalSize());
		values.put("status",
		 downloadDescription.getDownloadStatus().name());
		values.put("date",
		 downloadDescription.getDownloadDate().getTimeInMillis());
		final String whereValues[] = { filePath };
		{
			final Cursor cursor;

			cursor =
			 database.query("Downloads",
			  SELECT_ALL_DOWNLOADS, WHERE_COLUMN_FILE_PATH, whereValues, null,
			  null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					database.update("Downloads", values,
					 WHERE_COLUMN_FILE_PATH, whereValues);
					cursor.close();
					for (final DownloadDescription downloadDescriptionEnum : downloads) {
						if (downloadDescriptionEnum.getFileDestination().equals(filePath)) {
							downloadDescriptionEnum
							 .copyStatusInformation(downloadDescription);
							break;
						}
					}
					Collections.sort(downloads, downloadOrder);
					return;
				} else {
					cursor.close();
				}
			}
		}
		// The key column is set only on insert, because an update matches the row by that same
		// path.
		values.put("file", filePath);
		database.insert("Downloads", null, values);
		downloads.add(downloadDescription);
		Collections.sort(downloads, downloadOrder);
	}

	public DownloadOrder getDownloadOrder() {
		return downloadOrder;
	}

	/**
	 * Returns false for null or for the order already in use; otherwise the name is committed to
	 * preferences and the list is re-sorted.
	 */
	public boolean setDownloadOrder(final DownloadOrder downloadOrder) {
		final boolean result;

		if (downloadOrder != null && this.downloadOrder != downloadOrder) {
			this.downloadOrder = downloadOrder;
			editor
			 .putString("DownloadOrder",
			  this.downloadOrder.name());
			editor.commit();
			Collections.sort(downloads, this.downloadOrder);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Deletes the row, then drops the first list entry with the same path, found by scanning from
	 * the end. Returns true only if the table lost a row.
	 */
	public boolean remove(final DownloadDescription downloadDescription) {
		final String filePath;
		final int countDeleted;

		filePath = downloadDescription.getFileDestination();
		final String whereValues[] = { filePath };
		countDeleted =
		 database.delete("Downloads",
		  WHERE_COLUMN_FILE_PATH, whereValues);
		for (int i = downloads.size() - 1; i >= 0; i--) {
			final DownloadDescription downloadDescriptionEnum;

			downloadDescriptionEnum = downloads.get(i);
			if (downloadDescriptionEnum.getFileDestination().equals(filePath)) {
				downloads.remove(i);
				break;
			}
		}
		return countDeleted > 0;
	}

	/**
	 * Removes only SUCCEED and FAILED entries. Walking backwards keeps the indices still to visit
	 * valid: for [A done, B downloading, C failed], i=2 removes C, i=1 keeps B and i=0 removes A.
	 */
	public boolean removeAll() {
		boolean result;

		result = false;
		for (int i = downloads.size() - 1; i >= 0; i--) {
			final DownloadDescription downloadDescription;
			final DownloadStatus downloadStatus;

			downloadDescription = downloads.get(i);
			downloadStatus = downloadDescription.getDownloadStatus();
			if (downloadStatus == DownloadStatus.SUCCEED
			 || downloadStatus == DownloadStatus.FAILED) {
				result |= remove(downloadDescription);
			}
		}
		return result;
	}
}
