/*
 * Backs a list for choosing a locale. It stays empty until setContent supplies the locales and the
 * current one. Each locale has two texts: getDisplay for the row and getItem for the item value.
 * When LocaleUtils.equalsIgnoreVariant matches the current locale, entry 0 of languages_selected
 * is put in front of the display text and entry 1 is added after the item text. getCount reports
 * 30 more positions than there are locales, and those extra rows are drawn blank without item
 * states.
 */
package com.garleza.audioreader.fragments.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.LocaleUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleAdapter extends ListAbstractAdapter {
    /**
     * Null until setContent is called, and each accessor checks for that before indexing.
     */
    private ArrayList<Locale> localesList = null;
    private Locale currentLocale = null;

    static class ViewHolder {
		TextViewList content;
        float textSize = 0;
	}

    public LocaleAdapter(Context context, int layout) {
        super(context, layout);
    }

    /**
     * Keeps the given list object itself and tells the list to redraw.
     */
    public void setContent(ArrayList<Locale> localesList, Locale currentLocale){
        this.localesList = localesList;
        this.currentLocale = currentLocale;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null when there is no list yet or the position is past the end.
     */
    public Locale getLocale(int position) {
        if (localesList != null) {
            if (position < getRealCount()) {
                return localesList.get(position);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        if (localesList != null) {
            // For example, 4 locales give a count of 34, and positions 4 to 33 are drawn blank.
            return getRealCount() + 30;
        }else {
            return 0;
        }
    }

    public String getDisplay(int position) {
        if (localesList != null) {
            if (position < getRealCount()) {
                Locale locale = this.getLocale(position);

                String s = LocaleUtils.localeToDisplay(locale);

                // The display text puts the selected marker in front. getItem uses entry 1 of the
                // same array and adds it after.
                if (LocaleUtils.equalsIgnoreVariant(currentLocale,locale)) {
                    s = mContext.getResources().getStringArray(R.array.garleza_audioreader_languages_selected)[0] + " " + s;
                }

                return s;
            }
        }
        return "";
    }

    @Override
    public Object getItem(int position) {
        if (localesList != null) {
            if (position < getRealCount()) {
                Locale locale = this.getLocale(position);

                String s = LocaleUtils.localeToRead(locale);

                if (LocaleUtils.equalsIgnoreVariant(currentLocale,locale)) {
                    s = s + " " + mContext.getResources().getStringArray(R.array.garleza_audioreader_languages_selected)[1];
                }

                return s;
            }
        }
        return "";
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViewTint;
        ViewHolder holder;

        // A new row is inflated on every call and convertView is ignored, so the current text size
        // is always applied. The holder's textSize is never set here.
        convertViewTint = mInflater.inflate(mItemLayout, null);
        holder = new ViewHolder();
        holder.content = (TextViewList) convertViewTint.findViewById(R.id.listScreenItem);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        convertViewTint.setTag(holder);

        holder.content.setText(this.getDisplay(position));

        if (position < getRealCount()) {
            setStatesOnItem(holder.content);
        } else {
            removeStatesOnItem(holder.content);
        }

        return convertViewTint;
    }

    @Override
    public int getRealCount() {
        return (localesList != null ? localesList.size() : 0);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Based on the real count, so a list of only padding positions counts as empty even though
        // getCount is 30.
        return (getRealCount() == 0);
    }
}
