/*
 * Serves a fixed list of repetition names, built once from string resources in the constructor.
 * Only list positions below getRealCount have entries. Positions beyond that are drawn blank, and
 * their item states are removed.
 */
package com.garleza.calendar.v2.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

/** The repetition choices; row i is RecurrenceModel freq i (daily, weekly, monthly, yearly). */
public class RRuleAdapter extends ListAbstractAdapter {

    private final String[] rows;

    public RRuleAdapter(Context context) {
        super(context, R.layout.garleza_calendar_content_list_item_simple);
        // The weekly string is formatted with an empty argument and trimmed to leave a bare label.
        // The order must stay daily, weekly, monthly, yearly, because the row index is used as
        // RecurrenceModel.freq.
        rows = new String[] { context.getString(R.string.garleza_calendar_daily), context.getString(R.string.garleza_calendar_weekly, "").trim(),
                context.getString(R.string.garleza_calendar_monthly), context.getString(R.string.garleza_calendar_yearly_plain) };
    }

    @Override
    public int getRealCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return position < getRealCount() ? rows[position] : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so the text size is set again on every bind.
        if (convertView == null)
            convertView = mInflater.inflate(mItemLayout, null);
        TextViewList content = (TextViewList) convertView.findViewById(R.id.garleza_calendar_content_list_body);
        content.setTextSize(TextSizeWrapper.getTextSize(0));
        content.setText((String) getItem(position));
        // Only real rows get item states, and blank padding rows have them removed.
        if (position < getRealCount())
            setStatesOnItem(content);
        else
            removeStatesOnItem(content);
        return convertView;
    }
}
