/*
 * Turns each text bookmark into the line shown or spoken in the bookmark list, using the bookmarks
 * and context held by BookmarkAdapter.
 */
package com.garleza.audioreader.fragments.txt.adapters;

import android.content.Context;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.BookmarkAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;

public class TxtListBookmarkAdapterV2 extends BookmarkAdapter {

    public TxtListBookmarkAdapterV2(Context context, int idListToDisplay, BookInfo infos) {
        super(context, idListToDisplay, infos);
    }

    @Override
    public String getTitle(int iEntry, boolean hasToDisplay) {
        String mTitle = "";

        // Entries out of range give an empty string. When the first bookmark has id -1 there are
        // no real bookmarks, and every entry in range reads as the has-no-mark text.
        if (iEntry < getRealCount()) {
            if(getRealCount() == 0 || bookmarks.get(0).getId() == -1) mTitle = mContext.getString(R.string.garleza_audioreader_has_no_mark);
            else {
                BookmarkV2 mark = bookmarks.get(iEntry);

                // hasToDisplay picks the on-screen format or the spoken one. Both get the page and
                // a 1-based offset, so offset 0 on page 3 is given as page 3, position 1, followed
                // by the title.
                mTitle = (hasToDisplay)?
                        mContext.getString(R.string.garleza_audioreader_string_bookmark_displayed, mark.getNumPage(), mark.getOffset() + 1) + " " + mark.getTitle() :
                        mContext.getString(R.string.garleza_audioreader_string_bookmark_read, mark.getNumPage(), mark.getOffset() + 1) + " " + mark.getTitle();
            }
        }
        return mTitle;
    }
}
