/*
 * List adapter that shows book titles and, in blind mode, one extra trailing row offering the
 * user-guide download. getItem, getBook, getTitle and getView all check positions against
 * getRealCount. Rows are drawn through a view holder that is rebuilt whenever the shared text size
 * changes, and setContent replaces the list and refreshes the view.
 */
package com.garleza.audioreader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class ListBooksAdapter extends ListAbstractAdapter {
    /**
     * Starts empty so counts and lookups work before setContent is first called.
     */
    private ArrayList<BookInfo> books = new ArrayList<BookInfo>();
    /**
     * Fixed at construction; when true, one row is added after the books.
     */
    private boolean isBlindMode;
    
    public ListBooksAdapter(Context context, int itemLayout, boolean isBlindMode) {
        super(context, itemLayout);
        this.isBlindMode = isBlindMode;
    }

    public void setContent(ArrayList<BookInfo> books) {
        this.books = books;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null for positions at or past getRealCount, e.g. position 3 in sighted mode with 3
     * books.
     */
    public BookInfo getBook(int position) {
        BookInfo ret = null;
        if (position < this.getRealCount()) {
            ret = books.get(position);
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the real count give an empty string. In blind mode, the position just
        // after the last book gives the download label.
        String title = "";
        if (position < this.getRealCount()) {
            if (position < books.size()) {
                title = getTitle(position, false);
            } else {
                title = mContext.getString(R.string.garleza_audioreader_userguides_text_download_in_list_books);
            }
        }
        return title;
    }

    public String getTitle(int position, boolean update) {
        String title = "";

        if (position < this.getRealCount()) {

            // An entry with id -10 makes the title come from the first book's name rather than
            // from that entry.
            if (this.getRealCount() == 0 || books.get(position).getId() == -10)
                return books.get(0).getName();

            // Folder books get a club-suit character prefix, while other books get their type
            // appended, e.g. name "Dune" with type "PDF" gives "Dune PDF".
            if (books.get(position).getBooktype().equals("MP3FOLDER")) {
                if (update) {
                    title += "\u2663" + books.get(position).getName();
                } else {
                    title += "\u2663" + books.get(position).getName();
                }
            } else {
                title += books.get(position).getName() + " " + books.get(position).getBooktype();
            }

        }
        return title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView
                    .findViewById(R.id.garleza_audioreader_content_list_body);

            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

            // A recycled row built at a different text size is discarded and re-inflated, so a
            // size change reaches rows already shown.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView
                        .findViewById(R.id.garleza_audioreader_content_list_body);

                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);

                convertView.setTag(holder);
            }
        }

        String title = "";
        // In sighted mode the real count equals books.size(), so the download label can only
        // appear as the extra blind-mode row.
        if (position < this.getRealCount()) {
            if (position < books.size()) {
                title = getTitle(position, true);
            } else if (isBlindMode) {
                title = mContext.getString(R.string.garleza_audioreader_userguides_text_download_in_list_books);
            }

            holder.content.setText(title);
            this.setStatesOnItem(holder.content);

        } else {

            // Rows beyond the real count are blanked and lose their item states, so recycled views
            // do not keep an old title or state.
            holder.content.setText("");
            this.removeStatesOnItem(holder.content);
        }

        return convertView;
    }

    static class ViewHolder {
        TextViewList content;
        float textSize = 0f;
    }

    @Override
    public int getRealCount() {
        
        int count = 0;

        try {
            // Blind mode counts the download row, so 5 books give 6. If books is null, the
            // exception is caught and the count is 0.
            if (isBlindMode) {
                count = books.size() + 1;
            } else {
                count = books.size();
            }
        } catch (Throwable e) {
            count = 0;
        }
        
        return count;
    }
}
