/*
 * Turns each value of a MenuListInput into a bold TextView styled with the theme colours and the
 * shared text size. getItem and getText both return the value at a position, or null outside
 * 0..numberOfValues()-1, and getRealCount reports the same bound.
 */
package com.garleza.browser.promptGeneric.ui.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.MenuListInput;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class MenuListInputAdapter extends ListAbstractAdapter {
    private final MenuListInput menuListInput;

    public MenuListInputAdapter(Context context, MenuListInput menuListInput) {
        super(context, 0);
        // The input is checked once here, because every other method dereferences it without a
        // check.
        if (menuListInput == null) {
            throw new NullPointerException("menuListInput musn't be null !");
        } else {
            this.menuListInput = menuListInput;
        }


    }

    public Object getItem(int position) {
        return position >= 0 && position < menuListInput.numberOfValues() ? menuListInput.getValue(position) : null;
    }

    @Override
    public int getRealCount() {
        return menuListInput.numberOfValues();
    }

    public String getText(int position) {
        // Returns null rather than throwing for out-of-range positions; the fragment's audio and
        // click code relies on this.
        return position >= 0 && position < menuListInput.numberOfValues() ? menuListInput.getValue(position) : null;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as is, and the cast below assumes it was created here as a
            // TextView.
            convertView = new TextView(mContext);
        }

        TextView textView = (TextView) convertView;

        String Title = getText(position);

        // A null title becomes "" so a recycled view never shows the text of its previous row.
        if (Title == null) {
            textView.setText("");
        } else {
            textView.setText(Title);
        }

        // Font, size and colours are reapplied on every bind, so recycled rows follow the current
        // theme and text size.
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TextSizeWrapper.getTextSize(0));
        textView.setTextColor((GarlezaThemeUtils.getForegroundColor(mContext)));

        textView.setBackgroundColor((GarlezaThemeUtils.getBackgroundColor(mContext)));

        textView.invalidate();

        return convertView;
    }

}
