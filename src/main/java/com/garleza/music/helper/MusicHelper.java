package com.garleza.music.helper;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Contains sets of helpers methods.
 */
public class MusicHelper
{
	
	public static interface FirstLoadedCursorsInterface
	{
		public void onFirstLoadedCursors();
	}

	/**
	 * The Enum FILTER_TYPE.
	 */
	public enum FILTER_TYPE
	{
		
		/** The artist. */
		ARTIST, 
 /** The album. */ALBUM, 
 /** The track. */TRACK
	}

	/**
	 * Gets the display data column.
	 *
	 * @param filterType
	 *            the filter type must not be null
	 * @return the display data column
	 */
	public static String getDisplayDataColumn(FILTER_TYPE filterType)
	{
		// Each getter below maps a FILTER_TYPE to a MediaStore constant. A null filterType throws
		// NullPointerException at the switch.
		String result = null;
		switch (filterType) {
			case ARTIST:
				result = MediaStore.Audio.Artists.ARTIST;
				break;
			case ALBUM:
				result = MediaStore.Audio.Albums.ALBUM;
				break;
			case TRACK:
				result = MediaStore.Audio.Media.TITLE;
				break;
		}
		return result;
	}

	/**
	 * Gets the id column.
	 *
	 * @param filterType
	 *            the filter type must not be null
	 * @return the id column
	 */
	public static String getIDColumn(FILTER_TYPE filterType)
	{
		String result = null;
		switch (filterType) {
			case ARTIST:
				result = MediaStore.Audio.Artists._ID;
				break;
			case ALBUM:
				result = MediaStore.Audio.Albums._ID;
				break;
			case TRACK:
				result = MediaStore.Audio.Media._ID;
				break;
		}
		return result;
	}

	/**
	 * Gets the count column.
	 *
	 * @param filterType
	 *            the filter type must not be null
	 * @return the count column
	 */
	public static String getCountColumn(FILTER_TYPE filterType)
	{
		// The column differs in meaning by type: album count for ARTIST, song count for ALBUM, and
		// duration in place of a count for TRACK.
		String result = null;
		switch (filterType) {
			case ARTIST:
				result = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
				break;
			case ALBUM:
				result = MediaStore.Audio.Albums.NUMBER_OF_SONGS_FOR_ARTIST;
				break;
			case TRACK:
				result = MediaStore.Audio.Media.DURATION;
				break;
		}
		return result;
	}

	/**
	 * Gets the external content uri.
	 *
	 * @param filterType
	 *            the filter type must not be null
	 * @return the external content uri
	 */
	public static Uri getExternalContentURI(FILTER_TYPE filterType)
	{
		// Always returns the external-volume URI, so internal-storage audio is never queried
		// through these.
		Uri result = null;
		switch (filterType) {
			case ARTIST:
				result = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
				break;
			case ALBUM:
				result = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
				break;
			case TRACK:
				result = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				break;
		}
		return result;
	}
}
