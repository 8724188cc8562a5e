/*
 * Turns a call log cursor into list rows that show a name or number, a direction arrow, a relative
 * date and, for answered calls, a duration. It can also turn a row into a single sentence for
 * speech. One shared cursor backs every per-position getter, and each getter moves the cursor only
 * when it is not already on the requested row. Positions at or beyond the real row count fall back
 * to empty or default values. The list reports thirty extra rows past the real data, and getView
 * draws those as blank rows with no states. setCursor swaps the data in, then notifies the
 * listener and the list.
 */
package com.garleza.calllog.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.calllog.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

/**
 *         Manage the call logs display
 */
public class CallLogAdapter extends ListAbstractAdapter {
    // Main data of the adapter
    private Cursor cursor;

    // Extra variables useful to manage the adapter
    private boolean readType = false;

    /**
     * This listener is called from checkCursorsLoaded whenever a non-null cursor is present.
     */
    private FirstLoadedCursorsInterface mListener;

    public CallLogAdapter(Context context, int layoutID) {
        super(context, layoutID);
    }

    /**
     * When readType is true, getItem and the type helpers use the speech string arrays and the
     * spelled-out duration labels.
     */
    public CallLogAdapter(Context context, int layoutID, boolean readType) {
        super(context, layoutID);
        this.readType = readType;
    }

    /**
     * Set the listener for the first loaded cursors
     */
    public void setFirstLoadedCursorsListener(FirstLoadedCursorsInterface listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Adds thirty padding rows after the real rows. An empty cursor yields 0, so no padding is
        // shown. For example, 12 calls give 42 rows, and rows 12 to 41 are drawn blank.
        return getRealCount() > 0 ? getRealCount() + 30 : 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // Padding rows and negative positions return an empty string. So does any Throwable
            // thrown while the text is built.
            if (position >= 0 && position < getRealCount()) {

                String localReturn;
                // "-2" is the value getNumber gives for a row with no number. Such a call is read
                // with the first entry of the unknown-call array instead of a name.
                if (getNumber(position).equals("-2")) {
                    localReturn = getReadType(getType(position)) + " " + mContext.getResources().getStringArray(R.array.garleza_calllog_unknown_call)[0] + " " + getDisplayDate(position);
                    if (getType(position) == Calls.INCOMING_TYPE || getType(position) == Calls.OUTGOING_TYPE) {
                        localReturn = localReturn + ", " + getReadDuration(position);
                    }
                } else {
                    // If no cached name is present, the number is formatted for display. It is
                    // split up with explodeNumber when the formatter did not already format it.
                    if (getName(position) == null) {

                        String fmtNumber = UtilityBox.getFormattedNumberToDisplay(mContext, getNumber(position));
                        if (!UtilityBox.isFormated(fmtNumber)) {
                            fmtNumber = UtilityBox.explodeNumber(fmtNumber);
                        }
                        localReturn = getReadType(getType(position)) + " " + fmtNumber + " " + getDisplayDate(position);
                    } else {
                        localReturn = getReadType(getType(position)) + " " + getName(position) + " " + getDisplayDate(position);
                    }
                    // Only incoming and outgoing calls have their duration spoken. Missed and
                    // other types stop after the date.
                    if (getType(position) == Calls.INCOMING_TYPE || getType(position) == Calls.OUTGOING_TYPE) {
                        localReturn = localReturn + ", " + getReadDuration(position);
                    }
                }
                return localReturn;
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Return the type of the call in the call logs
     */
    public String getDisplayType(int type) {

        String prefixName = "";
        // When readType is false there is no prefix. Otherwise the prefix is entry [0] of the
        // array for incoming, outgoing or missed calls. Rejected, blocked and unknown types keep
        // resource 0, so they get an empty prefix.
        if (!readType) {
            prefixName = "";
        } else {

            int type_tab_resource = 0;

            switch (type) {
                case Calls.INCOMING_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_incoming;
                    break;
                case Calls.OUTGOING_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_outgoing;
                    break;
                case Calls.MISSED_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_missed;
                    break;
                case Calls.REJECTED_TYPE:
                    break;
                case Calls.BLOCKED_TYPE:
                    break;
            }

            if (type_tab_resource > 0) {
                prefixName = mContext.getResources().getStringArray(type_tab_resource)[0];
            } else {
                prefixName = "";
            }
            return prefixName;
        }
        return prefixName;
    }

    /**
     * Return the type of the call in the call logs
     */
    public String getReadType(int type) {

        String prefixName = "";
        if (!readType) {
            prefixName = "";
        } else {

            int type_tab_resource = 0;

            switch (type) {
                case Calls.INCOMING_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_incoming;
                    break;
                case Calls.OUTGOING_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_outgoing;
                    break;
                case Calls.MISSED_TYPE:
                    type_tab_resource = R.array.garleza_calllog_call_audio_missed;
                    break;
                case Calls.REJECTED_TYPE:
                    break;
                case Calls.BLOCKED_TYPE:
                    break;
            }

            if (type_tab_resource > 0) {
                // Unlike getDisplayType, this uses entry [1] of the same array and adds a trailing
                // space. It is used as the spoken lead-in in getItem.
                prefixName = mContext.getResources().getStringArray(type_tab_resource)[1] + " ";
            } else {
                prefixName = "";
            }
            return prefixName;
        }
        return prefixName;
    }

    /**
     * Return the name associated to this position in the list
     */
    public String getName(int position) {
        String result;

        if (position >= getRealCount()) {
            result = "";
        } else {
            // Moving the cursor only when needed lets several getters read the same row in a row
            // without repositioning. The cursor position is therefore shared state among all the
            // getters.
            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
        }
        return result;
    }

    /**
     * Return the ID associated to this position in the list
     */
    public String getID(int position) {
        String result;

        if (position >= getRealCount()) {
            result = "";
        } else {
            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getString(cursor.getColumnIndex(Calls._ID));
        }
        return result;
    }

    /**
     * Return the number associated to this position in the list
     */
    public String getNumber(int position) {
        String result;

        if (position >= getRealCount()) {
            result = "";
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));

            if (result == null || result.isEmpty()) {
                // A null or empty number becomes the "-2" value that getItem and getView check
                // for.
                result = "-2";
            }
        }
        return result;
    }

