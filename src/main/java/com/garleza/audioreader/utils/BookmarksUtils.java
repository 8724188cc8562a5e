/*
 * Deletes the bookmark row with the given id, opening and closing a helper on each call, and
 * reports whether any row was removed.
 */
package com.garleza.audioreader.utils;

import android.content.Context;

import com.garleza.audioreader.database.DatabaseHelperV2;

public class BookmarksUtils {
	public static boolean deleteBookmark(Context context, long bookmarkId) {
		DatabaseHelperV2 dbv2 = new DatabaseHelperV2(context);
		int removedRows = dbv2.getWritableDatabase().delete("bookmark",
				"id = " + bookmarkId, null);
		dbv2.close();
		return removedRows >= 1;
	}
}
