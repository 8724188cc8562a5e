package com.garleza.calendar.v2.model;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import com.garleza.calendar.v2.utils.Utils;
import com.garleza.calendar.v2.view.FragmentListEvents;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Queries the event instances between begin (a day's start) and end (a day's last millisecond),
 * and hands the cursor to the list. Position and mode are told before the cursor, because the list
 * acts on them when the adapter changes.
 */
public class EventListQueryHandler extends AsyncQueryHandler {

    public interface QueryHandlerCallback {
        void changeCursor(Cursor cursor);

        void setPosition(int position);

        void modeChanged(FragmentListEvents.DISPLAY_MODE mode);
    }

    public static final String[] PROJECTION = { Instances._ID, Instances.EVENT_ID, Instances.CALENDAR_ID, Instances.TITLE, Instances.BEGIN, Instances.END,
            Instances.ALL_DAY, Instances.EVENT_LOCATION, Instances.DESCRIPTION, Instances.RRULE, Instances.VISIBLE };

    static final String SELECTION = "visible=1 AND (allDay=0 OR (end>? AND begin<?))";

    /** Days shown before and after today when the whole agenda opens. */
    private static final int DAYS_BEFORE = 30, DAYS_AFTER = 60;

    private static final int QUERY = 0, FIRST = 1, DELETE = 1705;

    private final QueryHandlerCallback callback;
    private final Calendar begin = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public EventListQueryHandler(Context context, QueryHandlerCallback callback) {
        super(context.getContentResolver());
        this.callback = callback;
        begin.setFirstDayOfWeek(Utils.getFirstDayOfWeek(context));
        end.setFirstDayOfWeek(begin.getFirstDayOfWeek());
        initializeInitialPosition();
    }

    public static Uri buildQueryUri(long begin, long end) {
        Uri.Builder b = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(b, begin);
        ContentUris.appendId(b, end);
        return b.build();
    }

    public Calendar getBegin() {
        return begin;
    }

    public Calendar getEnd() {
        return end;
    }

    /** The whole agenda: from DAYS_BEFORE days ago to the end of the day DAYS_AFTER days on. */
    public void initializeInitialPosition() {
        adjustBeginToCurrentDay();
        begin.add(Calendar.DATE, -DAYS_BEFORE);
        end.setTimeInMillis(begin.getTimeInMillis());
        end.add(Calendar.DATE, DAYS_BEFORE + DAYS_AFTER + 1);
        end.add(Calendar.MILLISECOND, -1);
    }

    public void adjustBeginToCurrentDay() {
        begin.setTimeInMillis(System.currentTimeMillis());
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
    }

    /** end becomes the last millisecond of begin's day. */
    public void adjustEndAsBegin() {
        end.setTimeInMillis(begin.getTimeInMillis());
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
    }

    public void addToBegin(int field, int n) {
        begin.add(field, n);
    }

    public void addToEnd(int field, int n) {
        end.add(field, n);
    }

    public void setToBegin(int field, int value) {
        begin.set(field, value);
    }

    public void setToEnd(int field, int value) {
        end.set(field, value);
    }

    /** Opens on the first event that has not ended yet. */
    public void startFirstAsyncQuery() {
        query(FIRST, new Object[] { null, null });
    }

    /** Keeps the current row. */
    public void startAsyncQuery() {
        query(QUERY, new Object[] { -1, null });
    }

    /** Selects this row after the query (-2: the last one). */
    public void startAsyncQueryMove(int position) {
        query(QUERY, new Object[] { position, null });
    }

    /**
     * After rows were added before the first one: rowsBefore is the number of event rows there were,
     * and the row just above the old first one is selected.
     */
    public void startAsyncQueryKeepLine(int rowsBefore) {
        query(QUERY, new Object[] { -rowsBefore - 3, null });
    }

    public void startAsyncQueryForMode(FragmentListEvents.DISPLAY_MODE mode) {
        query(QUERY, new Object[] { 0, mode });
    }

    private void query(int token, Object[] cookie) {
        cancelOperation(QUERY);
        cancelOperation(FIRST);
        String tz = TimeZone.getDefault().getID();
        String[] args = { String.valueOf(Utils.convertAlldayLocalToUTC(null, begin.getTimeInMillis(), tz)),
                String.valueOf(Utils.convertAlldayLocalToUTC(null, end.getTimeInMillis(), tz)) };
        startQuery(token, cookie, buildQueryUri(begin.getTimeInMillis(), end.getTimeInMillis()), PROJECTION, SELECTION, args, Instances.BEGIN + " ASC");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Object[] c = (Object[]) cookie;
        int position;
        if (token == FIRST) {
            position = 0;
            if (cursor != null) {
                long now = System.currentTimeMillis();
                int end = cursor.getColumnIndex(Instances.END);
                while (cursor.moveToNext() && cursor.getLong(end) < now)
                    position++;
                cursor.moveToPosition(-1);
            }
        } else {
            position = (Integer) c[0];
            if (position < -2)
                position = Math.max(0, (cursor == null ? 0 : cursor.getCount()) + position + 3 - 1);
        }
        callback.setPosition(position);
        if (c[1] != null)
            callback.modeChanged((FragmentListEvents.DISPLAY_MODE) c[1]);
        callback.changeCursor(cursor);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (token == DELETE)
            startAsyncQuery();
    }
}
