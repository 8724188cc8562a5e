/*
 * An adapter that lists colour themes below a leading message row. Row 0 is the message, and row n
 * (n ≥ 1) maps to themeInfos at index n − 1. currentTheme marks the selected theme: getDisplay
 * puts a selected word before its label, while getItem appends a separate read string after it.
 * getView paints each theme row in that theme's own background and text colour. Every setter calls
 * notifyDataSetChanged.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tutorial.utils.ColorThemeInfo;

import java.util.ArrayList;

public class ColorThemeAdapter extends ListAbstractAdapter {

    private String message = "";
    /**
     * Starts as null. getDisplay and getItem call equals on it for theme rows, so setContent or
     * setCurrentTheme must give it a value before any theme row is drawn.
     */
    private String currentTheme;
    /**
     * setContent replaces this reference with the caller's list.
     */
    private ArrayList<ColorThemeInfo> themeInfos = new ArrayList<ColorThemeInfo>();

    public ColorThemeAdapter(Context context) {
        super(context, R.layout.layout_list_item);
    }

    public void setContent(String message, ArrayList<ColorThemeInfo> themeInfos, String currentTheme) {
        this.message = message;
        this.themeInfos = themeInfos;
        this.currentTheme = currentTheme;
        notifyDataSetChanged();
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
        notifyDataSetChanged();
    }

    public ColorThemeInfo getColorThemeInfo(int position) {
        // Row 0 and rows at or past the count return null. For example, with 3 themes the count is
        // 4: position 1 gives index 0, position 3 gives index 2, and position 4 gives null.
        return (position > 0 && position < getRealCount()) ? themeInfos.get(position - 1) : null;
    }

    public String getDisplay(int position) {
        String message = "";

        if (position == 0) {
            message = this.message;
        } else if (position < getRealCount()) {
            ColorThemeInfo colorThemeInfo = getColorThemeInfo(position);
            message = colorThemeInfo.label;
            // Selection is matched on themeName, while the row shows the human-readable label.
            if (currentTheme.equals(colorThemeInfo.themeName)) {
                message = mContext.getString(R.string.garleza_settings_settings_languages_selected_display) + " " + message;
            }
        }
        return message;
    }

    @Override
    public Object getItem(int position) {
        String message = "";

        if (position == 0) {
            message = this.message;
        } else if (position < getRealCount()) {
            ColorThemeInfo colorThemeInfo = getColorThemeInfo(position);
            message = colorThemeInfo.label;
            if (currentTheme.equals(colorThemeInfo.themeName)) {
                // The spoken form puts its marker after the label. The displayed form in
                // getDisplay puts it before.
                message += " " + mContext.getString(R.string.garleza_settings_settings_languages_selected_read);
            }
        }

        return message;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The convertView is not inflated yet, so we inflate
            // a new View and create the ViewHolder with the
            // references to the text fields. We attach this ViewHolder
            // to the root View object.
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        } else {
            // The convertView is reused: its ViewHolder comes from the tag,
            // and the view is inflated again if the text size has changed
            holder = (ViewHolder) convertView.getTag();
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }

        // Text is set before the switch, so every row, message or theme, gets its getDisplay text.
        holder.content.setText(getDisplay(position));

        switch (position) {
        case 0:
            setStatesOnItem(holder.content);
            // The message row may wrap. Theme rows are forced to a single line.
            holder.content.setSingleLine(false);
            break;

        default:
            removeStatesOnItem(holder.content);
            holder.content.setSingleLine();
            ColorThemeInfo colorThemeInfo = getColorThemeInfo(position);
            // Positions past the theme list give null here and keep their current colours.
            if (colorThemeInfo != null) {
                holder.content.setBackground(colorThemeInfo.buildBackground());
                holder.content.setTextColor(colorThemeInfo.buildTextColor());
            }
            break;
        }
        return convertView;
    }

    @Override
    public int getRealCount() {
        // One extra row for the message. If reading the size throws, as it would with a null list
        // given to setContent, the count falls back to the message row alone.
        try {
            return themeInfos.size() + 1;
        } catch (Throwable e) {
            return 1;
        }
    }

    @Override
    public boolean isEmpty() {
        // The count always includes the message row, so it cannot reach zero unless size() + 1
        // does.
        return getRealCount() == 0;
    }

    /*
     * We create a ViewHolder that stores the references to widgets
     */
    static class ViewHolder {
        /**
         * Holds the single text view and the text size it was inflated with, for the reuse check
         * in getView.
         */
        TextViewList content;
        float textSize = 0;
    }
}
