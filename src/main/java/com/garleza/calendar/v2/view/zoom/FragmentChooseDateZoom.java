/*
 * Scrollable list of candidate dates or times for one of the event's four date/time fields, built
 * around a DateAdapter. Selecting a row writes its instant into the event's begin or end and
 * notifies the listener. The MENU key opens a precise date or time editor for the row under the
 * cursor. That editor receives a destroy callback which sets killMe, so this list closes itself
 * the next time its view is created.
 */
package com.garleza.calendar.v2.view.zoom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.model.zoom.DateAdapter;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.calendar.v2.view.FragmentEditDate;
import com.garleza.calendar.v2.view.FragmentEditTime;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.List;

public class FragmentChooseDateZoom extends FragmentScreenListDynamic {

    private CalendarHelper.DATATYPE mType = null;
    private EventModel mEvent = null;
    /**
     * Set only by the destroy callback from getContextualMenuScreen; checked in onCreateView.
     */
    private boolean killMe = false;
    private CalendarHelper.CheckFieldListener listener = null;

    public FragmentChooseDateZoom(DateAdapter adapter, EventModel event, CalendarHelper.DATATYPE type, CalendarHelper.CheckFieldListener l){
        // The -1 is passed on unchanged to the list superclass.
        super(adapter, -1);
        mType = type;
        mEvent = event;
        listener = l;
    }

    /**
     * Begin types seed the adapter with the event's begin and end types with its end; any other
     * type leaves the adapter null.
     */
    public static FragmentChooseDateZoom createInstance(Context context, EventModel model, CalendarHelper.DATATYPE type, CalendarHelper.CheckFieldListener l ) {
        DateAdapter adapter = null;
        switch (type) {
            case B_DATE:
                adapter = new DateAdapter(context, model.getBegin(), type);
                break;
            case B_TIME:
                adapter = new DateAdapter(context, model.getBegin(), type);
                break;
            case E_DATE:
                adapter = new DateAdapter(context, model.getEnd(), type);
                break;
            case E_TIME:
                adapter = new DateAdapter(context, model.getEnd(), type);
                break;
        }
        return new FragmentChooseDateZoom(adapter,model, type, l);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting cursor is the adapter's today index, so navigation begins there and not at
        // the top.
        setIndexCursor(getAdapter().getTodayIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Once the detail editor has reported it is done, returning here closes this list too. The
        // view is still created and returned below.
        if (killMe) {
            parent.finishCurrentFragment();
        }
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In blind mode taps are ignored and only keyboard events select a row.
        if (!parent.isBlindMode) {
            vibrate();
            launchAction(position);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The superclass handles the event first, for example moving the cursor, before YES or
        // MENU acts on the cursor's row.
        super.handleKeyEvent(event);

        if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
            launchAction(getIndexCursor());
        }
        else if (event == FragmentKeyboard.KeyboardEventEnum.MENU) {
            FragmentScreen fs = getContextualMenuScreen(getIndexCursor());
            // A null screen, returned for types that are not date or time, is skipped.
            if (fs != null) {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fs, true);
            }
        }
    }

    private void launchAction(int position) {
        // Positions outside 0 to getRealCount() - 1 do nothing, and the screen stays open.
        if (position >= 0 && position < getRealCount()) {
            long oldValue = -1;
            switch (mType) {
                case B_DATE:
                case B_TIME:
                    oldValue = mEvent.getBegin();
                    mEvent.setBegin(getAdapter().getTimeInMillis(position));
                    if (listener != null) {
                        // The listener gets the signed shift of begin, for example 3,600,000 ms
                        // when moving from 10:00 to 11:00.
                        listener.onCheck(mType, mEvent.getBegin() - oldValue);
                    }
                    break;
                case E_DATE:
                case E_TIME:
                    mEvent.setEnd(getAdapter().getTimeInMillis(position));
                    if (listener != null) {
                        // For end fields the listener always receives -1, not a difference.
                        listener.onCheck(mType, -1);
                    }
                    break;
            }
            parent.finishCurrentFragment();
        }
    }

    @Override
    public DateAdapter getAdapter() {
        // The cast holds because both constructors routes give the superclass a DateAdapter, or
        // null from createInstance.
        return (DateAdapter) super.getAdapter();
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.MENU, "\ue063")
            .buildAsList();
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int position) {
        // Only flags this list; it does not finish it, because finishing happens when the view is
        // recreated.
        AgendaHelper.DestroyFragmentCallback destroyCallback = new AgendaHelper.DestroyFragmentCallback() {
            @Override
            public void destroy() {
                killMe = true;
            }
        };

        FragmentScreen fs = null;
        if (mType == CalendarHelper.DATATYPE.B_TIME || mType == CalendarHelper.DATATYPE.E_TIME) {
            // The row's instant seeds the editor, so it opens on the highlighted candidate rather
            // than on the event's stored value.
            fs = new FragmentEditTime(mEvent, mType, getAdapter().getTimeInMillis(position), listener, destroyCallback);
        }
        else if (mType == CalendarHelper.DATATYPE.B_DATE || mType == CalendarHelper.DATATYPE.E_DATE) {
            fs = new FragmentEditDate(mEvent, mType, getAdapter().getTimeInMillis(position), listener, destroyCallback);
        }
        return fs;
    }
}
