/*
 * Shows the memo list. Row 0 is a fixed new-record entry, and the rest are memos read from the
 * Memovocal table with the newest date first. Choosing row 0 starts recording after a free-space
 * check. Choosing another row looks up the media-store id for that memo's path and sends it to the
 * music app. MENU opens an operation menu for memo rows. The filter keeps row 0 plus the memos
 * whose lowercased description contains the filter text.
 */
package com.garleza.memo.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.memo.R;
import com.garleza.memo.database.DBHelper;
import com.garleza.memo.utils.MemoHelper;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.StorageUtils;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * A screen used to list the voice memos recorded by the user.
 */
public class FragmentListMemo extends FragmentScreenListDynamicFilter
{
	/**
	 * The full list with the new-record entry at index 0; filtering builds a new list and leaves
	 * this one unchanged.
	 */
	ArrayList<MemoInformation> memos = new ArrayList<MemoInformation> ();
	/** The rows the adapter shows (memos, or the filtered subset): the cursor indexes this list. */
	ArrayList<MemoInformation> shown = memos;
	/**
	 * Created with the fragment and released in onDestroy.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer ();

	private FragmentListMemo ()
	{

	}

	private FragmentListMemo (MemoListAdapter adapter,
			int screenTitleResource)
	{
		super (adapter, screenTitleResource);
	}

	public static FragmentListMemo getInstance (Context packageContext)
	{
		MemoListAdapter adapter = new MemoListAdapter (
			packageContext,
			R.layout.garleza_memo_content_list_item);
		return new FragmentListMemo (adapter, R.array.garleza_memo_list_memo_title);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate (Bundle inInstanceState)
	{
		super.onCreate (inInstanceState);
		initList ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy ()
	{
		mediaPlayer.release ();
		super.onDestroy ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick (AdapterView<?> adapterView, View convertView, int position, long id)
	{
		if (!parent.isBlindMode)
		{
			// Blind mode ignores taps. An in-range tap moves the cursor first, because
			// goToNextFragment reads the selected memo through getIndexCursor.
			if (position >= 0 && position < getRealCount ())
			{
				vibrate ();
				setIndexCursor (position);
				goToNextFragment (position);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum event)
	{
		super.handleKeyEvent (event);
		if (event == FragmentKeyboard.KeyboardEventEnum.YES) goToNextFragment (getIndexCursor ());
		// Row 0 gets no menu, in line with getContextualMenuScreen returning null for it.
		if (event == FragmentKeyboard.KeyboardEventEnum.MENU && getIndexCursor () != 0)
		{
			launchContextualMenuScreen (
				getContextualMenuScreen (getIndexCursor ()));
		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen (int indexCursor)
	{
		FragmentScreen screen;
		// Index 0 and below give null; other indexes are read from shown, so a filtered list maps
		// to the right memo.
		if (indexCursor <= 0)
		{
			screen = null;
		} else
		{
			screen = new FragmentMenuOperation (shown.get (indexCursor));
		}
		return screen;
	}

	public void goToNextFragment (int position)
	{
		if (0 == position) {
			final Map<String, File> locations = StorageLocation.ExternalStorage.getAllStorageLocations ();
			long freeSpace = MemoHelper.getFreeSpace (parent, locations);
			// Three cases: at or above the threshold recording starts at once, zero only shows the
			// full-storage message, and anything in between shows the remaining size and hands the
			// yes/no screen a Runnable that starts recording.
			if (freeSpace >= 209715200L) {
				launchNewFragment (
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentNewMemo (""),
					true
				);
			} else if (freeSpace == 0) {
				launchContextualMenuScreen (new FragmentScreenScrollYesNo (parent.getString (R.string.storage_is_full),
						parent.getString (R.string.storage_is_full)));
			} else {
				launchContextualMenuScreen (
					new FragmentScreenScrollYesNo (
						parent.getString (R.string.storage_is_full_long, StorageUtils.formatSize (parent, freeSpace)),
						parent.getString (R.string.storage_is_full_long, StorageUtils.formatSize (parent, freeSpace)),
						new Runnable () {
	
							@Override
							public void run ()
							{
								launchNewFragment (
									SkeletonActivity.FragmentScreenType.SCREEN,
									new FragmentNewMemo (""),
									true
								);
							}
						}		
					)
				);
			}
		} else {
			// Other rows are played by the music app. On a Garleza ROM without that package
			// enabled, a message is shown instead.
			boolean existMP3Player = false;
			try {
				// NameNotFoundException leaves existMP3Player false.
				ApplicationInfo mp3Info = parent.getPackageManager ().getApplicationInfo (GarlezaConstantes.MUSIC_PACKAGE_PATH, 0);
				if (null != mp3Info && mp3Info.enabled)
					existMP3Player = true;
			} catch (PackageManager.NameNotFoundException nnfe) {}
			if (UtilityBox.isGarlezaRom (parent) && !existMP3Player) {
				launchContextualMenuScreen (
					new FragmentScreenScrollYesNo (parent.getString (R.string.garleza_memo_music_package_not_installed),
						parent.getString (R.string.garleza_memo_music_package_not_installed))
				);
			} else {
				// The query keeps media files whose path contains the memo folder name; the loop
				// then needs an exact match with the selected memo's uri and launches at most one
				// intent.
				String selection = MediaStore.Audio.Media.DATA + " like '%ClariaMemo%'";
				Cursor c = parent.getContentResolver ().query (
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String [] {
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA
					},
					selection,
					null,
					null);
				if (null != c) {
					try {
						while (c.moveToNext ()) {
							long id = c.getLong (0);
							String path = c.getString (1);
							File f = new File (path);
							// When no entry matches, for example a file the media store has not
							// indexed, nothing is launched.
							if (f.exists () && null != f.getAbsolutePath () && f.getAbsolutePath ().equals (shown.get (getIndexCursor ()).getUri ())) {
								Log.d ("FragmentListMemo", "read " + f.getAbsolutePath ());
								try {
									Intent intentAction = new Intent ("com.garleza.action.LAUNCH_MP3_ON_FILE_ID");
									intentAction.putExtra ("com.garleza.extra.EXTRA_FILE_ID", id);
									startActivity (intentAction);
								} catch (ActivityNotFoundException anfe) {
									Log.e ("FragmentListMemo", "", anfe);
								}
								break;
							}
						}
					} finally {
						c.close ();
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MemoListAdapter getAdapter ()
	{
		return (MemoListAdapter) mAdapter;
	}

	protected void initList ()
	{
		initList ("");
	}
	
	/**
	 * Rows are appended to memos in query order, newest date first, before the new-record entry is
	 * added.
	 */
	protected void initList (String filter)
	{
		DBHelper dbhelper = new DBHelper (parent);
		SQLiteDatabase db = dbhelper.getReadableDatabase ();
		Cursor c = db.query (
				"Memovocal",
				null,
				null,
				null,
				null,
				null,
				"DATE DESC");

		if (null != c && c.getCount () > 0)
		{
			int N = c.getCount ();
			Log.d ("MEMO", "n=" + N);
			for (int i = 0; i < N; i++)
			{
				c.moveToPosition (i);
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
		}
		if (null != c) c.close ();
		db.close ();
		// Inserted after the rows so it lands at index 0. It has id -1 and no file, and its two
		// strings come from a resource array.
		memos.add (0, new MemoInformation (
			null,
			null,
			-1,
			parent.getResources ().getStringArray (R.array.garleza_memo_vocal_new_record)[0],
			parent.getResources ().getStringArray (R.array.garleza_memo_vocal_new_record)[1],
			null,
			-1)
		);
		getAdapter ().setContent (memos);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFilterUpdate (String filter)
	{
		// The first entry (new record) is never filtered out
		ArrayList<MemoInformation> subMemos = new ArrayList<MemoInformation> ();
		int N = memos.size ();
		for (int i = 0; i < N; i++)
		{
			String str = memos.get (i).getDesc ().toLowerCase ();
			// Only the description is lowercased; the filter is compared as received, and index 0
			// always passes.
			if (str.contains (filter) || i == 0)
			{
				subMemos.add (memos.get (i));
			}
		}
		// Set before setContent, so playback and getContextualMenuScreen pick from the filtered
		// rows.
		shown = subMemos;
		getAdapter ().setContent (subMemos);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isTrueFilterScreen ()
	{
		// Counts as filtering only when rawTextFilter holds text.
		return super.isTrueFilterScreen () && !TextUtils.isEmpty (rawTextFilter);
	}

}
