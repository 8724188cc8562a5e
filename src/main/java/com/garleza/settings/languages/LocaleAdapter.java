/*
 * A list adapter that shows locales. An optional cancel row at position 0 is backed by
 * Locale.ROOT. The current locale is marked, with its variant ignored. getDisplay gives the text
 * drawn on screen and getItem the text to be read aloud. The list is padded with 30 blank rows
 * that carry no item states.
 */
package com.garleza.settings.languages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleAdapter extends ListAbstractAdapter {
    /**
     * Stays null until setContent. While null, the counts are 0, getLocale returns null and both
     * text methods return an empty string.
     */
    private ArrayList<Locale> localesList=null;
    private Locale currentLocale=null;
    /**
     * When true, position 0 is the synthetic ROOT cancel row and real locales move down by one
     * position.
     */
    private boolean isCancellable=false;

    public LocaleAdapter(Context ctx, int itemLayout, boolean cancellable) {
        super(ctx, itemLayout);

        this.localesList=null;
        this.currentLocale=null;
        this.isCancellable=cancellable;
    }

    /**
     * Keeps the given list and locale as they are, then tells the list view to redraw.
     */
    public  void setContent(ArrayList<Locale> locList, Locale currentLoc) {
        this.localesList=locList;
        this.currentLocale=currentLoc;

        notifyDataSetChanged();
    }

    public Locale getLocale(int position) {
        // For example, with cancellable set and two locales, the real count is 3. Position 0 gives
        // ROOT, 1 gives list[0], 2 gives list[1], and 3 gives null.
        if ((this.localesList != null) && (position < this.getRealCount())) {

            if(this.isCancellable&&(position==0)) {
                return Locale.ROOT;
            }

            return this.isCancellable? this.localesList.get(position-1) : this.localesList.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        if(this.localesList != null) {
            // The count is the real count plus 30 padding rows. For example, five locales without
            // cancel give 35 rows; rows 5 to 34 draw empty text.
            return this.getRealCount()+30;
        }

        return 0;
    }

    public String getDisplay(int position) {

        String output = "";

        if ((this.localesList != null) && (position < this.getRealCount())) {

            Locale locToDisplay = this.getLocale(position);

            output=LocaleUtils.localeToDisplay(locToDisplay);

            // The ROOT row replaces its computed name with the cancel text: index 0 of the array
            // for display, index 1 for speech in getItem.
            if(locToDisplay.equals(Locale.ROOT)) {
                output = this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_languagecancel)[0];
            }

            // Variants are ignored, so a current "en_US_POSIX" marks the "en_US" row. The selected
            // marker comes before the name in display text and after it in spoken text.
            if(LocaleUtils.equalsIgnoreVariant(this.currentLocale,locToDisplay)) {
                // this item is currently active
                output = this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[0] + " " + output;
            }
        }

        return output;
    }

    @Override
    public Object getItem(int position) {
        String output = "";

        if((this.localesList != null) && (position < this.getRealCount())) {

            Locale locToRead = this.getLocale(position);

            output=LocaleUtils.localeToRead(locToRead);

            if(locToRead.equals(Locale.ROOT)) {
                output = this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_languagecancel)[1];
            }

            if(LocaleUtils.equalsIgnoreVariant(this.currentLocale,locToRead)) {
                // this item is currently active
                output = output + " " + this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[1];
            }
        }

        return output;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so each row gets a
        // fresh holder and text size.
        View vi=mInflater.inflate(mItemLayout, null);
        ViewHolder holder = new ViewHolder();

        holder.content = (TextViewList)vi.findViewById(R.id.listScreenItem);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        vi.setTag(holder);
        holder.content.setText(this.getDisplay(position));

        // Only real rows get item states; padding rows have them removed.
        if(position < this.getRealCount()) {
            setStatesOnItem(holder.content);
        } else {
            removeStatesOnItem(holder.content);
        }

        return vi;
    }

    @Override
    public int getRealCount() {
        if(this.localesList != null) {
            // Adds one for the cancel row: three locales give 4 when cancellable and 3 otherwise.
            return (this.isCancellable? this.localesList.size()+1 : this.localesList.size());
        }

        return 0;
    }

    @Override
    public boolean isEmpty() {
        return (this.getRealCount()==0);
    }

    static class ViewHolder {
        TextViewList content;
        float textSize=0.0f;
    }

}
