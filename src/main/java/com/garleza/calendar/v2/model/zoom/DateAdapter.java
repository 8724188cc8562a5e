/*
 * Supplies a list view with selectable dates or times around a given moment, chosen by the data
 * type passed in. For the date types it lists whole days on either side of the start; for the time
 * types it lists half-hour steps from the start that stay inside the start's calendar day. The
 * list is built once in the constructor, sorted, and the start's position kept so callers can find
 * it. getItem, getView and getTimeInMillis all read that list by position, formatting with the
 * platform's DateUtils, and row views are reused through a ViewHolder tag.
 */
package com.garleza.calendar.v2.model.zoom;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Date Adapter.
 */
public class DateAdapter extends ListAbstractAdapter {

    /**
     * Epoch milliseconds in ascending order; a row position is an index into this list.
     */
    private ArrayList < Long > times = new ArrayList < Long > ( );

    /**
     * Position of the start time in times; stays -1 for a type with no matching case, whose list
     * stays empty.
     */
    private int todayIndex = - 1;

    /**
     * Chooses both how generateList steps and how rows are formatted.
     */
    private CalendarHelper.DATATYPE mType = null;

    public DateAdapter(final Context context, final long currentTime, final CalendarHelper.DATATYPE type) {

        super ( context, R.layout.garleza_calendar_content_list_item_simple );

        // Set before generateList because its switch reads the type.
        mType = type;

        // 182 days on each side plus the start give 365 rows, with the start at index 182.
        generateList ( currentTime, 182, 182 );

    }

    private void generateList(final long time, final int less, final int more) {
        times.clear ( );
        Calendar c = Calendar.getInstance ( );
        c.setTimeInMillis ( time );
        Calendar cmore = Calendar.getInstance ( );
        cmore.setTimeInMillis ( c.getTimeInMillis ( ) );

        switch ( mType ) {
            case B_DATE:
            case E_DATE:
                // Walks back one day at a time from the start; entries come out newest first and
                // are put in order by the sort at the end.
                for ( int i = 0; i < less; i ++ ) {
                    cmore.add ( Calendar.DAY_OF_MONTH, - 1 );
                    times.add ( cmore.getTimeInMillis ( ) );
                }
                times.add ( c.getTimeInMillis ( ) );
                // Restarts from the start time, since cmore was left many days back by the first
                // loop.
                cmore = Calendar.getInstance ( );
                cmore.setTimeInMillis ( c.getTimeInMillis ( ) );
                for ( int i = 0; i < more; i ++ ) {
                    cmore.add ( Calendar.DAY_OF_MONTH, 1 );
                    times.add ( cmore.getTimeInMillis ( ) );
                }
                // Equal counts before and after put the start at index less once sorted, 182 here.
                todayIndex = less;
                break;
            case B_TIME:
            case E_TIME:
                // Half-hour steps before and after the given time, staying within the same day
                int day_of_month = cmore.get ( Calendar.DAY_OF_MONTH );
                // The first step is taken before the loop so the start time itself is not added
                // twice.
                cmore.add ( Calendar.MINUTE, - 30 );
                // Stops at the first step that crosses into the previous day; from 10:15 the
                // entries run 9:45 down to 0:15, twenty of them.
                while ( cmore.get ( Calendar.DAY_OF_MONTH ) == day_of_month ) {
                    times.add ( cmore.getTimeInMillis ( ) );
                    cmore.add ( Calendar.MINUTE, - 30 );
                }
                // Every entry so far is earlier than the start, so its sorted index equals their
                // count, 20 in the 10:15 example.
                todayIndex = times.size ( );
                times.add ( c.getTimeInMillis ( ) );
                cmore = Calendar.getInstance ( );
                cmore.setTimeInMillis ( c.getTimeInMillis ( ) );
                cmore.add ( Calendar.MINUTE, 30 );
                // Compares against the start's day of month, so from 10:15 it adds 10:45 through
                // 23:45, giving 48 rows in all.
                while ( cmore.get ( Calendar.DAY_OF_MONTH ) == day_of_month ) {
                    times.add ( cmore.getTimeInMillis ( ) );
                    cmore.add ( Calendar.MINUTE, 30 );
                }
                break;
            default:
                break;
        }

        Collections.sort ( times );
    }

