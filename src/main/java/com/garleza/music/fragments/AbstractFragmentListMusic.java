/*
 * Base class for music-library list screens. Each subclass supplies a filter type, and that type
 * picks the loader ID, the content URI and the default sort column, while the subclass builds the
 * selection. Loaded cursors go to a MusicAdapter. On the first-load callback the list scrolls to
 * the saved index, reads the pending audio text if there is any, unregisters itself and records
 * the row count in originalListSize. As a MusicServiceListener it keeps the playing song's ID in
 * the adapter, updating it on resume and whenever the track changes, and it ignores the other
 * service events.
 */
package com.garleza.music.fragments;

import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.filter.FragmentScreenListDynamicLoaderFilter;
import com.garleza.music.MusicService;
import com.garleza.music.MusicServiceListener;
import com.garleza.music.GarlezaMusicActivity;
import com.garleza.music.adapters.MusicAdapter;
import com.garleza.music.helper.MusicHelper;

public abstract class AbstractFragmentListMusic extends FragmentScreenListDynamicLoaderFilter implements MusicServiceListener, MusicHelper.FirstLoadedCursorsInterface {

	/**
	 * Stays -1 until the first cursors load. After that it holds the row count from before any
	 * filtering, and subclasses compare it with getRealCount() to tell whether a filter has
	 * changed the list.
	 */
	protected int originalListSize = -1;

	public AbstractFragmentListMusic() {
	}

	public AbstractFragmentListMusic(MusicAdapter adapter, int title) {
		super(adapter, title);
		// Registers for the one-time first-load callback. The no-argument constructor does not
		// register, so only instances built with an adapter receive it.
		adapter.setFirstLoadedCursorsListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// defines which loader to init
		getLoaderManager().initLoader(getFilterType().ordinal(), null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(5);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// update screen according to resume
		getAdapter().setCurrentSongID(getParent().currentSongID());
	}

	@Override
	public void onFirstLoadedCursors() {
		// Scrolls so the stored row index sits at the top of the list.
		listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
		// Launches audio only when the pending text is non-blank after trimming.
		if (!getAudioToReadOnScroll().trim().equals("")) {
			launchAudioTask(52, getAudioToReadOnScroll(), false);
		}
		// won't get more callbacks after
		((MusicAdapter) mAdapter).setFirstLoadedCursorsListener(null);
		// Captured on the first load, before the user has typed a filter, so it is the unfiltered
		// row count.
		originalListSize = getRealCount();
	}

	@Override
	public void onLoadFinishedAction(Loader<Cursor> loaderCursor, Cursor cursor) {
		// setting cursor on adapter
		getAdapter().setCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loaderCursor) {
		// Drops the adapter's cursor when the loader is reset.
		getAdapter().setCursor(null);
	}

	@Override
	public int[] getLoaderIDs() {
		// Uses a single loader keyed by the filter type's ordinal, the same ID that onCreate
		// initialises.
		return new int[] { getFilterType().ordinal() };
	}

	@Override
	public Uri buildContentURI(int id, Bundle args, String filter) {
		return MusicHelper.getExternalContentURI(getFilterType());
	}

	@Override
	public String[] buildProjection(int id, Bundle args) {
		// A null projection requests all columns.
		return null;
	}

	@Override
	public String[] buildSelectionArgs(int id, Bundle args, String filter) {
		// No selection arguments are needed because subclasses embed the filter text directly in
		// the selection string.
		return null;
	}

	/**
	 * Sorts ascending by the filter type's display column with localized collation.
	 * FragmentListTracks puts the track number ahead of this when it shows a single album.
	 */
	@Override
	public String buildSortOrder(int id, Bundle args) {
		// default behaviour
		return MusicHelper.getDisplayDataColumn(getFilterType()) + " COLLATE LOCALIZED ASC";
	}

	@Override
	public MusicAdapter getAdapter() {
		return (MusicAdapter) super.getAdapter();
	}

	public abstract MusicHelper.FILTER_TYPE getFilterType();

	/**
	 * Casts the host activity, so the fragment must be hosted by a GarlezaMusicActivity.
	 */
	public GarlezaMusicActivity getParent() {
		return (GarlezaMusicActivity) this.parent;
	}

	// nothing to do here
	@Override
	public void timerChanged(int timeMilis) {
	}

	@Override
	public void currentTrackChanged(long id, String title, String artist, String album, long duration) {
		// Passes the new track ID to the adapter, the same value onResume takes from the activity.
		getAdapter().setCurrentSongID(id);
	}

	@Override
	public void stateChanged(MusicService.State oldState, MusicService.State newState) {
	}

	@Override
	public void repeatModeChanged(MusicService.REPEAT_MODE oldMode, MusicService.REPEAT_MODE newMode) {
	}

	@Override
	public void shuffleModeChanged(MusicService.SHUFFLE_MODE oldMode, MusicService.SHUFFLE_MODE newMode) {
	}

	@Override
	public void notifyError() {
	}
}
