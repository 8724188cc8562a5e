/*
 * Lists music tracks from the media store, optionally limited by artist and album IDs, and opens
 * the player. The selection requires IS_MUSIC=1, a GLOB on the lower-cased title and an ID clause,
 * and rows sort by track number first when exactly one album is given. In next(), choosing the
 * song that is already playing just reopens the player. Otherwise next() collects every listed
 * track ID in order and hands the player that array with the chosen index, showing a yes/no screen
 * first the one time the preference key is missing on a Garleza ROM. A change of current track
 * redraws the rows.
 */
package com.garleza.music.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.music.R;
import com.garleza.music.adapters.MusicAdapter;
import com.garleza.music.helper.MusicHelper;
import com.garleza.music.utils.SqlRequestBuilderUtils;
import com.garleza.utilities.UtilityBox;

/**
 * Displays a list of tracks. When the user selects one of the items, the music player is opened to play it
 * 
 */
public class FragmentListTracks extends AbstractFragmentListMusic {

	// artist and album filters, null for all
	private long[] artistIDs = null;
	/**
	 * Null means no album restriction. A single ID also sets the title and the sort order.
	 */
	private long[] albumIDs = null;

	public FragmentListTracks() {
	}

	public FragmentListTracks(MusicAdapter adapter, int title, long[] artistIDs, long[] albumIDs) {
		super(adapter, title);
		this.artistIDs = artistIDs;
		this.albumIDs = albumIDs;
	}

	public static FragmentListTracks getInstance(Context context) {
		return getInstance(context, null, null);
	}

	public static FragmentListTracks getInstance(Context context, long[] artistIDs, long[] albumIDs) {
		MusicAdapter adapter = new MusicAdapter(context, R.layout.garleza_music_content_list_item, MusicHelper.FILTER_TYPE.TRACK);
		return new FragmentListTracks(adapter, R.array.garleza_music_list_track_title, artistIDs, albumIDs);
	}

	/*
	 * display complete path
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Adds the album name to the title only for exactly one album, and only when there is a
		// title resource.
		if (title != -1 && albumIDs != null && albumIDs.length == 1) {
			Cursor albumNameRetriever = parent.getContentResolver().query(
					android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Albums._ID + " = '" + albumIDs[0] + "'", null,
					null);
			albumNameRetriever.moveToFirst();
			String albumName = albumNameRetriever.getString(albumNameRetriever.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			albumNameRetriever.close();

			// Both title entries get the album name, the first after " - " and the second after a
			// space.
			setTitle(parent.getResources().getStringArray(title)[0] + " - " + albumName, parent.getResources().getStringArray(title)[1] + " "
					+ albumName, false);
		}
		return view;
	}

	// plays the selected track
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Taps in blind mode or outside the real rows are ignored, and the position is stored for
		// the YES key.
		if (!parent.isBlindMode && position >= 0 && position < getRealCount()) {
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

	public void next(final int cursorPos) {
		if (cursorPos < getRealCount()) {
			// Takes the row's first ID as the track ID. If it matches the activity's current song,
			// the player opens without a new queue.
			if (((MusicAdapter) mAdapter).getIDs(cursorPos)[0] == getParent().currentSongID()) {
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMusicPlayer(), true);
			} else {
				// Builds the queue from every row currently listed, filtered or not, in display
				// order, so cursorPos indexes into it. For example, with 5 listed tracks, tapping
				// row 2 passes 2 and five IDs.
				final long[] trackIDs = new long[getRealCount()];
				for (int i = 0; i < trackIDs.length; i++) {
					trackIDs[i] = ((MusicAdapter) mAdapter).getIDs(i)[0];
				}
				SharedPreferences preferences = parent.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
				// The key is written before the prompt is shown, so any later call skips the
				// prompt and goes straight to the player.
				if (UtilityBox.isGarlezaRom(parent) && !preferences.contains("firstLaunch")) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("firstLaunch", false);
					// commit() writes the preference synchronously, before the prompt appears.
					editor.commit();
					String[] message = parent.getResources().getStringArray(R.array.garleza_music_music_player_fistlaunch_message);
					// Defers the player launch into the Runnable handed to the yes/no screen,
					// which is why cursorPos and trackIDs are final and can be captured.
					launchContextualMenuScreen(new FragmentScreenListYesNo(message[0], message[1], new Runnable() {
						@Override
						public void run() {
							FragmentListTracks.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMusicPlayer(cursorPos, trackIDs), true);
						}
					}));
				} else {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMusicPlayer(cursorPos, trackIDs), true);
				}
			}
		}
	}

	@Override
	public MusicHelper.FILTER_TYPE getFilterType() {
		return MusicHelper.FILTER_TYPE.TRACK;
	}

	@Override
	public String buildSelection(int id, Bundle args, String filter) {
		// Single quotes are removed so the filter stays inside the quoted GLOB pattern.
		String filterRegex = filterToRegex(filter.contains("'") ? filter.replace("'", "") : filter);
		String tracksSelection = "GLOB('*" + filterRegex + "*',LOWER(" + MediaStore.Audio.AudioColumns.TITLE + "))";
		String tracksFilter = SqlRequestBuilderUtils.getTrackIdsFilter(parent, artistIDs, albumIDs);
		// IS_MUSIC=1 leaves out audio entries that the media store does not flag as music.
		return MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + tracksSelection + tracksFilter;
	}

	@Override
	protected String getEntryName(int listSize) {
		return (listSize == 1) ? parent.getString(R.string.garleza_music_list_tracks_entry_name_singular) : parent
				.getString(R.string.garleza_music_list_tracks_entry_name_plural);
	}

	/**
	 * Orders by track number only when there is exactly one album. For example, albumIDs {7} gives
	 * "track ASC, " followed by the default order, while null, an empty array or two IDs give the
	 * default order alone.
	 */
	@Override
	public String buildSortOrder(int id, Bundle args) {
		if (albumIDs == null || albumIDs.length == 0 || albumIDs.length > 1) {
			return super.buildSortOrder(id, args);
		}
		return MediaStore.Audio.AudioColumns.TRACK + " ASC, " + super.buildSortOrder(id, args);
	}

	@Override
	public void currentTrackChanged(long id, String title, String artist, String album,
			long duration) {
		super.currentTrackChanged(id, title, artist, album, duration);
		// Redraws the rows after the superclass has passed the new song ID to the adapter.
		mAdapter.notifyDataSetChanged();
	}
}
