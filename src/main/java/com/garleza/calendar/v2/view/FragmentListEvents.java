/*
 * Shows calendar event instances in a list and lets keys move the shown range by day, week, month
 * or year. The EventListQueryHandler runs the queries; its callbacks pass each new cursor to the
 * EventsAdapter and queue position and mode messages. Those messages wait in mPendingMessages
 * until the adapter's DataSetObserver fires, and then go to mHandler, which selects a row or
 * speaks the new view. displayMode picks how keys change the query range and which title
 * displayFromMode sets. When header/footer rows are on, the first and last rows widen the range by
 * 60 days instead of opening an event.
 */
package com.garleza.calendar.v2.view;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.fragments.FragmentDisplayEvent;
import com.garleza.calendar.fragments.menu.FragmentListEventsMenu;
import com.garleza.calendar.v2.model.EventListQueryHandler;
import com.garleza.calendar.v2.model.EventsAdapter;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FragmentListEvents extends FragmentScreenListDynamic
{
    /**
     * View chosen by the number keys and stored in displayMode: DAY, WEEK and MONTH turn
     * header/footer rows off, and ALL (set by ONE) turns them back on.
     */
    public static enum DISPLAY_MODE
    {
        DAY,
        WEEK,
        MONTH,
        ALL
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; onChanged sends every queued message
     * in mPendingMessages to mHandler.
     */
    private DataSetObserver adapterObserver = null;

    private EventListQueryHandler mQueryHandler;
    private ListEventCallback mListEventCallback = null;
    /**
     * Makes onResume start the first query only once, so coming back to this screen keeps the
     * current range and selection.
     */
    private boolean firstCallToQuery = true;
    /**
     * Guarded by its own monitor, because query callbacks add to it and the adapter observer
     * drains it. It holds messages until the adapter reports new data.
     */
    private ArrayList<Message> mPendingMessages = new ArrayList<Message>();
    private Handler mHandler = null;
    /**
     * Starts as ALL. onCreate switches it to DAY in blind mode, and the number keys change it;
     * handleKeyEvent and displayFromMode branch on it.
     */
    private DISPLAY_MODE displayMode = DISPLAY_MODE.ALL;

    private FragmentListEvents(EventsAdapter adapter){
        super(adapter, R.array.garleza_calendar_main_calendar_title);
    }

    /**
     * The only way to build this screen: the constructor is private and gets a new EventsAdapter
     * for the given context, plus the main title array.
     */
    public static FragmentListEvents createInstance(Context c){
        EventsAdapter adapter = new EventsAdapter(c);

        FragmentListEvents r = new FragmentListEvents(adapter);

        return r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Query results come back through these callbacks. changeCursor hands the cursor to the
        // adapter, then sets the title for the current mode. The other two callbacks only queue
        // messages, which are sent once the adapter observer fires.
        mQueryHandler = new EventListQueryHandler(parent, new EventListQueryHandler.QueryHandlerCallback(){
            @Override
            public void changeCursor(Cursor cursor){
                getAdapter().setCursor(cursor);

                displayFromMode();
            }

            // Builds a what=0 message from mHandler when called, so mHandler must already be set.
            // It is created later in onCreate, before any query starts in onResume.
            @Override
            public void setPosition(int position){
                synchronized (mPendingMessages){
                    mPendingMessages.add(mHandler.obtainMessage(0, Integer.valueOf(position)));
                }
            }

            // Queues what=2, which on delivery selects the first row and speaks the new view's
            // name with the title and the selected item.
            @Override
            public void modeChanged(DISPLAY_MODE mode){
                Log.d("FragmentListEvents", "modeChanged mode=" + mode);
                //We set the new mode
                synchronized (mPendingMessages){
                    mPendingMessages.add(mHandler.obtainMessage(2, mode));
                }
            }
        });
        // Messages are sent in the order they were queued, and the list is cleared under the same
        // lock, so none is sent twice.
        adapterObserver = new DataSetObserver(){
            @Override
            public void onChanged(){
                Log.d("FragmentListEvents", "onChanged");
                //We send the pending position and mode messages
                synchronized (mPendingMessages){
                    for (Message msg : mPendingMessages){
                        mHandler.sendMessage(msg);
                    }
                    mPendingMessages.clear();
                }
            }
        };
        // Codes: 0 selects a row, 1 runs the query again at the current cursor index, 2 announces
        // a mode change. The no-argument Handler uses the looper of the thread that runs onCreate.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                case 0:{
                    int position = (Integer) msg.obj;
                    Log.d("FragmentListEvents", "New position=" + position);
                    // -2 selects the last row and -1 the current cursor index. Any other value is
                    // taken as a data position, shifted by one past the header row when
                    // header/footer is on. The result is clamped to [0, realCount-1]; an empty
                    // list gives 0. Example: position 5 with header and 4 rows gives min(6, 3) =
                    // 3.
                    if (position == -2)
                        listViewMenu.setSelection(getRealCount() - 1);
                    else if (position == -1)
                        listViewMenu.setSelection(Math.max(Math.min(getAdapter().isUseHeaderFooter() ? (getIndexCursor() + 1) : getIndexCursor(), getRealCount() - 1), 0));
                    else
                        listViewMenu.setSelection(Math.max(Math.min(getAdapter().isUseHeaderFooter() ? (position + 1) : position, getRealCount() - 1), 0));
                    playAtResume(0);
                }
                    break;
                // Sent by ListEventCallback.refresh, so a detail or menu screen can reload the
                // list while keeping the cursor index.
                case 1:
                    mQueryHandler.startAsyncQueryMove(getIndexCursor());
                    break;

                case 2:{
                    DISPLAY_MODE mode = (DISPLAY_MODE) msg.obj;
                    listViewMenu.setSelection(0);
                    String t2s = "";
                    // DAY and MONTH add a spoken prefix. WEEK only replays the current item and
                    // returns before any announcement. ALL leaves the prefix empty.
                    switch (mode){
                    case DAY:
                        t2s += parent.getString(R.string.day_view);
                        break;
                    case WEEK:
                        playAtResume(0);
                        return;
                    case MONTH:
                        t2s += parent.getString(R.string.month_view);
                        break;
                    }

                    // Joins the prefix, the title audio and the selected item's audio. A ", " goes
                    // between two parts only when both are non-empty, so empty pieces leave no
                    // stray commas.
                    String t = "";
                    t += getTitleAudio();
                    String selection = getAudioToReadOnScroll();
                    if (!TextUtils.isEmpty(t) && !TextUtils.isEmpty(selection)){
                        t += ", ";
                    }
                    t += selection;
                    if (!TextUtils.isEmpty(t2s) && !TextUtils.isEmpty(t)){
                        t2s += ", ";
                    }
                    t2s += t;

                    launchAudioTask(52, t2s);
                }
                    break;
                }
            }
        };
        // Given to the event detail and menu screens, so they can reload or delete without holding
        // this fragment.
        mListEventCallback = new ListEventCallback(){
            @Override
            public void refresh(){
                // Goes through mHandler rather than querying directly, so the reload runs on the
                // handler's thread with the index current at that moment.
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }

            @Override
            public void delete(long eventId){
                // Starts an async delete on the event's own URI (Events.CONTENT_URI plus its id),
                // with no selection; the token 1705 is passed as it is.
                mQueryHandler.startDelete(1705, eventId, Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(eventId)), null, null);
            }
        };

        // Registered before onResume starts the first query, so the messages from that query's
        // callbacks get flushed.
        getAdapter().registerDataSetObserver(adapterObserver);

        // This fragment is the speech engine's init listener; onInitializationComplete replays the
        // current item once it is ready.
        parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setOnInitializationCompleteListener(this);

        // Blind mode starts on a single day, beginning today, without header/footer rows, and
        // onItemClick and ONE do nothing in it. Otherwise header/footer rows are on, and the
        // adapter is told the handler's begin/end range.
        if (parent.isBlindMode){
            displayMode = DISPLAY_MODE.DAY;
            mQueryHandler.adjustBeginToCurrentDay();
            mQueryHandler.adjustEndAsBegin();
        }else{
            getAdapter().setHeaderFooterMode(true);

            getAdapter().updateRange(mQueryHandler.getBegin().getTimeInMillis(), mQueryHandler.getEnd().getTimeInMillis());
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        //We consume request as soon as possible
        if (firstCallToQuery){
            // Runs once per fragment instance, after onCreate has set up the handler, observer and
            // range.
            mQueryHandler.startFirstAsyncQuery();
            firstCallToQuery = false;
        }
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Unregistered before super.onDestroy, so the observer can no longer post to mHandler once
        // the screen is gone.
        getAdapter().unregisterDataSetObserver(adapterObserver);
        super.onDestroy();
    }


    @Override
    public EventsAdapter getAdapter(){
        return (EventsAdapter) super.getAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        // Taps are ignored in blind mode and past the last real row. Otherwise the tapped row
        // becomes the cursor index before the action runs, the same as pressing YES on it.
        if (position < getRealCount() && !parent.isBlindMode){
            vibrate();

            setIndexCursor(position);
            launchAction(position);
        }
    }


    @Override
    public boolean setDividerVisible(){
        return true;
    }

    private void launchAction(int position){
        if (position >= 0 && position < getRealCount()){
            // Header row (position 0): begin moves back 60 days, the adapter range is updated, and
            // a query starts with max(0, realCount-2). With 10 rows that passes 8.
            if (getAdapter().isUseHeaderFooter() && position == 0){
                mQueryHandler.getBegin().add(Calendar.DATE, -60);

                getAdapter().updateRange(mQueryHandler.getBegin().getTimeInMillis(), mQueryHandler.getEnd().getTimeInMillis());

                mQueryHandler.startAsyncQueryKeepLine(Math.max(0, getRealCount() - 2));
            }else if (getAdapter().isUseHeaderFooter() && position == getRealCount() - 1){
                mQueryHandler.getEnd().add(Calendar.DATE, 60);

                getAdapter().updateRange(mQueryHandler.getBegin().getTimeInMillis(), mQueryHandler.getEnd().getTimeInMillis());

                mQueryHandler.startAsyncQuery();
            }else{
                FragmentScreen f = new FragmentDisplayEvent(Long.parseLong(getAdapter().getEventID(position, true)), Long.parseLong(getAdapter().getCalendarID(position, true)), mListEventCallback);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, f, true);
            }
        }
    }

    @Override
    public FragmentScreen.LanguageType getLanguageType(){
        return FragmentScreen.LanguageType.DYNAMIC;
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int position){
        FragmentScreen screen;
        // No menu for header/footer rows or for positions outside [0, realCount). Otherwise it
        // checks write access on the row's calendar: with access the event menu opens, without it
        // a yes/no screen shows the low-access message as both of its strings.
        if ((getAdapter().isUseHeaderFooter() && (position == 0 || position == getRealCount() - 1)) || (position < 0 || position >= getRealCount()))
            screen = null;
        else{
            String id = getAdapter().getEventID(position, true);
            String calId = getAdapter().getCalendarID(position, true);

            screen = Utils.hasWriteAccess(parent.getContentResolver(), Long.parseLong(calId)) ? new FragmentListEventsMenu(Integer.parseInt(id), Long.parseLong(calId), mListEventCallback) : new FragmentScreenScrollYesNo(parent.getString(R.string.garleza_calendar_menu_low_access_level), parent.getString(R.string.garleza_calendar_menu_low_access_level));
        }

        return screen;
    }

    @Override
    public FragmentScreen getGlobalMenuScreen(){
        // Light menu, vox array on a Garleza ROM and zoom array elsewhere. Both IDs are -1 instead
        // of a row's IDs.
        int goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_light_vox;
        if (!UtilityBox.isGarlezaRom(parent))
            goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_light_zoom;

        return new FragmentListEventsMenu(goodMenu, -1L, -1L, mListEventCallback);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event){
        // UP and DOWN are not sent to the superclass here, so DAY mode can catch the list edges
        // first. Every other event goes to the superclass before the switch below.
        if (event != FragmentKeyboard.KeyboardEventEnum.DOWN && event != FragmentKeyboard.KeyboardEventEnum.UP)
            super.handleKeyEvent(event);

        DISPLAY_MODE oldMode = displayMode;
        int position = getIndexCursor();
        switch (event){
        case YES:
            launchAction(getIndexCursor());
            break;
        case UP:
            switch (displayMode){
            case DAY:
                // At the top row, or with an empty list, in DAY mode: the shown day jumps back to
                // the last day within a year that has an event. If no event is found, begin moves
                // back one whole year.
                if (getIndexCursor() == 0 || getRealCount() == 0){
                    vibrate();

                    long begin = haveEventLastYear();
                    if (begin != -1){
                        begin = getTrunkedTimeInMillis(begin);
                        mQueryHandler.getBegin().setTimeInMillis(begin);
                    }else
                        mQueryHandler.addToBegin(Calendar.YEAR, -1);
                    // End follows the new begin. -2 is the same value the position message turns
                    // into the last row.
                    mQueryHandler.adjustEndAsBegin();
                    mQueryHandler.startAsyncQueryMove(-2);
                }else
                    super.handleKeyEvent(event);
                break;
            case MONTH:
            case ALL:
            case WEEK:
            default:
                super.handleKeyEvent(event);
                break;
            }
            break;
        case DOWN:
            switch (displayMode){
            case DAY:
                // Mirror of UP: at the last row, or with an empty list, in DAY mode, it jumps
                // forward to the first event day within a year, or one year ahead if none is
                // found.
                if (getIndexCursor() == getRealCount() - 1 || getRealCount() == 0){
                    vibrate();

                    long begin = haveEventNextYear();
                    Log.d("FragmentListEvents", "haveEventNextYear begin=" + begin);
                    if (begin != -1){
                        begin = getTrunkedTimeInMillis(begin);
                        mQueryHandler.getBegin().setTimeInMillis(begin);
                    }else
                        mQueryHandler.addToBegin(Calendar.YEAR, 1);
                    mQueryHandler.adjustEndAsBegin();
                    mQueryHandler.startAsyncQueryMove(0);
                }else
                    super.handleKeyEvent(event);
                break;
            case MONTH:
            case ALL:
            case WEEK:
            default:
                super.handleKeyEvent(event);
                break;
            }
            break;
        case MENU:
            int goodMenu;

            FragmentListEventsMenu fs;
            // Empty list or header/footer row: light menu with -1 IDs. Otherwise the full menu for
            // the row at the cursor index; note the event ID goes through Integer.parseInt while
            // the calendar ID uses Long.parseLong.
            if (getRealCount() == 0 || (getAdapter().isUseHeaderFooter() && (position == 0 || position == getRealCount() - 1))){
                goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_light_vox;
                if (!UtilityBox.isGarlezaRom(parent))
                    goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_light_zoom;
                fs = new FragmentListEventsMenu(goodMenu, -1L, -1L, mListEventCallback);
            }else{
                goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_vox;
                if (!UtilityBox.isGarlezaRom(parent))
                    goodMenu = R.array.garleza_calendar_menu_list_events_menu_box_zoom;

                String id = getAdapter().getEventID(getIndexCursor(), true);
                String calId = getAdapter().getCalendarID(getIndexCursor(), true);

                fs = new FragmentListEventsMenu(goodMenu, Integer.parseInt(id), Long.parseLong(calId), mListEventCallback);
            }

            launchContextualMenuScreen(fs);
            break;
        case ONE:
            // ONE returns to the full list, except in blind mode. It restores title and
            // header/footer rows, resets the handler to its initial range, tells the adapter that
            // range and starts a first query again.
            if (!parent.isBlindMode){
                displayMode = DISPLAY_MODE.ALL;
                setTitle(R.array.garleza_calendar_main_calendar_title, true);
                restoreHeaderFooter();
                mQueryHandler.initializeInitialPosition();
                getAdapter().updateRange(mQueryHandler.getBegin().getTimeInMillis(), mQueryHandler.getEnd().getTimeInMillis());
                mQueryHandler.startFirstAsyncQuery();
            }
            break;
        case FOUR:
            // Previous day. Coming from ALL, begin first moves to today, so the result is
            // yesterday. From other modes it is the day before the current begin. Example: from
            // WEEK, begin on the week's first day gives the day before that week.
            if (displayMode == DISPLAY_MODE.ALL)
                mQueryHandler.adjustBeginToCurrentDay();
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.addToBegin(Calendar.DATE, -1);
            mQueryHandler.addToEnd(Calendar.DATE, -1);
            displayMode = DISPLAY_MODE.DAY;
            removeHeaderFooter();

            // A new mode runs the mode query, whose modeChanged callback leads to the spoken
            // announcement. The same mode only moves the query and selects row 0.
            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        case FIVE:
            if (displayMode == DISPLAY_MODE.ALL)
                mQueryHandler.adjustBeginToCurrentDay();
            // Previous week: begin snaps to the first day of its week; end is then set from begin
            // and moved back one day, and begin moves back 7 days. Example: a week starting on day
            // 10 gives begin day 3 and end day 9.
            mQueryHandler.setToBegin(Calendar.DAY_OF_WEEK, mQueryHandler.getBegin().getFirstDayOfWeek());
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.addToEnd(Calendar.DATE, -1);
            mQueryHandler.addToBegin(Calendar.DATE, -7);
            displayMode = DISPLAY_MODE.WEEK;
            removeHeaderFooter();

            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        case SIX:
            // Previous month, counted from the current begin whatever the mode (no reset to today
            // from ALL). Begin goes back a month to its first day, and end gets that month's
            // actual last day. Example: from March, February 1 to February 28, or 29 in a leap
            // year.
            mQueryHandler.addToBegin(Calendar.MONTH, -1);
            mQueryHandler.setToBegin(Calendar.DATE, mQueryHandler.getBegin().getActualMinimum(Calendar.DATE));
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.setToEnd(Calendar.DATE, mQueryHandler.getBegin().getActualMaximum(Calendar.DATE));

            displayMode = DISPLAY_MODE.MONTH;
            removeHeaderFooter();

            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        case SEVEN:
            // Next day, mirror of FOUR: from ALL it is tomorrow, otherwise the day after the
            // current begin.
            if (displayMode == DISPLAY_MODE.ALL)
                mQueryHandler.adjustBeginToCurrentDay();
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.addToBegin(Calendar.DATE, 1);
            mQueryHandler.addToEnd(Calendar.DATE, 1);
            displayMode = DISPLAY_MODE.DAY;
            removeHeaderFooter();

            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        case EIGHT:
            if (displayMode == DISPLAY_MODE.ALL)
                mQueryHandler.adjustBeginToCurrentDay();
            // Next week: begin snaps to its week's first day and moves 7 days ahead, and end is 6
            // days after it, covering that whole week.
            mQueryHandler.setToBegin(Calendar.DAY_OF_WEEK, mQueryHandler.getBegin().getFirstDayOfWeek());
            mQueryHandler.addToBegin(Calendar.DATE, 7);
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.addToEnd(Calendar.DATE, 6);
            displayMode = DISPLAY_MODE.WEEK;
            removeHeaderFooter();

            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        case NINE:
            // Next month, mirror of SIX: begin moves one month ahead to its first day, and end
            // gets that month's actual last day.
            mQueryHandler.addToBegin(Calendar.MONTH, 1);
            mQueryHandler.setToBegin(Calendar.DATE, mQueryHandler.getBegin().getActualMinimum(Calendar.DATE));
            mQueryHandler.adjustEndAsBegin();
            mQueryHandler.setToEnd(Calendar.DATE, mQueryHandler.getBegin().getActualMaximum(Calendar.DATE));

            displayMode = DISPLAY_MODE.MONTH;
            removeHeaderFooter();

            if (oldMode != displayMode)
                mQueryHandler.startAsyncQueryForMode(displayMode);
            else
                mQueryHandler.startAsyncQueryMove(0);
            break;
        default:
            break;
        }
    }

    /**
     * Changes the adapter mode only when it differs, so repeated day/week/month keys do not switch
     * the adapter again.
     */
    private void removeHeaderFooter(){
        if (getAdapter().isUseHeaderFooter())
            getAdapter().setHeaderFooterMode(false);
    }

    private void restoreHeaderFooter(){
        if (!getAdapter().isUseHeaderFooter())
            getAdapter().setHeaderFooterMode(true);
    }

    /**
     * Actions that other screens call back into this list: reload at the current index, or delete
     * one event by ID.
     */
    public static interface ListEventCallback
    {
        abstract void refresh();

        abstract void delete(long eventId);
    }

    /**
     * Sets hour, minute and second to zero in the default time zone; the millisecond field is left
     * as it is.
     */
    private long getTrunkedTimeInMillis(long timeInMillis){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        return c.getTimeInMillis();
    }

    private long haveEventNextYear(){
        // Synchronous search from the day after begin to one year after begin, run on the calling
        // thread before any async query. The window is also converted to UTC to match all-day
        // rows.
        long newBegin = getTimeDelta(mQueryHandler.getBegin(), Calendar.DATE, 1);
        long newEnd = getTimeDelta(mQueryHandler.getBegin(), Calendar.YEAR, 1);

        long newUTCBegin = Utils.convertAlldayLocalToUTC(null, newBegin, TimeZone.getDefault().getID());
        long newUTCEnd = Utils.convertAlldayLocalToUTC(null, newEnd, TimeZone.getDefault().getID());

        Log.d("FragmentListEvents", "haveEventNextYear getBegin=" + newBegin + " end=" + newEnd);

        Uri uri = EventListQueryHandler.buildQueryUri(newBegin, newEnd);
        String[] args = new String[]{String.valueOf(newUTCBegin), String.valueOf(newUTCEnd)};
        // Keeps visible rows that are either timed, or all-day and overlapping the UTC window.
        // Rows are sorted by begin, so the first row is the earliest event.
        final Cursor c = parent.getContentResolver().query(uri, EventListQueryHandler.PROJECTION, "visible=1 AND (allDay=0 OR (end>? AND begin<?))", args, "begin ASC");

        if (c != null){
            try{
                Log.d("FragmentListEvents", "count=" + c.getCount());
                if (c.getCount() > 0){
                    c.moveToFirst();
                    long begin = c.getLong(c.getColumnIndex(CalendarContract.Instances.BEGIN));
                    // All-day begins are stored in UTC, so they are converted to local time plus
                    // one second before use.
                    if (c.getInt(c.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1)
                        begin = Utils.convertAlldayUtcToLocal(null, begin, TimeZone.getDefault().getID()) + 1000;

                    // Never earlier than the day after the current begin; -1 means no cursor or no
                    // row.
                    return Math.max(begin, newBegin);
                }
            }finally{
                c.close();
            }
        }

        return -1;
    }

    private long getTimeDelta(Calendar e, int timeField, int nextItem){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(e.getTimeInMillis());
        c.add(timeField, nextItem);

        return c.getTimeInMillis();
    }

    private long haveEventLastYear(){
        Log.d("FragmentListEvents", "Current: b=" + mQueryHandler.getBegin().getTimeInMillis() + " e=" + mQueryHandler.getEnd().getTimeInMillis());
        // Mirror search from one year before end to the day before end, for the UP jump.
        long newBegin = getTimeDelta(mQueryHandler.getEnd(), Calendar.YEAR, -1);
        long newEnd = getTimeDelta(mQueryHandler.getEnd(), Calendar.DATE, -1);
        long newUTCBegin = Utils.convertAlldayLocalToUTC(null, newBegin, TimeZone.getDefault().getID());
        long newUTCEnd = Utils.convertAlldayLocalToUTC(null, newEnd, TimeZone.getDefault().getID());

        Uri uri = EventListQueryHandler.buildQueryUri(newBegin, newEnd);
        String[] args = new String[]{String.valueOf(newUTCBegin), String.valueOf(newUTCEnd)};
        final Cursor c = parent.getContentResolver().query(uri, EventListQueryHandler.PROJECTION, "visible=1 AND (allDay=0 OR (end>? AND begin<?))", args, "begin ASC");

        if (c != null){
            try{
                Log.d("FragmentListEvents", "count=" + c.getCount());

                if (c.getCount() > 0){
                    // Last row by begin order, i.e. the event that starts latest, and its END is
                    // used.
                    c.moveToLast();
                    long end = c.getLong(c.getColumnIndex(CalendarContract.Instances.END));
                    // All-day ends are converted to local time minus one second. An all-day event
                    // ending at local midnight of day D+1 gives 23:59:59 of D, which truncates to
                    // day D.
                    if (c.getInt(c.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1)
                        end = Utils.convertAlldayUtcToLocal(null, end, TimeZone.getDefault().getID()) - 1000;

                    // Capped at the day before the current end; -1 means nothing was found.
                    return Math.min(end, newEnd);
                }
            }finally{
                c.close();
            }
        }

        return -1;

    }

    /**
     * Runs after each cursor change. DAY, WEEK and MONTH set a title from begin: an abbreviated
     * form first, and a full form ending in ", " second. They select row 0 when the list has rows.
     * ALL keeps the current title.
     */
    private void displayFromMode(){
        Log.d("FragmentListEvents", "displayFromMode displayMode=" + displayMode);
        switch (displayMode){
        case DAY:
            setTitle(DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY), DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY) + ", ", true);
            if (getRealCount() > 0)
                listViewMenu.setSelection(0);
            break;
        case WEEK:
            // Index 0 of the week-of string array prefixes the first title string and index 1 the
            // second.
            setTitle(parent.getResources().getStringArray(R.array.garleza_calendar_string_week_of)[0] + " " + DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE), parent.getResources().getStringArray(R.array.garleza_calendar_string_week_of)[1] + " " + DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE) + ", ", true);
            if (getRealCount() > 0)
                listViewMenu.setSelection(0);
            break;
        case MONTH:
            setTitle(DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR), DateUtils.formatDateTime(parent, mQueryHandler.getBegin().getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR) + ", ", true);
            if (getRealCount() > 0)
                listViewMenu.setSelection(0);
            break;
        case ALL:
            break;
        }
    }

    /**
     * Fired by the speech engine registered in onCreate; replays the current item once speech can
     * be played.
     */
    @Override
    public void onInitializationComplete(){
        Log.d("FragmentListEvents", "onInitializationComplete");
        super.playAtResume(0);
    }

    @Override
    protected String getElementAudioToReadOnScroll(){
        String result = super.getElementAudioToReadOnScroll();

        // A null or empty item text is spoken as the no-element message, so an empty day or range
        // still says something.
        if (result == null || result.equals(""))
            result = parent.getString(R.string.garleza_calendar_message_no_element);

        return result;
    }
}
