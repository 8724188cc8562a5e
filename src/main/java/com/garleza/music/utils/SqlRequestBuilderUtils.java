package com.garleza.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.garleza.utilities.StorageLocation.ExternalStorage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Sql request Utils Class
 */
public class SqlRequestBuilderUtils {

	/**
	 * Garleza Book directories route
	 */
	private static final String[] GARLEZA_BOOK_DIRECTORIES = {"/ClariaBook", "/clariabook", "/clariabooks", "/ClariaBooks", "/GarlezaBook", "/telorionbook", "/GarlezaBooks", "/telorionbooks", "/ClariaMemo"};

	/**
	 * Generated NOT GarlezaBook Tracks Audio Path selection String
	 */
	protected static String notGarlezaBookTracksSelectionString = null;

	/**
	 * Generate Sql Query part for Artist Id filter
	 * @param context
	 * @return
	 */
	public static String getArtistIdsFilter(Context context)
	{
		// The filter is built on the Media table's ARTIST_ID and renamed to the Artists table's
		// _ID. replace() rewrites every occurrence of that column name.
		return getIdsFilter(context, MediaStore.Audio.Media.ARTIST_ID, null).replace(MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Artists._ID);
	}

	/**
	 * Generate Sql Query part for Album Id filter with Artist filter
	 * @param context
	 * @param selectedArtistIds
	 * @return
	 */
	public static String getAlbumIdsFilter(Context context, long[] selectedArtistIds)
	{
		// With no artist selection, albumIds stays null and getIdsFilter falls back to all allowed
		// album ids.
		HashSet<String> albumIds = null;
		if (selectedArtistIds != null) {
			String artistsSelectionString = getIdsAsString(MediaStore.Audio.Media.ARTIST_ID, selectedArtistIds);
			albumIds = getIdsAsSet(context, MediaStore.Audio.Media.ALBUM_ID, artistsSelectionString);
		}
		return getIdsFilter(context, MediaStore.Audio.Media.ALBUM_ID, albumIds).replace(MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Albums._ID);
	}

	/**
	 * Generate Sql Query part for Track Id filter with Artist or Album filter
	 * @param context
	 * @param selectedArtistIds
	 * @param selectedAlbumIds
	 * @return
	 */
	public static String getTrackIdsFilter(Context context, long[] selectedArtistIds, long[] selectedAlbumIds)
	{
		// The result always starts with " AND " plus the exclusion clause, so it is meant to be
		// appended to an existing condition.
		String selectionString = " AND "+ SqlRequestBuilderUtils.getNotGarlezaBookTracksSelectionString();

		if (selectedArtistIds != null)
		{
			String artistSelectionString = SqlRequestBuilderUtils.getIdsAsString(MediaStore.Audio.Media.ARTIST_ID, selectedArtistIds);
			if (!artistSelectionString.isEmpty()) {
				if (!selectionString.isEmpty()) selectionString += " AND ";
				selectionString += artistSelectionString;
			}
		}

		if (selectedAlbumIds != null)
		{
			String albumSelectionString = SqlRequestBuilderUtils.getIdsAsString(MediaStore.Audio.Media.ALBUM_ID, selectedAlbumIds);
			if (!albumSelectionString.isEmpty()) {
				if (!selectionString.isEmpty()) selectionString += " AND ";
				selectionString += albumSelectionString;
			}
		}

		return selectionString;
	}

	/**
	 * Generate The selection String for all Tracks that are not a GarlezaBook track
	 * @return
	 */
	protected static String getNotGarlezaBookTracksSelectionString()
	{
		// Built once and cached in a static field, so storage locations found later are not picked
		// up while the class stays loaded.
		if (notGarlezaBookTracksSelectionString == null) {
			HashSet<String> garlezaBookDirectories = new HashSet<String>();
			notGarlezaBookTracksSelectionString = "";
			for (String directory : GARLEZA_BOOK_DIRECTORIES) {
				// Each directory is added both as written and in canonical form, so a path reached
				// through a link still matches. If canonicalization fails, only the raw path is
				// kept. The set removes duplicates.
				String garlezaBookDirectory = Environment.getExternalStorageDirectory() + directory;
				if (garlezaBookDirectory.length() > 0) {
					garlezaBookDirectories.add(garlezaBookDirectory);
					File file = new File(garlezaBookDirectory);
					try {
						String canonicalPath = file.getCanonicalPath();
						garlezaBookDirectories.add(canonicalPath);
					} catch (IOException e) {
					}
				}
				if (ExternalStorage.getAllStorageLocations().get("externalSdCard") != null)
				{
					String externalGarlezaBookDirectory = ExternalStorage.getAllStorageLocations().get("externalSdCard") + directory;
					if (externalGarlezaBookDirectory.length() > 0) {
						garlezaBookDirectories.add(externalGarlezaBookDirectory);
						File file = new File(externalGarlezaBookDirectory);
						try {
							String canonicalPath = file.getCanonicalPath();
							garlezaBookDirectories.add(canonicalPath);
						} catch (IOException e) {
						}
					}
				}
			}
			if (!garlezaBookDirectories.isEmpty())
			{
				for (String garlezaBookDirectory : garlezaBookDirectories) {
					// GLOB is case-sensitive in SQLite, which is why several spellings of each
					// directory are listed.
					notGarlezaBookTracksSelectionString += "NOT GLOB('" + garlezaBookDirectory + "*'," + MediaStore.Audio.Media.DATA + ") AND ";
				}
				// Drops the trailing " AND " (5 characters). Two directories give "NOT
				// GLOB('a*',_data) AND NOT GLOB('b*',_data)".
				notGarlezaBookTracksSelectionString = notGarlezaBookTracksSelectionString.substring(0, notGarlezaBookTracksSelectionString.length()-5);
			}
		}

		return notGarlezaBookTracksSelectionString;
	}