    @Override
    public Object getItem(final int position) {
        String c;
        try {
            if ( (position >= 0) && (position < getRealCount ( )) ) {
                // Stays empty for a type with no formatting case.
                c = "";
                switch ( mType ) {
                    case B_DATE:
                    case E_DATE:
                        // Date with weekday in full; getView adds FORMAT_ABBREV_ALL for the row
                        // text, so this form can be longer than what the row shows.
                        c = DateUtils.formatDateTime ( mContext, times.get ( position ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY );
                        break;
                    case B_TIME:
                    case E_TIME:
                        // Time of day only, formatted by DateUtils for this context.
                        c = DateUtils.formatDateTime ( mContext, times.get ( position ), DateUtils.FORMAT_SHOW_TIME );
                        break;
                    default:
                        break;
                }
            } else {
                c = "";
            }
        } catch ( Throwable e ) {
            c = "";
        }
        return c;
    }

    @Override
    public View getView(final int position, View convertview, final ViewGroup parent) {
        ViewHolder holder;

        // A new row view gets its holder and text size once; the tag lets recycled views skip the
        // lookup.
        if ( convertview == null ) {
            convertview = mInflater.inflate ( mItemLayout, null );

            holder = new ViewHolder ( );
            holder.content = ( TextViewList ) convertview.findViewById ( R.id.garleza_calendar_content_list_body );
            holder.content.setTextSize ( TextSizeWrapper.getTextSize ( 0 ) );
            holder.content.setSingleLine ( false );
            holder.content.setMaxLines ( 2 );
            holder.textSize = TextSizeWrapper.getTextSize ( 0 );
            convertview.setTag ( holder );
        } else {
            holder = ( ViewHolder ) convertview.getTag ( );
            // Re-inflate when the text size setting has changed since the view was created
            if ( holder.textSize != TextSizeWrapper.getTextSize ( 0 ) ) {
                convertview = mInflater.inflate ( mItemLayout, null );
                holder = new ViewHolder ( );
                holder.content = ( TextViewList ) convertview.findViewById ( R.id.garleza_calendar_content_list_body );
                holder.content.setTextSize ( TextSizeWrapper.getTextSize ( 0 ) );
                holder.content.setSingleLine ( false );
                holder.content.setMaxLines ( 2 );
                holder.textSize = TextSizeWrapper.getTextSize ( 0 );
                convertview.setTag ( holder );
            }
        }

        try {

            if ( (position >= 0) && (position < getRealCount ( )) ) {
                switch ( mType ) {
                    case B_DATE:
                    case E_DATE:
                        // Abbreviated month and weekday names, unlike the full form getItem
                        // returns.
                        holder.content.setText ( DateUtils.formatDateTime ( mContext, times.get ( position ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL ) );
                        break;
                    case B_TIME:
                    case E_TIME:
                        holder.content.setText ( DateUtils.formatDateTime ( mContext, times.get ( position ), DateUtils.FORMAT_SHOW_TIME ) );
                        break;
                    default:
                        break;
                }
            } else {
                holder.content.setText ( "" );
            }
        } catch ( Throwable e ) {
            holder.content.setText ( "" );
        }

        // Rows backed by a list entry get the item states, others have them removed so a recycled
        // view does not keep them.
        if ( position < getRealCount ( ) ) {
            setStatesOnItem ( holder.content );
        } else {
            removeStatesOnItem ( holder.content );
        }


        return convertview;
    }

    @Override
    public int getRealCount() {
        return times.size ( );
    }

    public int getTodayIndex() {
        return todayIndex;
    }

    /**
     * Returns -1 for positions outside the list, so callers can tell a missing row from a real
     * time.
     */
    public long getTimeInMillis(final int position) {
        return ( position >= 0 && position < getRealCount ( ) ) ? times.get ( position ) : - 1;
    }

    /**
     * Caches a row's text view together with the text size that view was set up with.
     */
    static class ViewHolder {
        TextViewList content;
        float textSize = 0;
    }
}
