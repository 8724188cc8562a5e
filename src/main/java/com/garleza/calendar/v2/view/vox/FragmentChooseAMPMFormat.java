/*
 * Menu offering AM and PM for a time that is being edited. Each choice sets the AM_PM field on the
 * shared calendar passed in, shows the resulting time in a toast, writes that instant into the
 * event's begin or end according to mType, reports the change in milliseconds to the listener,
 * runs the destroy callback and then closes this screen.
 */
package com.garleza.calendar.v2.view.vox;

import android.text.format.DateUtils;
import android.widget.Toast;

import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.util.Calendar;

public class FragmentChooseAMPMFormat extends FragmentScreenListMenu {

    /**
     * Owned by the caller and changed in place, so the caller sees the new AM/PM value after a
     * choice.
     */
    private Calendar tmpCal = null;
    private EventModel mEvent = null;
    private CalendarHelper.DATATYPE mType = null;
    private CalendarHelper.CheckFieldListener listener = null;
    private AgendaHelper.DestroyFragmentCallback destroy = null;

    public FragmentChooseAMPMFormat(EventModel model, Calendar tmpCalendar, CalendarHelper.DATATYPE type, CalendarHelper.CheckFieldListener l, AgendaHelper.DestroyFragmentCallback d) {
        super(R.array.garleza_calendar_edit_am_pm_format_menu, R.layout.layout_list_item, R.array.garleza_calendar_edit_am_pm_format_title);
        tmpCal = tmpCalendar;
        mEvent = model;
        listener = l;
        destroy = d;
        mType = type;
    }

    public void action_am() {
        // Both start at -1, so a type other than B_TIME or E_TIME reports a difference of 0.
        long old = -1,newer = -1;
        // Calendar keeps the 12-hour HOUR field and recomputes the hour of day from it, for
        // example 9:30 becoming 21:30 when PM is chosen.
        tmpCal.set(Calendar.AM_PM, Calendar.AM);
        Toast.makeText(parent, DateUtils.formatDateTime(parent, tmpCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME), Toast.LENGTH_LONG).show();
        if (mType == CalendarHelper.DATATYPE.B_TIME) {
            old = mEvent.getBegin();
            mEvent.setBegin(tmpCal.getTimeInMillis());
            // Read back from the event rather than from tmpCal, so the reported difference
            // reflects what the model stored.
            newer = mEvent.getBegin();
        }
        else if (mType == CalendarHelper.DATATYPE.E_TIME) {
            old = mEvent.getEnd();
            mEvent.setEnd(tmpCal.getTimeInMillis());
            newer = mEvent.getEnd();
        }
        if (listener != null) {
            // If tmpCal held the same instant as begin at 9:30 AM, choosing PM here gives a
            // difference of 43,200,000 ms.
            listener.onCheck(mType, newer-old);
        }
        // Runs before this screen closes, letting the screen that supplied the callback react
        // first.
        if (destroy != null) {
            destroy.destroy();
        }
        parent.finishCurrentFragment();
    }

    /**
     * Mirrors action_am with Calendar.PM.
     */
    public void action_pm() {
        long old = -1,newer = -1;
        tmpCal.set(Calendar.AM_PM, Calendar.PM);
        Toast.makeText(parent, DateUtils.formatDateTime(parent, tmpCal.getTimeInMillis(),DateUtils.FORMAT_SHOW_TIME), Toast.LENGTH_LONG).show();
        if (mType == CalendarHelper.DATATYPE.B_TIME) {
            old = mEvent.getBegin();
            mEvent.setBegin(tmpCal.getTimeInMillis());
            newer = mEvent.getBegin();
        }
        else if (mType == CalendarHelper.DATATYPE.E_TIME) {
            old = mEvent.getEnd();
            mEvent.setEnd(tmpCal.getTimeInMillis());
            newer = mEvent.getEnd();
        }
        if (listener != null) {
            listener.onCheck(mType, newer - old);
        }
        if (destroy != null) {
            destroy.destroy();
        }
        parent.finishCurrentFragment();
    }
}
