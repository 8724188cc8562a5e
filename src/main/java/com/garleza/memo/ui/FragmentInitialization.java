/*
 * Moves memo recordings from the app's external music folder to the memo folder on the storage
 * root chosen in preferences, while a loading screen is shown. onCreate runs doMigration on a
 * single-thread executor. When it ends, message 0 is posted two seconds later and ActionHandler
 * opens the memo list. Back, NO and onDestroy send message 1, which sets wasCanceled and cancels
 * the task so a late message 0 opens nothing. The Memovocal table rows are updated, inserted or
 * deleted to match the files found.
 */
package com.garleza.memo.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.memo.R;
import com.garleza.memo.database.DBHelper;
import com.garleza.memo.utils.MemoHelper;
import com.garleza.utilities.StorageLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentInitialization extends FragmentScreenLoading
{
	private ActionHandler			handler;
	private AsyncTask<Void, String, Void>	process		= null;
	/**
	 * Once true it stays true for this fragment and makes message 0 do nothing.
	 */
	private boolean				wasCanceled	= false;
	/**
	 * Read and written only by ActionHandler and onResume, both on the main thread where the
	 * handler was created.
	 */
	private Message				waitingQueue	= null;

	/**
	 * Default constructor
	 */
	public FragmentInitialization ()
	{
		super ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate (Bundle inInstanceState)
	{
		super.onCreate (inInstanceState);
		handler = new ActionHandler ();
		ExecutorService executor = Executors.newSingleThreadExecutor ();
		process = new AsyncTask<Void, String, Void> ()
		{

			@Override
			protected Void doInBackground (Void... params)
			{
				doMigration ();
				// Publishing progress makes onProgressUpdate run on the main thread, where the
				// handler message is posted; the empty array carries no data.
				publishProgress (new String [0]);
				return null;
			}

			@Override
			protected void onProgressUpdate (String... values)
			{
				// The two-second delay keeps the loading text on screen before the list opens,
				// even when there was nothing to migrate.
				handler.sendMessageDelayed (handler.obtainMessage (0), 2000);
			}
		}.executeOnExecutor (executor);
		// shutdown lets the submitted task finish and then ends the executor's thread.
		executor.shutdown ();
	}

	/**
	 * Runs on the background thread. After moving the old files it fixes the database in three
	 * passes: moved files with a row get the new path, files without a row get a new row, and rows
	 * whose file is gone are deleted. migration_done is set only at the end, so an early return
	 * leaves it unset and the next start tries again.
	 */
	private void doMigration ()
	{
		SharedPreferences memoSettings = parent.getSharedPreferences ("memo_preferences", Context.MODE_PRIVATE);
		// Only "sdCard" and "externalSdCard" pick a storage root; "sdCard" is the default.
		String outputPath = memoSettings.getString ("output_path", "sdCard");

		File oldFolder = parent.getExternalFilesDir (Environment.DIRECTORY_MUSIC);

		ArrayList<MemoInformation> memos = new ArrayList<MemoInformation> ();
		DBHelper dbhelper = new DBHelper (parent);
		SQLiteDatabase db = dbhelper.getWritableDatabase ();
		memos = getMemos (db);

		final Map<String, File> locations = StorageLocation.ExternalStorage.getAllStorageLocations ();

		File newFolder = null;
		if ("sdCard".equals (outputPath))
		{
			newFolder = new File (locations
									.get ("sdCard")
							+ "/ClariaMemo");
		} else if ("externalSdCard".equals (outputPath))
		{
			newFolder = new File (locations
									.get ("externalSdCard")
							+ "/ClariaMemo");
		}

		if (!newFolder.exists ())
		{
			newFolder.mkdirs ();
		}
		boolean haveOldCacheFile = false;
		if (oldFolder.exists () && oldFolder.isDirectory ())
		{
			File [] files = oldFolder.listFiles ();
			if (null != files && files.length > 0)
			{
				haveOldCacheFile = true;
			}
		}
		if (haveOldCacheFile)
		{
			File [] oldFiles = oldFolder.listFiles ();
			if (null != oldFiles && oldFiles.length > 0)
			{
				for (File oldFile : oldFiles)
				{
					Log.d ("FragmentInitialization", "file=" + oldFile.getAbsolutePath ());

					MemoInformation foundMemo = MemoInformation.getMemoByName (
						memos,
						oldFile.getName ());

					File newFile = new File (newFolder, oldFile.getName ());
					ContentValues cv = new ContentValues ();
					// renameTo returns false when the move cannot be done, for example across
					// mount points; the first failure closes the helper and stops the whole
					// migration.
					if (!moveFile (oldFile, newFile))
					{
						dbhelper.close ();
						return;
					}
					if (null != foundMemo)
					{
						cv.put ("filename", newFile.getAbsolutePath ());
						// A matched memo leaves the local list only when the update changed a row.
						if (updateDB (db, cv, foundMemo.getId ()))
						{
							memos.remove (foundMemo);
						}
					} else
					{
						String fileName = oldFile.getName ();
						try
						{
							// The name up to the first dot must be a number, which becomes the
							// date column and the formatted desc, e.g. "12345.abc" gives date
							// 12345.
							if (!TextUtils.isEmpty (fileName) && fileName.indexOf (".") != -1)
							{
								fileName = fileName.substring (0, fileName.indexOf ("."));
							}
							long date = Long.parseLong (fileName);
							int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;

							cv.put (
								"filename",
								newFile.getAbsolutePath ());
							cv.put ("date", date);
							cv.put ("duration", 0);
							cv.put ("desc", DateUtils
								.formatDateTime (parent, date, flags));

							insertDB (db, cv);
						} catch (IndexOutOfBoundsException e)
						{
							Log.e ("FragmentInitialization", "", e);
						} catch (NumberFormatException nfe)
						{
							Log.d ("FragmentInitialization", "", nfe);
						}
					}
				}
			}
		}
		// Second pass: every file in the new folder, including ones that were there before, gets a
		// row if none matches its name.
		File [] files = newFolder.listFiles ();
		// Read again so the rows inserted in the first pass are matched.
		memos = getMemos (db);
		if (null != files)
		{
			for (File file : files)
			{
				MemoInformation foundMemo = MemoInformation.getMemoByName (
					memos,
					file.getName ());
				if (null == foundMemo)
				{
					String fileName = file.getName ();
					try
					{
						if (!TextUtils.isEmpty (fileName) && fileName.indexOf (".") != -1)
						{
							fileName = fileName.substring (0, fileName.indexOf ("."));
						}
						long date = Long.parseLong (fileName);
						int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;

						ContentValues cv = new ContentValues ();
						cv.put ("filename", file.getAbsolutePath ());
						cv.put ("date", date);
						cv.put ("duration", 0);
						cv.put ("desc", DateUtils
							.formatDateTime (parent, date, flags));

						insertDB (db, cv);
					} catch (IndexOutOfBoundsException e)
					{
						Log.e ("FragmentInitialization", "", e);
					} catch (NumberFormatException nfe)
					{
						Log.d ("FragmentInitialization", "", nfe);
					}
				}
			}
		}

		memos = getMemos (db);
		if (memos.size () > 0)
		{
			for (int i = memos.size () - 1; i >= 0; i--)
			{
				// A row whose file is missing is deleted, e.g. one still holding an old-folder
				// path because its update changed no row.
				if (!memos.get (i).getFile ().exists ())
				{
					deleteDB (db, memos.get (i).getId ());
				}
			}
		}
		dbhelper.close ();
		SharedPreferences.Editor ed = memoSettings.edit ();
		ed.putBoolean ("migration_done", true);
		// apply writes in the background; GarlezaMemoActivity reads this flag at its next start.
		ed.apply ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView (inflater, container, savedInstanceState);
		setTextContent (parent.getString (R.string.generic_word_loading));
		return v;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum event)
	{
		// NO cancels the migration, as the back key does, before the base class handles the event.
		if (event == FragmentKeyboard.KeyboardEventEnum.NO) handler.sendMessage (handler.obtainMessage (1));
		super.handleKeyEvent (event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) handler.sendMessage (handler.obtainMessage (1));
		return super.onKeyDown (keyCode, event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume ()
	{
		// Resends the message 0 that arrived while the app was in the background; case 0 clears
		// waitingQueue before acting on it again.
		if (null != waitingQueue) handler.sendMessage (waitingQueue);
		super.onResume ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy ()
	{
		// Cancelling here keeps a pending message 0 from opening the list after the fragment is
		// destroyed.
		handler.sendMessage (handler.obtainMessage (1));
		super.onDestroy ();
	}

	/**
	 * Handler used to send data between threads.
	 * If the application is in background, the action is stored
	 * in waitingQueue and sent again when the fragment resumes.
	 */
	private class ActionHandler
			extends Handler
	{
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
			case 0: // Migration finished, show the memo list.
				if (!wasCanceled)
				{
					waitingQueue = null;
					if (!parent.isApplicationOnBackground ())
					{
						launchNewFragment (
							SkeletonActivity.FragmentScreenType.SCREEN,
							FragmentListMemo.getInstance (parent),
							false);
					} else // Queue the command
					{
						waitingQueue = handler.obtainMessage (0);
					}
				}
				break;
			case 1: // Process was canceled, stop the background task.
				wasCanceled = true;
				// process is set to null, so a second message 1 only sets the flag again.
				if (process != null) process.cancel (true);
				process = null;
				break;
			}
		}
	}

	/**
	 * Reads every Memovocal row with no ordering; the cursor is closed even if a column read
	 * throws.
	 */
	private ArrayList<MemoInformation> getMemos (SQLiteDatabase db)
	{
		ArrayList<MemoInformation> memos = new ArrayList<MemoInformation> ();

		Cursor c = db.query (
				"Memovocal",
				null,
				null,
				null,
				null,
				null,
				null);
		if (null != c)
		{
			try
			{
				while (c.moveToNext ())
				{
					int id = c.getInt (c.getColumnIndex ("id"));
					String uri = c.getString (c.getColumnIndex ("filename"));
					String date = c.getString (c.getColumnIndex ("date"));
					String desc = c.getString (c.getColumnIndex ("desc"));
					int duration = c.getInt (c.getColumnIndex ("duration"));
					File f = new File (uri);

					MemoInformation memo = new MemoInformation (
						f,
						date,
						id,
						desc,
						uri,
						duration);

					memos.add (memo);
				}
			} finally
			{
				c.close ();
			}
		}
		return memos;
	}

	private boolean moveFile (File src, File dest)
	{
		return src.renameTo (dest);
	}

	/**
	 * Matches the row by id. The media store is told about the new path whatever the outcome, and
	 * true means at least one row changed.
	 */
	private boolean updateDB (SQLiteDatabase db, ContentValues cv, long id)
	{
		long status = db.update (
			"Memovocal",
			cv,
			"id=" + id,
			null);
		MemoHelper.notifyMediaStore (parent, cv.getAsString ("filename"));
		return status > 0;
	}

	/**
	 * Returns true unless insert reports -1; the media store is notified either way.
	 */
	private boolean insertDB (SQLiteDatabase db, ContentValues cv)
	{
		Log.d ("FragmentInitialization", "Inserting name=" + cv.getAsString ("filename"));
		long status = db.insert (
			"Memovocal",
			null,
			cv);
		MemoHelper.notifyMediaStore (parent, cv.getAsString ("filename"));
		return status != -1;
	}
	
	private boolean deleteDB (SQLiteDatabase db, long id) {
		return db.delete (
			"Memovocal",
			"id=" + id,
			null) > 0;
	}
}
