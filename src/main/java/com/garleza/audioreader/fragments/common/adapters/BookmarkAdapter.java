/*
 * Holds a book's bookmarks of the ADD type for a list screen. They are loaded from the bookmark
 * table when the adapter is built, and subclasses decide how each one is titled. getView uses the
 * numbered title and getItem the plain one. A recycled row is reused unless the global text size
 * has changed since it was built. After loading the list is never empty, because a blank bookmark
 * stands in when no rows match.
 */
package com.garleza.audioreader.fragments.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public abstract class BookmarkAdapter extends ListAbstractAdapter {
    protected ArrayList<BookmarkV2> bookmarks = new ArrayList<BookmarkV2>();
    /**
     * Taken from the BookInfo in the constructor and used as the id_book filter in initList.
     */
    protected long book_id;

    /**
     * infos must be non-null. The list is loaded here, during construction.
     */
    public BookmarkAdapter(Context context, int layout, BookInfo infos) {
        super(context, layout);
        book_id = infos.getId();
        initList();
    }

    /**
     * Positions at or past the end return null. A negative position makes ArrayList.get throw.
     */
    public BookmarkV2 getBookmark(int position) {
        if (position < getRealCount()) {
            return bookmarks.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        if (position < getRealCount()) {
            return this.getTitle(position, false);
        }
        return "";
    }

    public abstract String getTitle(int position, boolean showNumber);

    /**
     * Caches a row's text view and the text size it was built with, so later calls can tell
     * whether the size has changed.
     */
    static class ViewHolder {
        TextViewList content;
        float textSize = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();

            // If the global text size has changed since this row was built, the recycled view is
            // dropped and a new one is inflated, so the new size takes effect.
            if(holder.textSize != TextSizeWrapper.getTextSize(0)){
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }

        // Any position at or past the end of the bookmarks gets blank text and has its item states
        // removed.
        if (position < getRealCount()) {
            String display = this.getTitle(position,true);
            holder.content.setText(display);
            setStatesOnItem(holder.content);
        }
        else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }
        return convertView;
    }

    @Override
    public int getRealCount() {
        // Any Throwable here is swallowed, and 0 is returned instead.
        try {
            return bookmarks.size();
        } catch (Throwable e) {
        }
        return 0;
    }

    public void initList() {
        Log.d("BookmarkAdapter","initList");
        // Clearing first means a second call reloads the list instead of appending a second copy.
        bookmarks.clear();

        DatabaseHelperV2 dbv2 = new DatabaseHelperV2(mContext);
        SQLiteDatabase dbHelper = dbv2.getReadableDatabase();

        // The selection string is built by concatenation: id_book equals book_id and type equals
        // the ADD value. There is no ORDER BY, so rows come in whatever order SQLite returns them.
        Cursor cursor = dbHelper.query("bookmark", null, "id_book="+book_id+ " AND type=" + TextBook.BOOKMARK_TYPE.ADD.value, null, null, null, null);

        if (cursor != null) {
            while(cursor.moveToNext()) {
                BookmarkV2 bookmark = new BookmarkV2(cursor);

                bookmarks.add(bookmark);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        dbv2.close();

        // With no matching rows, the list holds one blank BookmarkV2. getRealCount is then 1, and
        // getBookmark(0) returns that placeholder instead of null.
        if(bookmarks.size() == 0) {
            bookmarks.add(new BookmarkV2());
        }
    }
}
