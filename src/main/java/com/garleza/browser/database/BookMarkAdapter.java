package com.garleza.browser.database;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.adapters.ListFilerableAdapter;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * The BookMarkAdapter class provides the views displaying the {@link BookMark} read from the {@link BookMarkDatabase}.
 * <p>The {@link BookMark#BOOK_MARK_CURRENT} element is displayed as an add entry.
 *
 */
public class BookMarkAdapter extends ListFilerableAdapter<BookMark> {

    /**
     * Create the adapter for the given context
     * @param context the control that use this adapter to (generally a ListViewGarleza)
     */
    BookMarkAdapter(Context context) {
        super(context);
        setAutoSort(true);
    }

    /**
     * creates the view representing this {@link BookMark}
     * @param bookMark The {@link BookMark} to be represented
     * @param convertView The view to be recycled to reduce rebuilding view
     * @param parent  The parent container of the view
     * @return The view that is a representation of this {@link BookMark}
     */
    @Override
    protected View getView(BookMark bookMark, View convertView, ViewGroup parent) {
        TextViewMultiContent textView;
        if(convertView==null) {
            textView=new TextViewMultiContent(mContext);
        }
        else {
            // convertView is always cast to TextViewMultiContent, so the list using this adapter
            // must only hand back views this method created.
            textView=(TextViewMultiContent)convertView;
        }
        int backgroundColor= GarlezaThemeUtils.getBackgroundColor(mContext);
        // Identity check: only the shared BOOK_MARK_CURRENT instance is drawn as the add entry,
        // with its title put into the add label and the hint colour as background.
        if(bookMark==BookMark.BOOK_MARK_CURRENT) {
            String text=mContext.getString(R.string.garlezaBookmarkMenuAdd, bookMark.getTitle());
            textView.setText(text);
            textView.setContentDescription(text);
            backgroundColor=GarlezaThemeUtils.getHintColor(mContext);
        }
        else {
            if(bookMark!=null) {
                textView.setText(bookMark.getDisplayText());
                textView.setContentDescription(bookMark.getReadText());
            }
            else {
                // A null element still yields a blank row rather than an exception.
                textView.setText("");
                textView.setContentDescription("");
            }
        }
        // Every style property is set on each call because a recycled view may still carry the add
        // entry's background.
        textView.setTextSize(TextSizeWrapper.getTextSize(0));
        textView.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setBackgroundColor(backgroundColor);
        textView.invalidate();
        return textView;
    }

    /**
     * refresh the view associated to this adapter (called when it is changed in the database for example)
     */
    public void refresh() {
        fireDataSetChanged();
    }

    /**
     * refresh the view associated to this adapter (called when it is changed in the database for example)
     */
    @Override
    public void notifyDataSetChanged() {
        // Both refresh paths go through fireDataSetChanged, so callers of either one get the same
        // update.
        fireDataSetChanged();
    }

}