	/**
	 * Generate The selection String for all Tracks that are a GarlezaBook track
	 * @return
	 */
	protected static String getGarlezaBookTracksSelectionString()
	{
		// Inverts the clause by text: removing "NOT " and turning "AND " into "OR " matches any
		// listed directory. This holds only while those words appear solely as keywords.
		return getNotGarlezaBookTracksSelectionString().replace("NOT ", "").replace("AND ", "OR ");
	}

	/**
	 * Get all Ids from a selection
	 * @param context
	 * @param idColumnName
	 * @param selection
	 * @return
	 */
	protected static HashSet<String> getIdsAsSet(Context context, String idColumnName, String selection) {
		String[] projection = new String[] {
				idColumnName
		};
		// Queries the Media table, so only ids referenced by at least one matching track are
		// returned.
		Cursor artistsIdsCursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
		HashSet<String> artistIds = new HashSet<String>();
		// A null or empty cursor yields an empty set.
		if (artistsIdsCursor != null && artistsIdsCursor.getCount() > 0 && artistsIdsCursor.moveToFirst())
		{
			String artistID;
			int n = artistsIdsCursor.getCount();
			for (int i = 0; i < n; i++) {
				artistsIdsCursor.moveToPosition(i);
				artistID = artistsIdsCursor.getString(artistsIdsCursor.getColumnIndex(idColumnName));
				if (!artistIds.contains(artistID)) artistIds.add(artistID);
			}
			artistsIdsCursor.close();
		}
		else if (artistsIdsCursor != null) artistsIdsCursor.close();
		return artistIds;
	}

	/**
	 * Generate Sql Query as String from Ids
	 * @param columnName
	 * @param ids
	 * @return
	 */
	protected static String getIdsAsString(String columnName, long[] ids)
	{
		String artistSelection = "";
		// Builds a clause for 1 or more ids and returns "" otherwise. For example, {3, 7} gives
		// "artist_id IN(3,7)".
		if (ids != null && ids.length != 0)
		{
			artistSelection = columnName + " IN(";
			for (long artistID : ids) {
				artistSelection += artistID+",";
			}
			artistSelection = artistSelection.substring(0,artistSelection.length()-1)+")";
		}
		return artistSelection;
	}

	/**
	 * Generate Sql Query as String from Ids
	 * @param columnName
	 * @param artistIds
	 * @return
	 */
	protected static String getSetAsString(String columnName, HashSet<String> artistIds)
	{
		String artistSelection = "";
		// Builds a clause for any non-empty set and returns "" otherwise. HashSet order is undefined,
		// so the id order in the clause can vary.
		if (artistIds != null && !artistIds.isEmpty())
		{
			artistSelection = columnName + " IN(";
			for (String artistID : artistIds) {
				artistSelection += artistID+",";
			}
			artistSelection = artistSelection.substring(0,artistSelection.length()-1)+")";
		}
		return artistSelection;
	}

	/**
	 * Get all allowed Ids column
	 * @param context
	 * @param columnName
	 * @return
	 */
	protected static HashSet<String> getAllowedIds(Context context, String columnName)
	{
		return getIdsAsSet(context, columnName, getNotGarlezaBookTracksSelectionString());
	}

	/**
	 * Get all excluded Ids column
	 * @param context
	 * @param columnName
	 * @return
	 */
	protected static HashSet<String> getExcludedIds(Context context, String columnName)
	{
		return getIdsAsSet(context, columnName, getGarlezaBookTracksSelectionString());
	}

	/**
	 * Generated Complex Sql Request for IDs columns
	 * @param context
	 * @param columnName
	 * @param subSelectionIds
	 * @return if removed ids => return NOT IDS to allow all other Ids
	 */
	protected static String getIdsFilter(Context context, String columnName, HashSet<String> subSelectionIds)
	{
		boolean removedIds = false;
		String filter = "";

		// Each call runs two full Media queries.
		HashSet<String> allowedIds = getAllowedIds(context, columnName);
		HashSet<String> excludedIds = getExcludedIds(context, columnName);

		// True when no id has tracks both inside and outside the excluded directories.
		boolean hasNoCommonIds = Collections.disjoint(allowedIds, excludedIds);

		HashSet<String> usedIds;
		if (subSelectionIds != null && !subSelectionIds.isEmpty()) {
			usedIds = new HashSet<String>(subSelectionIds);
			if (hasNoCommonIds) {
				usedIds.removeAll(excludedIds);
			}
			else
			{   // Some ids are shared by both sets: keep only the allowed ones
				Iterator<String> usedIdsIterator = usedIds.iterator();
				while (usedIdsIterator.hasNext()) {
					String usedId = usedIdsIterator.next();
					if (!allowedIds.contains(usedId)) usedIdsIterator.remove();
				}
			}
		} else {
			// With no sub-selection, the smaller set is listed. Excluded ids are used, negated,
			// only when the sets are disjoint. Otherwise NOT IN would also drop ids that have
			// allowed tracks. For 100 allowed and 3 excluded, the result is " AND NOT _id IN(...)"
			// with 3 ids.
			usedIds = allowedIds;
			if (hasNoCommonIds && excludedIds.size() < allowedIds.size())
			{
				usedIds = excludedIds;
				removedIds = true;
			}
		}

		filter = getSetAsString(columnName, usedIds);
		// An empty set of ids to remove adds no condition. An empty set of ids to keep matches nothing.
		if (!filter.isEmpty()) filter = " AND " + ((removedIds) ? "NOT " : "") + filter;
		else if (!removedIds && usedIds.isEmpty()) filter = " AND 0";

		return filter;
	}
}
