/*
 * Builds the agenda list rows from a cursor of Calendar Instances, optionally framed by one header
 * row and one footer row. setCursor takes ownership of the cursor and closes any earlier one.
 * updateRange supplies the dates shown on the frame rows. In header/footer mode every list
 * position is one past its cursor row, and moveTo does that mapping for the ID getters and for
 * lines. lines builds both the shown and the spoken text for a row, which getView and getItem then
 * use.
 */
package com.garleza.calendar.v2.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.calendar.utilities.DateCalendar;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.TimeZone;

/**
 * The agenda rows: line 1 the date and times, line 2 the title and place. In header/footer mode
 * row 0 loads earlier events (it shows the range's first day) and the last row later ones.
 */
public class EventsAdapter extends ListAbstractAdapter {

    /**
     * Null or closed counts as zero events; once set, the adapter owns it and closes it when it is
     * replaced.
     */
    private Cursor cursor;
    private boolean headerFooter = false;
    /**
     * Range bounds in epoch milliseconds, used only for the labels of the header and footer rows;
     * both stay 0 until updateRange is called.
     */
    private long rangeBegin, rangeEnd;

    public EventsAdapter(Context context) {
        super(context, R.layout.garleza_calendar_content_list_item);
    }

    public void setCursor(Cursor c) {
        // Passing the same cursor again must not close it, since it stays in use.
        if (cursor != null && cursor != c)
            cursor.close();
        cursor = c;
        notifyDataSetChanged();
    }

    public boolean isUseHeaderFooter() {
        return headerFooter;
    }

    public void setHeaderFooterMode(boolean on) {
        headerFooter = on;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the new dates appear on the frame rows only when those rows are
     * next drawn.
     */
    public void updateRange(long begin, long end) {
        rangeBegin = begin;
        rangeEnd = end;
    }

    private int eventCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getRealCount() {
        // Example: 5 events in header/footer mode give 7 rows, with row 0 the header, rows 1 to 5
        // the events and row 6 the footer.
        return eventCount() + (headerFooter ? 2 : 0);
    }

    /** Moves the cursor to the event of this row; false for header/footer and empty rows. */
    private boolean moveTo(int position, boolean withHeaderFooter) {
        // withHeaderFooter true means position is a list row; false means it is already a cursor
        // index. Example: list row 3 maps to cursor row 2.
        if (withHeaderFooter && headerFooter)
            position--;
        // The range check runs first, and eventCount is 0 for a null cursor, so a missing cursor
        // is never touched.
        return position >= 0 && position < eventCount() && cursor.moveToPosition(position);
    }

    public String getEventID(int position, boolean withHeaderFooter) {
        return moveTo(position, withHeaderFooter) ? cursor.getString(cursor.getColumnIndexOrThrow(Instances.EVENT_ID)) : null;
    }

    public String getCalendarID(int position, boolean withHeaderFooter) {
        return moveTo(position, withHeaderFooter) ? cursor.getString(cursor.getColumnIndexOrThrow(Instances.CALENDAR_ID)) : null;
    }

    /** {line1, line2} shown, then {line1, line2} read. */
    private String[] lines(int position) {
        // The shown label has an arrow pointing to earlier events; the spoken form is the bare
        // date.
        if (headerFooter && position == 0)
            return new String[] { "< " + DateUtils.formatDateTime(mContext, rangeBegin, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR), "",
                    DateUtils.formatDateTime(mContext, rangeBegin, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR), "" };
        // Checked after the header, so with no events (real count 2) row 0 is the header and row 1
        // is the footer.
        if (headerFooter && position == getRealCount() - 1)
            return new String[] { DateUtils.formatDateTime(mContext, rangeEnd, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) + " >", "",
                    DateUtils.formatDateTime(mContext, rangeEnd, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR), "" };
        if (!moveTo(position, true))
            return new String[] { "", "", "", "" };
        long begin = cursor.getLong(cursor.getColumnIndexOrThrow(Instances.BEGIN));
        long end = cursor.getLong(cursor.getColumnIndexOrThrow(Instances.END));
        boolean allDay = cursor.getInt(cursor.getColumnIndexOrThrow(Instances.ALL_DAY)) == 1;
        String title = cursor.getString(cursor.getColumnIndexOrThrow(Instances.TITLE));
        String where = cursor.getString(cursor.getColumnIndexOrThrow(Instances.EVENT_LOCATION));
        // All-day instances are stored at UTC midnight, so reading them in the local zone west of
        // UTC would give the day before. After conversion, midnight UTC of a date becomes local
        // midnight of that same date.
        if (allDay) {
            String tz = TimeZone.getDefault().getID();
            begin = Utils.convertAlldayUtcToLocal(null, begin, tz);
            end = Utils.convertAlldayUtcToLocal(null, end, tz);
        }
        // Abbreviated weekday on screen, full weekday in the spoken text.
        String day = DateUtils.formatDateTime(mContext, begin, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY);
        String dayRead = DateUtils.formatDateTime(mContext, begin, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        String extra = DateCalendar.getExtraDay(mContext, begin, end, allDay);
        // All-day rows show the first entry of the resource array instead of clock times.
        String time = allDay ? mContext.getResources().getStringArray(R.array.garleza_calendar_all_day)[0]
                : DateFormat.format("kk:mm", begin) + "-" + DateFormat.format("kk:mm", end);
        // A null title becomes empty, and the location is appended after a comma only when it is
        // non-empty.
        String text = (title == null ? "" : title) + (TextUtils.isEmpty(where) ? "" : ", " + where);
        // Indexes 0 and 1 are the two shown lines; 2 and 3 are the spoken lines, with the date and
        // time joined by a comma.
        return new String[] { day + " " + time + " " + extra, text, dayRead + ", " + time + " " + extra, text };
    }

    @Override
    public Object getItem(int position) {
        if (position >= getRealCount())
            return "";
        String[] l = lines(position);
        return TextUtils.isEmpty(l[3]) ? l[2] : l[2] + ", " + l[3];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        // The row is rebuilt when there is no holder or the global text size changed since it was
        // inflated, so recycled rows pick up a new size.
        if (holder == null || holder.textSize != TextSizeWrapper.getTextSize(0)) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.line1 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line1);
            holder.line2 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line2);
            holder.textSize = TextSizeWrapper.getTextSize(0);
            holder.line1.setTextSize(holder.textSize);
            holder.line2.setTextSize(holder.textSize);
            convertView.setTag(holder);
        }
        // Positions past the real count get blank text and have their item states removed.
        String[] l = position < getRealCount() ? lines(position) : new String[] { "", "", "", "" };
        holder.line1.setText(l[0]);
        holder.line2.setText(l[1]);
        if (position < getRealCount()) {
            setStatesOnItem(holder.line1);
            setStatesOnItem(holder.line2);
        } else {
            removeStatesOnItem(holder.line1);
            removeStatesOnItem(holder.line2);
        }
        return convertView;
    }

    /**
     * Caches the two lines and the text size they were set to, which is used to detect a size
     * change.
     */
    static class ViewHolder {
        TextViewList line1;
        TextViewList line2;
        float textSize;
    }
}
