/*
 * Backs a shortcut list: it holds Shortcut entries, shows each as text in a recycled row, and
 * keeps ten empty entries after the last named one each time the data is refreshed. The mutators
 * (setShortcuts, both setShortcut overloads, deleteShortcut) address entries by 1-based shortcut
 * position and then call notifyDataSetChanged, which pads or trims before the view refreshes.
 * getCount reports thirty rows beyond the real entries, and getView draws those rows blank.
 */
package com.garleza.voicelink.shortcuts.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.voicelink.R;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper.Shortcut;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is the list adapter for shortcuts views.
 */
public class ShortcutsAdapter extends ListAbstractAdapter {

    /**
     * Shortcuts list.
     */
    List<Shortcut> shortcuts = new LinkedList<Shortcut>();

    /**
     * Constructor.
     *
     * @param context    the caller context.
     * @param item_layout the item layout.
     */
    public ShortcutsAdapter(Context context, int item_layout) {
        super(context, item_layout);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Positions past the list yield an empty string, and an entry with an empty name yields
        // the emptyTextAudio string instead of its toString.
        return position < shortcuts.size() ? (!TextUtils.isEmpty(shortcuts.get(position).name) ? shortcuts.get(position).toString() : mContext.getString(R.string.emptyTextAudio)) : "";
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView.findViewById(R.id.garleza_voicelink_content_list_body);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is inflated again when the global text size has changed since it was
            // built, so no row keeps an old size.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView.findViewById(R.id.garleza_voicelink_content_list_body);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }
        // Rows between getRealCount and getCount are padding, so they get blank text and have
        // their item states removed.
        if (position < getRealCount()) {
            holder.content.setText(shortcuts.get(position).toString());
            setStatesOnItem(holder.content);
        } else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }
        return convertView;
    }

    @Override
    public int getCount() {

        // Example: 12 entries give a count of 42, while an empty list gives 0, not 30.
        return getRealCount() > 0 ? (getRealCount() + 30) : 0; // count
        // scrolling
        // display
    }

    @Override
    public int getRealCount() {
        int res = 0;
        try {
            res = shortcuts.size();
        } catch (Throwable e) {
        }
        return res;
    }

    /**
     * Returns the shortcuts list.
     *
     * @return the shortcuts list.
     */
    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    /**
     * Sets the shortcuts list.
     *
     * @param newShortcuts the new shortcuts list.
     */
    public void setShortcuts(List<Shortcut> newShortcuts) {
        // Element references are copied into the adapter's own list, so later changes to the
        // passed list's membership don't affect it; getShortcuts hands out this same internal
        // list.
        shortcuts.clear();
        for (int i = 0; i < newShortcuts.size(); i++)
            shortcuts.add(newShortcuts.get(i));
        notifyDataSetChanged();
    }


    /**
     * Sets the shortcut in adapter.
     *
     * @param shortcut the new shortcut.
     */
    public void setShortcut(Shortcut shortcut) {
        if (shortcut != null) {
            try {
                // position is 1-based, so shortcut 3 updates index 2; an out-of-range position
                // throws, the exception is swallowed, and no refresh happens.
                shortcuts.get(shortcut.position - 1).name = shortcut.name;
                shortcuts.get(shortcut.position - 1).number = shortcut.number;
                notifyDataSetChanged();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Sets the shortcut in adapter.
     *
     * @param sh_position the shortcut position.
     * @param contactName the contact Name.
     * @param number        the contact number.
     */
    public void setShortcut(int sh_position, String contactName, String number) {
        try {
            // Only positions 1 through size-1 are accepted, so with 12 entries positions 1 to 11
            // are updated.
            if (sh_position > 0 && sh_position < shortcuts.size()) {
                shortcuts.get(sh_position - 1).name = contactName;
                shortcuts.get(sh_position - 1).number = number;
                notifyDataSetChanged();
            }
        } catch (Throwable e) {
        }
    }

    /* (non-Javadoc)
     * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#notifyDataSetChanged()
     */
    public void notifyDataSetChanged() {
        if (shortcuts != null) {
            int index = 0;
            // find the last not empty shortcut
            for (int i = shortcuts.size() - 1; i >= 0; i--) {
                // Scanning from the end, index becomes the number of entries up to and including
                // the last named one, or 0 when every name is empty.
                if (!shortcuts.get(i).name.equals("")) {
                    index = i + 1;
                    break;
                }
            }
            // keep exactly 10 empty shortcuts after the last filled one
            int diff = shortcuts.size() - index;
            // Example: 15 entries with the last name at index 2 give index 3 and diff 12, so two
            // trailing entries are removed; 8 entries with index 3 give diff 5, so five entries
            // numbered 9 to 13 are appended.
            if (diff < 10) {
                int toAdd = 10 - diff;
                int size = shortcuts.size();
                for (int i = size; i < size + toAdd; i++) {
                    // New entries are numbered as list index plus one, matching the 1-based
                    // positions the setters use.
                    shortcuts.add(new Shortcut(i + 1, "", "", ""));
                }

            } else if (diff > 10) {
                int toRemove = diff - 10;
                for (int i = 0; i < toRemove; i++) {
                    if (shortcuts.size() == 0) break;
                    shortcuts.remove(shortcuts.size() - 1);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Deletes a shortcut in adapter.
     *
     * @param sh_position the sh_position to delete.
     */
    public void deleteShortcut(int sh_position) {
        try {
            if (sh_position > 0 && sh_position < shortcuts.size()) {
                // Clearing the name lets notifyDataSetChanged trim the trailing empty entries back
                // to ten.
                shortcuts.get(sh_position - 1).name = "";
                shortcuts.get(sh_position - 1).number = "";
                notifyDataSetChanged();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * This class view holder for list items.
     */
    static class ViewHolder {
        TextViewList content;
        /**
         * Text size the row was built with, compared in getView to decide whether to inflate it
         * again.
         */
        float textSize = 0;
    }
}
