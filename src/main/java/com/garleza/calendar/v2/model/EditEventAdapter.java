/*
 * Shows the edit list built by Utilities. Each EventField row finds its label in a two-entry
 * string array and its value in the shared EventModel. getView shows entry 0 of the label array
 * with the display text. getItem joins entry 1 with the read text into one string, for example
 * "Location, Park". Dates and times are formatted from the model's begin and end, reminders are
 * looked up by row id, the repeat rule is parsed and phrased, and the calendar name is queried
 * from the provider on every call.
 */
package com.garleza.calendar.v2.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper.EventField;
import com.garleza.calendar.utilities.EventRecurrence;
import com.garleza.calendar.utilities.EventRecurrenceFormatter;
import com.garleza.calendar.utilities.Utilities;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/** The rows of the event edit screen: each field's label and the event's value for it. */
public class EditEventAdapter extends ListAbstractAdapter {

    /**
     * Not copied: the caller's list and this adapter share the same rows.
     */
    private final ArrayList<EventField> fields;
    private final EventModel event;

    public EditEventAdapter(Context context, ArrayList<EventField> fields, EventModel event) {
        super(context, R.layout.garleza_calendar_list_event_field);
        this.fields = fields;
        this.event = event;
    }

    public ArrayList<EventField> getFields() {
        return fields;
    }

    public EventField getEventField(int position) {
        return fields.get(position);
    }

    @Override
    public int getRealCount() {
        return fields.size();
    }

    /**
     * Maps a row type to its label array; SUBMIT and any type not listed fall back to the submit
     * labels.
     */
    private int labelArray(EventField f) {
        switch (f.type) {
        case NAME: return R.array.garleza_calendar_event_name;
        case B_DATE: return R.array.garleza_calendar_event_date_begin;
        case E_DATE: return R.array.garleza_calendar_event_date_end;
        case B_TIME: return R.array.garleza_calendar_event_time_begin;
        case E_TIME: return R.array.garleza_calendar_event_time_end;
        case DESCRIPTION: return R.array.garleza_calendar_event_description;
        case LOCATION: return R.array.garleza_calendar_event_location;
        case REMINDER: return R.array.garleza_calendar_event_reminder;
        case CALENDAR: return R.array.garleza_calendar_event_calendar;
        case ATTENDEES: return R.array.garleza_calendar_event_attendees;
        case RRULE: return R.array.garleza_calendar_list_repetition_title;
        default: return R.array.garleza_calendar_event_submit;
        }
    }

    /** The event's value for this row, as shown (display) or read. */
    private String value(EventField f, boolean display) {
        switch (f.type) {
        case NAME: return event.title;
        case DESCRIPTION: return event.description;
        case LOCATION: return event.location;
        // Both date rows show weekday, date and year, formatted for the device's locale.
        case B_DATE: return DateUtils.formatDateTime(mContext, event.getBegin(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        case E_DATE: return DateUtils.formatDateTime(mContext, event.getEnd(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        case B_TIME: return DateFormat.format("kk:mm", event.getBegin()).toString();
        case E_TIME: return DateFormat.format("kk:mm", event.getEnd()).toString();
        // Only reminder text differs between display and read. The row's id picks the matching
        // entry, and null comes back when none matches.
        case REMINDER:
            for (EventModel.ReminderEntry e : event.reminders)
                if (e.id == f.id)
                    return reminderText(e.reminder, display);
            return null;
        case RRULE:
            if (TextUtils.isEmpty(event.rrule))
                return null;
            // The stored rule is parsed again on each call, so the text follows the model as it is
            // now.
            EventRecurrence r = new EventRecurrence();
            r.parse(event.rrule);
            return EventRecurrenceFormatter.getRepeatString(mContext.getResources(), r);
        case CALENDAR:
            // no calendar chosen yet: saving takes the first usable one
            Cursor c = event.calendar_id == -1 ? Utilities.getUsableCalendar(mContext) : mContext.getContentResolver().query(ContentUris.withAppendedId(Calendars.CONTENT_URI, event.calendar_id),
                    new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME }, null, null, null);
            // Column 1 is the display name in both queries. A null cursor or an empty result
            // leaves the row without a value.
            if (c == null)
                return null;
            try {
                return c.moveToFirst() ? c.getString(1) : null;
            } finally {
                c.close();
            }
        default: return null;
        }
    }

    /**
     * values and labels are parallel arrays: the first value equal to minutes gives the label at
     * the same index. A count that is not in the table is shown as its bare number, e.g. 7 gives
     * "7".
     */
    private String reminderText(int minutes, boolean display) {
        int[] values = mContext.getResources().getIntArray(R.array.garleza_calendar_reminder_minutes_values);
        String[] labels = mContext.getResources().getStringArray(display ? R.array.garleza_calendar_reminder_minutes_labels_displayed : R.array.garleza_calendar_reminder_minutes_labels_read);
        for (int i = 0; i < values.length; i++)
            if (values[i] == minutes)
                return labels[i];
        return String.valueOf(minutes);
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the field count get an empty string.
        if (position >= getRealCount())
            return "";
        EventField f = fields.get(position);
        String v = value(f, false);
        // Without a value, only the label is read, with no trailing comma.
        return mContext.getResources().getStringArray(labelArray(f))[1] + (TextUtils.isEmpty(v) ? "" : ", " + v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; otherwise the layout is inflated without a parent.
        if (convertView == null)
            convertView = mInflater.inflate(mItemLayout, null);
        TextViewList label = (TextViewList) convertView.findViewById(R.id.garleza_calendar_label);
        TextViewList text = (TextViewList) convertView.findViewById(R.id.garleza_calendar_text);
        label.setTextSize(TextSizeWrapper.getTextSize(0));
        text.setTextSize(TextSizeWrapper.getTextSize(0));
        if (position < getRealCount()) {
            EventField f = fields.get(position);
            label.setText(mContext.getResources().getStringArray(labelArray(f))[0]);
            String v = value(f, true);
            text.setText(v == null ? "" : v);
            setStatesOnItem(label);
            setStatesOnItem(text);
        } else {
            // Rows past the fields are blanked and their item states removed, so no text from a
            // recycled view remains.
            label.setText("");
            text.setText("");
            removeStatesOnItem(label);
            removeStatesOnItem(text);
        }
        return convertView;
    }
}
