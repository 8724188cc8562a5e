/*
 * A list adapter for a tutorial checkbox with exactly two rows. Row 0 shows a message and row 1
 * shows a checkbox glyph beside a label. All state sits in one CheckboxInfo. setContent replaces
 * that object and toggleIsChecked flips its flag, and both call notifyDataSetChanged so the rows
 * redraw. getItem returns a text per row that differs from what getView draws: row 1 gives an
 * enabled or disabled word instead of the label.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tutorial.fragments.AbstractFragmentTutorialCheckbox;

public class CheckboxAdapter extends ListAbstractAdapter {

    /**
     * Starts as a fresh CheckboxInfo, so isChecked, getItem and getView work before setContent.
     * After setContent this field refers to the caller's object, so toggles change that object
     * too.
     */
    AbstractFragmentTutorialCheckbox.CheckboxInfo checkboxInfo = new AbstractFragmentTutorialCheckbox.CheckboxInfo();

    public CheckboxAdapter(Context context) {
        super(context, R.layout.garleza_settings_content_list_item_checkbox);
    }

    public void setContent(AbstractFragmentTutorialCheckbox.CheckboxInfo checkboxInfo) {
        this.checkboxInfo = checkboxInfo;
        notifyDataSetChanged();
    }

    public boolean isChecked() {
        return checkboxInfo.isChecked;
    }

    public void toggleIsChecked() {
        // Flips the flag in place on the shared CheckboxInfo, then asks the list to redraw.
        checkboxInfo.isChecked = !checkboxInfo.isChecked;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 gives the message. Position 1 gives the enabled or disabled word for the
        // current flag. Any other position gives an empty string.
        String message = "";
        switch (position) {
        case 0:
            message = checkboxInfo.message;
            break;

        case 1:
            message = (checkboxInfo.isChecked) ? mContext.getString(R.string.generic_word_enabled) : mContext
                    .getString(R.string.generic_word_disabled);
            break;

        default:
            break;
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
            holder.checkbox = (TextView) convertView.findViewById(R.id.garleza_settings_checkbox);
            holder.checkbox.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.checkbox.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(mContext));
            holder.checkboxLabel = (TextViewList) convertView.findViewById(R.id.garleza_settings_checkbox_label);
            holder.checkboxLabel.setTextSize(TextSizeWrapper.getTextSize(0));
            // Records the size this row was built with. The reuse branch compares against it to
            // decide whether to inflate a new row.
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        } else {
            // The convertView is reused: its ViewHolder comes from the tag,
            // and the view is inflated again if the text size has changed
            holder = (ViewHolder) convertView.getTag();
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.checkbox = (TextView) convertView.findViewById(R.id.garleza_settings_checkbox);
                holder.checkbox.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.checkbox.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(mContext));
                holder.checkboxLabel = (TextViewList) convertView.findViewById(R.id.garleza_settings_checkbox_label);
                holder.checkboxLabel.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }

        switch (position) {
        case 0:
            setStatesOnItem(holder.checkbox);
            // The message row hides the checkbox and clears its text, so a recycled row-1 view
            // shows no old glyph.
            holder.checkbox.setVisibility(View.GONE);
            holder.checkbox.setText("");
            setStatesOnItem(holder.checkboxLabel);
            holder.checkboxLabel.setText(checkboxInfo.message);
            break;

        case 1:
            setStatesOnItem(holder.checkbox);
            holder.checkbox.setVisibility(View.VISIBLE);
            // The glyph is re-set on every bind, so a toggle shows up as soon as
            // notifyDataSetChanged redraws the row.
            setChecked(holder, checkboxInfo.isChecked);
            setStatesOnItem(holder.checkboxLabel);
            holder.checkboxLabel.setText(checkboxInfo.checkboxLabel);
            break;
        // Any other position becomes a blank row with the item states removed from both views.
        default:
            removeStatesOnItem(holder.checkbox);
            holder.checkbox.setVisibility(View.GONE);
            holder.checkbox.setText("");
            removeStatesOnItem(holder.checkboxLabel);
            holder.checkboxLabel.setText("");
            break;
        }
        return convertView;
    }

    protected void setChecked(ViewHolder holder, boolean isChecked) {
        // One of two fixed glyphs from the zoom font, chosen by the checked flag.
        holder.checkbox.setText((isChecked) ? "\uE06E" : "\uE06D");
    }

    @Override
    public int getRealCount() {
        // Fixed at the message row plus the checkbox row. With this count, isEmpty returns false.
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return getRealCount() == 0;
    }

    /*
     * We create a ViewHolder that stores the references to widgets
     */
    static class ViewHolder {
        /**
         * Caches the two widgets and the text size used at inflation, so reuse skips findViewById
         * and can spot a size change.
         */
        TextView checkbox;
        TextViewList checkboxLabel;
        float textSize = 0;
    }

}
