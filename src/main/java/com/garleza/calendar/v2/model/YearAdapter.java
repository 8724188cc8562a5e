/*
 * Supplies a list view with a run of consecutive years around a given time, one row per year shown
 * as its year number. The constructor builds a sorted list of epoch-millisecond values, each a
 * whole-year step from the start time, and records where the start time sits. getItem, getView and
 * getTimeInMillis all read that same list by position. Rows reuse inflated views through a
 * ViewHolder tag and are rebuilt when the text size setting changes.
 */
package com.garleza.calendar.v2.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Year Adapter.
 */
public class YearAdapter extends ListAbstractAdapter {

    /**
     * Epoch milliseconds, ascending once generateList has run; a row position is an index into
     * this list.
     */
    private ArrayList < Long > times = new ArrayList < Long > ( );

    /**
     * Row index of the start time, or -1 until generateList runs.
     */
    private int todayIndex = - 1;

    public YearAdapter(final Context context, final long currentTime) {

        super ( context, R.layout.garleza_calendar_content_list_item_simple );

        // 100 years before and 100 after the start, plus the start itself, give 201 rows with the
        // start at index 100.
        generateList ( currentTime, 100, 100 );
    }

    private void generateList(final long time, final int less, final int more) {
        times.clear ( );
        Calendar c = Calendar.getInstance ( );
        c.setTimeInMillis ( time );
        Calendar cmore = Calendar.getInstance ( );
        cmore.setTimeInMillis ( c.getTimeInMillis ( ) );
        // Each pass steps one more year back from the start, so entries arrive as start-1, start-2
        // and so on, newest first.
        for ( int i = 0; i < less; i ++ ) {
            cmore.add ( Calendar.YEAR, - 1 );
            times.add ( cmore.getTimeInMillis ( ) );
        }
        // The start itself goes between the earlier and later years.
        times.add ( c.getTimeInMillis ( ) );
        // A fresh Calendar restarts from the start time, since cmore was left several years back
        // by the first loop.
        cmore = Calendar.getInstance ( );
        cmore.setTimeInMillis ( c.getTimeInMillis ( ) );
        for ( int i = 0; i < less; i ++ ) {
            cmore.add ( Calendar.YEAR, 1 );
            times.add ( cmore.getTimeInMillis ( ) );
        }
        // With equal counts of earlier and later years around the start, sorting puts the start at
        // index less, e.g. 100 of 201.
        todayIndex = less;
        // Sorting puts the earlier years, which were added newest first, into ascending order
        // ahead of the start.
        Collections.sort ( times );
    }

    @Override
    public Object getItem(final int position) {
        // Starts empty so out-of-range positions and any caught failure return an empty string.
        String c = "";
        try {
            if ( (position >= 0) && (position < getRealCount ( )) ) {
                Calendar day = Calendar.getInstance ( );
                day.setTimeInMillis ( times.get ( position ) );
                // Only the year field is kept, so a time in any month of 2030 gives "2030".
                c = String.valueOf ( day.get ( Calendar.YEAR ) );
            } else {
                c = "";
            }
        } catch ( Throwable e ) {

        }
        return c;
    }

    @Override
    public View getView(final int position, View convertview, final ViewGroup parent) {
        ViewHolder holder;

        // A new row view gets its holder and text size once; the holder is stored as the view tag
        // so recycled views skip the lookup.
        if ( convertview == null ) {
            convertview = mInflater.inflate ( mItemLayout, null );

            holder = new ViewHolder ( );
            holder.content = ( TextViewList ) convertview.findViewById ( R.id.garleza_calendar_content_list_body );
            holder.content.setTextSize ( TextSizeWrapper.getTextSize ( 0 ) );
            holder.content.setSingleLine ( false );
            holder.content.setMaxLines ( 2 );
            // The size is remembered so a recycled view can be compared with the current setting
            // on its next use.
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

            // Positions past the end of the list get empty text instead of a year.
            if ( (position >= 0) && (position < getRealCount ( )) ) {
                Calendar day = Calendar.getInstance ( );
                day.setTimeInMillis ( times.get ( position ) );
                holder.content.setText ( String.valueOf ( day.get ( Calendar.YEAR ) ) );
            } else {
                holder.content.setText ( "" );
            }
        } catch ( Throwable e ) {
            holder.content.setText ( "" );
        }

        // Rows backed by a list entry get the item states, others have them removed, so a recycled
        // view does not carry them over.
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
