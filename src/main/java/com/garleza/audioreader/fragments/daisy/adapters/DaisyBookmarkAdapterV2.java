/*
 * Builds the text shown or spoken for each bookmark of a DAISY book, adding the title of the
 * section it points to. getTitle resets a shared counter and calls searchTitle, which walks the
 * book's navigation tree in pre-order to find that title.
 */
package com.garleza.audioreader.fragments.daisy.adapters;

import android.content.Context;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.BookmarkAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;

import java.util.List;

import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.Navigable;
import org.androiddaisyreader.model.Section;

public class DaisyBookmarkAdapterV2 extends BookmarkAdapter {
	
	private Daisy202Book book = null;

	public DaisyBookmarkAdapterV2(Context context, int textViewResourceId, Daisy202Book book, BookInfo infos) {
		super(context, textViewResourceId, infos);
		this.book = book;
	}
	
	/**
	 * Pre-order position of the next navigable searchTitle visits; it is shared across the
	 * recursion, so it must be reset to 0 before each search.
	 */
	private int counter = 0;
	
	/**
	 * 
	 * Search the title of the section associated with index <indexSpine>
	 * 
	 * @param navigables
	 * @param indexSpine
	 * @return section title
	 */
	private String searchTitle(List<? extends Navigable> navigables, int indexSpine) {
		
		if (navigables != null && indexSpine >= 0) {
			for (int i = 0; i < navigables.size(); i++) {
				Navigable nav = navigables.get(i);
				// Every navigable takes one number, whether it is a section or not: for top-level
				// [A with child B, C], A is 0, B is 1 and C is 2. The method returns null when the
				// index is never reached.
				if (nav instanceof Section && indexSpine == counter) {
					return ((Section) nav).getTitle();
				}
				counter++;
				String temp = searchTitle(nav.getChildren(), indexSpine);
				if(temp != null)
					return temp;
			}
		}
		
		return null;
	}

	
	@Override
	public String getTitle(int position, boolean display) {
		String res = null;
		if (position < getRealCount()) {
			// With no bookmarks, or a first bookmark whose id is -1, the "no bookmark" text is
			// returned; a position at or past the real count returns null.
			if (getRealCount() != 0 && bookmarks.get(0).getId() != -1L) {
				counter = 0;
				BookmarkV2 bookmark =  bookmarks.get(position);
				String title = searchTitle(book.getChildren(), bookmark.getIndexSpine());
				
				if (display) {
					// For the screen, the placeholders become short unit letters.
					String marksDisplay =  getBookmark(position).getTitle().
							replace("$hours", "h").
							replace("$minutes", "m").
							replace("$seconds", "s");
					// Audio mode 1 uses the stored title text; other modes are described by page
					// number and offset, shown from 1, so offset 0 reads as 1.
					if(bookmark.getAudio_mode() == 1) {
						return marksDisplay
								+ (title != null ? ", " + title : "");
					}
					else
						return mContext.getString(R.string.garleza_audioreader_string_bookmark_displayed, bookmark.getNumPage(), bookmark.getOffset()+1)
						+ (title != null ? ", " + title : " ");
				}
				else {
					// For speech, "/" becomes the localized word for "of" and the placeholders
					// become spoken unit words.
					String marksRead = getBookmark(position).getTitle().
					replace("/", " "+mContext.getString(R.string.garleza_audioreader_speech_of)+" ").
					replace("$hours", " "+mContext.getString(R.string.garleza_audioreader_where_rest_hrs)+" ").
					replace("$minutes", " "+mContext.getString(R.string.garleza_audioreader_where_rest_min)+" ").
					replace("$seconds", " "+mContext.getString(R.string.garleza_audioreader_where_rest_sec));
					if(bookmark.getAudio_mode() == 1) {
						return marksRead + (title != null ? ", " + title : "");
					}
					else
						return mContext.getString(R.string.garleza_audioreader_string_bookmark_read, bookmark.getNumPage(), bookmark.getOffset()+1)
								+ (title != null ? " " + title : " ");
				}
			} else
				res = mContext
						.getString(R.string.garleza_audioreader_has_no_mark);
		}
		return res;
	}
}
