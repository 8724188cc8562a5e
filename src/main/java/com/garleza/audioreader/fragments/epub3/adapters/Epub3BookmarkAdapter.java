/*
 * Supplies bookmark row titles for an EPUB3 book by joining each bookmark's own description with
 * the title of the section at its spine index. getTitle builds a compact on-screen form when
 * display is true and a spoken form with localized words otherwise. Audio bookmarks (audio mode 1)
 * reuse their stored time title, while the others are formatted from the page number and a
 * one-based offset.
 */
package com.garleza.audioreader.fragments.epub3.adapters;

import android.content.Context;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.BookmarkAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.epub3reader.model.epub3.Epub3Book;

public class Epub3BookmarkAdapter extends BookmarkAdapter {
    private Epub3Book book;

    public Epub3BookmarkAdapter(Context context, int layout, Epub3Book currentBook, BookInfo infos) {
        super(context, layout, infos);
        book = currentBook;
    }

    @Override
    public String getTitle(int position, boolean display) {
        // add title of html page sections
        String toc_string = "";
        String bookMarkTitleInfos;
        // Positions at or beyond getRealCount return the empty string.
        if (position < getRealCount()) {
            // A list whose first bookmark has id -1 is treated as empty and yields the no-bookmark
            // message.
            if (getRealCount() != 0 && bookmarks.get(0).getId() != -1) {
                BookmarkV2 mark = bookmarks.get(position);
                toc_string = book.getSectionTitleBySpineIndex(mark.getIndexSpine());
                bookMarkTitleInfos = mark.getTitle();
                if (display) {
                    if (mark.getAudio_mode() == 1) {
                        if (bookMarkTitleInfos != null && bookMarkTitleInfos.length() > 0) {
                            // The $hours, $minutes and $seconds placeholders become h, m and s. A
                            // null or empty stored title leaves toc_string as the section title
                            // alone.
                            bookMarkTitleInfos = bookMarkTitleInfos.replace("$hours", "h").replace("$minutes", "m").replace("$seconds", "s");
                            toc_string = bookMarkTitleInfos + (toc_string != null ? ", " + toc_string : "");
                        }
                    } else {
                        // The offset is stored zero-based and shown one-based, so offset 0 appears
                        // as 1.
                        bookMarkTitleInfos = mContext.getString(R.string.garleza_audioreader_string_bookmark_displayed, mark.getNumPage(), mark.getOffset() + 1);
                        toc_string = bookMarkTitleInfos + (toc_string != null ? ", " + toc_string : " ");

                    }
                } else {
                    if (mark.getAudio_mode() == 1) {
                        if (bookMarkTitleInfos != null && bookMarkTitleInfos.length() > 0) {
                            // The spoken form replaces '/' and each time placeholder with
                            // localized words, so speech reads them out instead of symbols.
                            bookMarkTitleInfos = bookMarkTitleInfos.replace("/", " " + mContext.getString(R.string.garleza_audioreader_speech_of) + " ")
                                    .replace("$hours", " " + mContext.getString(R.string.garleza_audioreader_where_rest_hrs) + " ")
                                    .replace("$minutes", " " + mContext.getString(R.string.garleza_audioreader_where_rest_min) + " ")
                                    .replace("$seconds", " " + mContext.getString(R.string.garleza_audioreader_where_rest_sec));

                            toc_string = bookMarkTitleInfos + (toc_string != null ? ", " + toc_string : "");
                        }
                    } else {
                        bookMarkTitleInfos = mContext.getString(R.string.garleza_audioreader_string_bookmark_read, mark.getNumPage(), mark.getOffset() + 1);
                        // In the spoken page form the section title follows after a space rather
                        // than a comma.
                        toc_string = bookMarkTitleInfos + (toc_string != null ? " " + toc_string : " ");
                    }
                }
            } else {
                toc_string = mContext.getString(R.string.garleza_audioreader_has_no_mark);
            }
        }
        return toc_string;
    }
}
