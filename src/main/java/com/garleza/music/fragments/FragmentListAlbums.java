/*
 * Lists albums from the media store, optionally limited to a set of artists, and opens a track
 * list for the chosen album. The selection is a GLOB on the lower-cased album name, built from the
 * filter text, followed by an artist clause from SqlRequestBuilderUtils. A tap (outside blind
 * mode) and the YES key both go through next(). next() passes the artist IDs on, together with the
 * chosen row's album IDs, or null for row 0 of an unfiltered list.
 */
package com.garleza.music.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.music.R;
import com.garleza.music.adapters.MusicAdapter;
import com.garleza.music.helper.MusicHelper;
import com.garleza.music.utils.SqlRequestBuilderUtils;

/**
 * Provides a way to navigate albums when browsing music
 * 
 */
public class FragmentListAlbums extends AbstractFragmentListMusic {

	// artists whose albums are listed, null for all
	private long[] artistIDs = null;

	/**
	 * Leaves artistIDs null and registers no first-load listener.
	 */
	public FragmentListAlbums() {
	}

	public FragmentListAlbums(MusicAdapter adapter, int title, long[] artistIDs) {
		super(adapter, title);
		this.artistIDs = artistIDs;
	}

	public static FragmentListAlbums getInstance(Context context) {
		// Null artist IDs put no artist restriction on the albums.
		return getInstance(context, null);
	}

	public static FragmentListAlbums getInstance(Context context, long[] artistIDs) {
		MusicAdapter adapter = new MusicAdapter(context, R.layout.garleza_music_content_list_item, MusicHelper.FILTER_TYPE.ALBUM);
		return new FragmentListAlbums(adapter, R.array.garleza_music_list_album_title, artistIDs);
	}

	/*
	 * display complete path
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Only a single artist yields one name for the title, and the step is skipped when there
		// is no title resource (-1).
		if (title != -1 && artistIDs != null && artistIDs.length == 1) {
			Cursor artistNameRetriever = parent.getContentResolver().query(
					android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Artists._ID + " = '" + artistIDs[0] + "'",
					null, null);
			artistNameRetriever.moveToFirst();
			String artistName = artistNameRetriever.getString(artistNameRetriever.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			artistNameRetriever.close();

			// Both entries of the title array get the artist name, the first joined with " - " and
			// the second with a space.
			setTitle(parent.getResources().getStringArray(title)[0] + " - " + artistName, parent.getResources().getStringArray(title)[1]
					+ " " + artistName, false);
		}
		return view;
	}

	// opens the tracks of the selected album
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps in blind mode or outside the real rows are ignored. The position is stored so that
		// the YES key and onFirstLoadedCursors use the same row.
		if (!this.parent.isBlindMode && position >= 0 && position < getRealCount()) {
			vibrate();
			setIndexCursor(position);
			next(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			// YES opens the row at the stored cursor index.
			next(getIndexCursor());
			break;
		default:
			break;
		}
	}

	public void next(int cursorPos) {
		long[] albumIDs = null;
		// Positions at or past the real row count open nothing.
		if (cursorPos < getRealCount()) {
			// Row 0 of an unfiltered list leaves albumIDs null, so the track screen is not limited
			// by album. For example, with 20 albums and no filter, position 0 passes null, while
			// position 3, or any row once a filter has changed the count, passes getIDs(position).
			if (getRealCount() != originalListSize || cursorPos > 0) {
				albumIDs = ((MusicAdapter) mAdapter).getIDs(cursorPos);
			}
			MusicAdapter adapter = new MusicAdapter(parent, R.layout.garleza_music_content_list_item, MusicHelper.FILTER_TYPE.TRACK);
			// The artist restriction is carried forward, so the tracks are limited by both artist
			// and album.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListTracks(adapter, R.array.garleza_music_list_track_title, artistIDs,
					albumIDs), true);
		}
	}

	@Override
	public MusicHelper.FILTER_TYPE getFilterType() {
		return MusicHelper.FILTER_TYPE.ALBUM;
	}

	@Override
	public String buildSelection(int id, Bundle args, String filter) {
		// Single quotes are removed before the text goes into the single-quoted GLOB literal, so
		// "rock'n" becomes "rockn".
		String filterRegex = filterToRegex(filter.contains("'") ? filter.replace("'", "") : filter);
		String albumsSelection = "GLOB('*" + filterRegex + "*',LOWER(" + "album))";
		// The clause is appended directly after the GLOB term, and the helper decides what it
		// contains, including when artistIDs is null.
		String artistsFilter = SqlRequestBuilderUtils.getAlbumIdsFilter(parent, artistIDs);
		return albumsSelection + artistsFilter;
	}

	@Override
	protected String getEntryName(int listSize) {
		// Only a count of exactly one takes the singular, so zero uses the plural.
		return (listSize == 1) ? parent.getString(R.string.garleza_music_list_albums_entry_name_singular) : parent
				.getString(R.string.garleza_music_list_albums_entry_name_plural);
	}
}
