/*
 * Lists artists from the media store and opens an album list for the chosen artist, using the same
 * tap/YES-to-next() path as the album list. The selection is a GLOB on the lower-cased artist name
 * followed by a clause from SqlRequestBuilderUtils.getArtistIdsFilter, which receives no IDs.
 */
package com.garleza.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.music.R;
import com.garleza.music.adapters.MusicAdapter;
import com.garleza.music.helper.MusicHelper;
import com.garleza.music.utils.SqlRequestBuilderUtils;

/**
 * provides a way to navigate artists when browsing music
 * 
 */
public class FragmentListArtists extends AbstractFragmentListMusic {

	public FragmentListArtists() {
	}

	public FragmentListArtists(MusicAdapter adapter, int title) {
		super(adapter, title);
	}

	public static FragmentListArtists getInstance(Context context) {
		MusicAdapter adapter = new MusicAdapter(context, R.layout.garleza_music_content_list_item, MusicHelper.FILTER_TYPE.ARTIST);
		return new FragmentListArtists(adapter, R.array.garleza_music_list_artist_title);
	}

	// opens a sub category
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps in blind mode or outside the real rows are ignored. The position is stored for the
		// YES key and for onFirstLoadedCursors.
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
			next(getIndexCursor());
			break;
		default:
			break;
		}
	}

	public void next(int cursorPos) {
		long[] artistIDs = null;
		if (cursorPos < getRealCount()) {
			// Row 0 of an unfiltered list passes null, so the album screen shows every album. For
			// example, if a filter reduces 40 artists to 3, position 0 passes getIDs(0) because
			// the count no longer matches originalListSize.
			if (getRealCount() != originalListSize || cursorPos > 0) {
				artistIDs = ((MusicAdapter) mAdapter).getIDs(cursorPos);
			}
			MusicAdapter adapter = new MusicAdapter(parent, R.layout.garleza_music_content_list_item, MusicHelper.FILTER_TYPE.ALBUM);
			// The album screen adds an artist name to its title only when exactly one ID is
			// passed.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListAlbums(adapter, R.array.garleza_music_list_album_title,
					artistIDs), true);
		}
	}

	@Override
	public MusicHelper.FILTER_TYPE getFilterType() {
		return MusicHelper.FILTER_TYPE.ARTIST;
	}

	@Override
	public String buildSelection(int id, Bundle args, String filter) {
		// Single quotes are removed so the filter cannot end the quoted GLOB pattern early.
		String filterRegex = filterToRegex(filter.contains("'") ? filter.replace("'", "") : filter);
		String artistsSelection = "GLOB('*" + filterRegex + "*',LOWER(" + "artist))";
		String artistsFilter = SqlRequestBuilderUtils.getArtistIdsFilter(parent);
		return artistsSelection + artistsFilter;
	}

	@Override
	protected String getEntryName(int listSize) {
		// Zero and counts above one use the plural.
		return (listSize == 1) ? parent.getString(R.string.garleza_music_list_artists_entry_name_singular) : parent
				.getString(R.string.garleza_music_list_artists_entry_name_plural);
	}
}