    /**
     * Return the date associated to this position in the list
     */
    public long getDate(int position) {
        long result;

        if (position >= getRealCount()) {
            result = 0;
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
        }
        return result;
    }

    /**
     * Return the duration associated to this position in the list
     */
    public long getDuration(int position) {
        long result;

        if (position >= getRealCount()) {
            result = 0;
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getLong(cursor.getColumnIndex(Calls.DURATION));
        }
        return result;
    }


    /**
     * Return the date formatted relative to now
     */
    public String getDisplayDate(int position) {
        String localReturn;

        if (position >= getRealCount()) {
            localReturn = "";
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }

            // Times within the last week read as relative times, at minute resolution and in
            // abbreviated form. Older calls show an absolute date and time.
            localReturn = (String) DateUtils.getRelativeDateTimeString(mContext, getDate(position), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        return localReturn;
    }

    /**
     * Return the template of the duration in string format
     */
    private String getDurationTemplate(boolean readType) {
        if (readType) {
            return mContext.getString(R.string.garleza_calllog_call_logs_duration_format_audio);
        } else {
            return mContext.getString(R.string.garleza_calllog_call_logs_duration_format);
        }
    }

    /**
     * Return the correct duration format depending of the duration
     */
    private String getFormattedDuration(long duration, boolean readType) {
        getDurationTemplate(readType);

        // The template holds "$h:", "$m:" and "$s:" placeholders. Empty units are removed first,
        // and the remaining ones are then swapped for unit labels and numbers.
        String fmt = getDurationTemplate(readType);

        NumberFormat formatter;
        if (!readType) {
            // For on-screen text, seconds are padded to two digits whenever a minutes part is
            // shown. For speech, a plain DecimalFormat is used.
            formatter = new DecimalFormat("00");
        } else {
            formatter = new DecimalFormat();
        }

        // If we have no hours, we remove it
        if (TimeUnit.SECONDS.toHours(duration) < 1) {
            fmt = fmt.replace("$h:", "");
        }

        // If we have no minutes, we remove it
        if (TimeUnit.SECONDS.toMinutes(duration) < 1) {
            fmt = fmt.replace("$m:", "");
            // With no minutes left, seconds need no leading zero. For example, 45 seconds produce
            // "45" on screen instead of "45" after a minute part.
            formatter = new DecimalFormat();
        }

        // "$h:" is replaced before the bare "$h". The labels are inserted first, and the number
        // substitution below then fills the "$h", "$m" and "$s" markers that remain.
        if (readType) {
            fmt = fmt.replace("$h:", "$h " + mContext.getString(R.string.garleza_calllog_call_logs_duration_hours_audio) + " ");
            fmt = fmt.replace("$m:", "$m " + mContext.getString(R.string.garleza_calllog_call_logs_duration_minutes_audio) + " ");
            fmt = fmt.replace("$s:", "$s " + mContext.getString(R.string.garleza_calllog_call_logs_duration_seconds_audio) + " ");
        } else {
            fmt = fmt.replace("$h:", "$h" + mContext.getString(R.string.garleza_calllog_call_logs_duration_hours) + " ");
            fmt = fmt.replace("$m:", "$m" + mContext.getString(R.string.garleza_calllog_call_logs_duration_minutes) + " ");
            fmt = fmt.replace("$s:", "$s" + mContext.getString(R.string.garleza_calllog_call_logs_duration_seconds) + " ");
        }

        fmt = fmt.replace("$h", "" + TimeUnit.SECONDS.toHours(duration));
        fmt = fmt.replace("$m", "" + (TimeUnit.SECONDS.toMinutes(duration) - (TimeUnit.SECONDS.toHours(duration) * 60)));
        // Worked example: 3725 seconds give hours 1, minutes 62 − 60 = 2 and seconds 3725 − 62·60
        // = 5. On screen, the seconds are formatted as "05".
        fmt = fmt.replace("$s", "" + formatter.format(TimeUnit.SECONDS.toSeconds(duration) - (TimeUnit.SECONDS.toMinutes(duration) * 60)));

        return fmt;
    }

    /**
     * Return the formatted duration
     */
    public String getDisplayDuration(int position) {
        String localReturn;
        if (position >= getRealCount()) {
            localReturn = "";
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            long duration = getDuration(position);
            localReturn = getFormattedDuration(duration, false);
        }
        return localReturn;
    }

    /**
     * Return the formatted duration optimized for text to speech
     */
    public String getReadDuration(int position) {
        String localReturn;
        if (position >= getRealCount()) {
            localReturn = "";
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            long duration = getDuration(position);
            localReturn = getFormattedDuration(duration, true);
        }
        return localReturn;
    }

    /**
     * If the item is new
     */
    public boolean getIsNew(int position) {
        boolean localReturn = false;

        if (position < getRealCount()) {
            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            // The NEW column is 1 for a call not yet seen. getView combines it with the missed
            // type to mark new missed calls.
            localReturn = cursor.getInt(cursor.getColumnIndex(Calls.NEW)) == 1;
        }
        return localReturn;
    }

    /**
     * The type of the element incoming, outgoing or missed
     */
    public int getType(int position) {
        int result;

        if (position >= getRealCount()) {
            // -1 matches none of the Calls type constants. Padding rows therefore get no arrow and
            // no duration.
            result = -1;
        } else {

            if (cursor.getPosition() != position) {
                cursor.moveToPosition(position);
            }
            result = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
        }
        return result;
    }

    /**
     * Return the view of the adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // All three sizes come from the global text size: the name at full size, the date at 0.75
        // of it, and a square icon twice as wide. A size of 20 gives a date of 15 and a 40×40
        // icon.
        float textSize = TextSizeWrapper.getTextSize(0);

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);

            holder = new ViewHolder();
            holder.name = (TextViewList) convertView.findViewById(R.id.garleza_calllog_content_list_name);
            holder.name.setTextSize(textSize);
            holder.date = (TextViewList) convertView.findViewById(R.id.garleza_calllog_content_list_date);
            holder.date.setTextSize(0.75f * textSize);
            holder.date.setTypeface(Typeface.DEFAULT);
            holder.textSize = textSize;

            holder.image = (ImageView) convertView.findViewById(R.id.garleza_calllog_imageview);
            holder.image.setLayoutParams(new LinearLayout.LayoutParams((int) (2 * textSize), (int) (2 * textSize)));

            // Associate the holder to the view
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

            // A recycled view whose holder was built at a different text size is inflated again.
            // This keeps the view from showing stale sizes after the user changes the text size.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);

                holder = new ViewHolder();
                holder.name = (TextViewList) convertView.findViewById(R.id.garleza_calllog_content_list_name);
                holder.name.setTextSize(textSize);
                holder.date = (TextViewList) convertView.findViewById(R.id.garleza_calllog_content_list_date);
                holder.date.setTextSize(0.75f * textSize);
                holder.date.setTypeface(Typeface.DEFAULT);
                holder.textSize = textSize;

                holder.image = (ImageView) convertView.findViewById(R.id.garleza_calllog_imageview);
                holder.image.setLayoutParams(new LinearLayout.LayoutParams((int) (2 * textSize), (int) (2 * textSize)));

                // Associate the holder to the view
                convertView.setTag(holder);
            }
        }

        String name = getName(position);
        String numberDisplay = UtilityBox.getFormattedNumberToDisplay(mContext, getNumber(position));
        // The image is cleared first so that a recycled view never keeps an arrow. Types with no
        // arrow case, and padding rows, stay blank.
        holder.image.setImageDrawable(null);

        if (position < getRealCount()) {

            // The number is checked after formatting. An unknown number uses entry [1] of the
            // unknown-call array. A row with no name shows the number alone, and a named row shows
            // "name (number)".
            if (numberDisplay.equals("-2")) {
                name = mContext.getResources().getStringArray(R.array.garleza_calllog_unknown_call)[1];
            } else if (name == null || name.equals("")) {
                name = numberDisplay;
            } else {
                name = name + " (" + numberDisplay + ")";
            }

            if (getType(position) == Calls.MISSED_TYPE && getIsNew(position)) {
                // A star marks missed calls that are still flagged as new.
                name = "* " + name;
            }

            switch (getType(position)) {
                case Calls.INCOMING_TYPE:
                    holder.image.setImageResource(R.drawable.garleza_calllog_arrowblueleft);
                    break;
                case Calls.OUTGOING_TYPE:
                    holder.image.setImageResource(R.drawable.garleza_calllog_arrowgreenright);
                    break;
                case Calls.MISSED_TYPE:
                    holder.image.setImageResource(R.drawable.garleza_calllog_arrowredleft);
                    break;
            }


            setStatesOnItem(holder.name);
            setStatesOnItem(holder.date);
            setStatesOnItem(convertView);
        } else {
            // Padding rows drop the item states and background, so they show as empty space. Their
            // text comes from getName returning "" past the real count.
            removeStatesOnItem(holder.name);
            removeStatesOnItem(holder.date);
            convertView.setBackgroundDrawable(null);
        }

        holder.name.setText(name);

        // The duration is shown only for incoming and outgoing calls. Other types show just the
        // relative date.
        if (getType(position) == Calls.INCOMING_TYPE || getType(position) == Calls.OUTGOING_TYPE) {
            holder.date.setText(getDisplayDate(position) + " - " + getDisplayDuration(position));
        } else {
            holder.date.setText(getDisplayDate(position));
        }

        return convertView;
    }

    /**
     * Set the cursor of the adapter
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;

        // The listener and notifyDataSetChanged fire only when the new cursor is non-null. Passing
        // null stores it without any notification.
        checkCursorsLoaded();
    }

    /**
     * Notify the adapter of the cursor load success
     */
    public void checkCursorsLoaded() {

        if (cursor != null) {

            if (mListener != null) {
                mListener.onFirstLoadedCursors();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Return the number of real elements in the adapter
     */
    @Override
    public int getRealCount() {
        int count = 0;
        try {
            // A null cursor throws here, and the catch turns that into 0. This is why the count,
            // isEmpty and every bounds check treat a missing cursor as empty.
            count = cursor.getCount();
        } catch (Throwable e) {
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        // Uses the real count, so the thirty padding rows never make the list look non-empty.
        return getRealCount() == 0;
    }

    /**
     * Help manage the View
     */
    static class ViewHolder {
        TextViewList name;
        TextViewList date;
        ImageView image;
        /**
         * The text size this holder's views were built with. getView compares it with the current
         * global size to decide whether to inflate the view again.
         */
        float textSize = 0;
    }

    public interface FirstLoadedCursorsInterface {
        void onFirstLoadedCursors();
    }
}
