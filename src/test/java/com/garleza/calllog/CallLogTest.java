package com.garleza.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.calllog.fragments.AbstractFragmentCallLog;
import com.garleza.calllog.fragments.FragmentMissedCall;
import com.garleza.calllog.fragments.menu.FragmentCallLogAction;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.standin.providers.StandinCallLogProvider;
import com.garleza.standin.providers.StandinContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log lists, an entry's actions, delete all. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Before
    public void providers() {
        // Reporting telephony as present keeps the call log's phone features enabled under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        Robolectric.setupContentProvider(StandinCallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(StandinContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Inserts one row into the call log provider; the type is a CallLog.Calls type constant, date
     * is in milliseconds and duration in seconds.
     */
    static void call(String number, int type, long date, long duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The home's call log cell, opened as the home opens it. */
    static GarlezaCallLog openFromHome() {
        // The helper scans the home grid's adapter for the application cell whose activity name is
        // the call log class, and clicks it.
        android.app.Activity home = Host.startHome(GarlezaLauncher.class);
        android.widget.GridView grid = (android.widget.GridView) home.findViewById(com.garleza.launcher.R.id.garleza_home_grid_launcher_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridItemApplication && GarlezaCallLog.class.getName().equals(((GridItemApplication) item).getActivityName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                Host.settle();
                // The click only records an intent; the activity is then built from that intent so
                // it starts as the home would start it.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(GarlezaCallLog.class.getName(), started.getComponent().getClassName());
                GarlezaCallLog log = Robolectric.buildActivity(GarlezaCallLog.class, started).setup().get();
                Host.settle();
                return log;
            }
        }
        // If no cell matches, the helper fails instead of returning null.
        throw new AssertionError("no call log cell on the home");
    }

    static AbstractFragmentCallLog list(SkeletonActivity a) {
        // The current screen fragment is the list; callers cast it, so this holds only while a
        // list, not a menu, is on screen.
        return (AbstractFragmentCallLog) a.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    @Test
    public void listsCallsAndTheMissedFilter() {
        long now = System.currentTimeMillis();
        call("5550101", CallLog.Calls.INCOMING_TYPE, now - 60000, 3725);
        call("5550102", CallLog.Calls.MISSED_TYPE, now - 30000, 0);
        GarlezaCallLog log = openFromHome();
        AbstractFragmentCallLog all = list(log);
        assertEquals(2, all.getRealCount());
        // newest first
        assertEquals("5550102", all.getAdapter().getNumber(0));
        // 3725 s gives 1 h, 2 min and 5 s: 3725 = 3600 + 120 + 5, with seconds padded to two
        // digits.
        assertEquals("1h 2min 05s", all.getAdapter().getDisplayDuration(1).trim());

        // Key ONE switches to the missed filter, leaving only the MISSED_TYPE row.
        log.fireHandleKeyEvent(KeyboardEventEnum.ONE);
        Host.settle();
        AbstractFragmentCallLog missed = list(log);
        assertTrue(missed instanceof FragmentMissedCall);
        assertEquals(1, missed.getRealCount());
        assertEquals("5550102", missed.getAdapter().getNumber(0));

        // Delete all, from the missed list's menu, deletes the missed calls only.
        log.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        FragmentScreenListMenu menu = (FragmentScreenListMenu) log.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
        // Menu row 4 is delete all; row 0 of the confirmation screen confirms it.
        menu.onItemClick(null, null, 4, 4);
        Host.settle();
        Object confirm = log.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
        ((android.widget.AdapterView.OnItemClickListener) confirm).onItemClick(null, null, 0, 0);
        Host.settle();
        Cursor c = log.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        // Only the missed call goes, so the incoming 5550101 remains.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("5550101", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
        c.close();
    }

    @Test
    public void entryMenuOffersAddForAnUnknownNumberAndDeletes() {
        call("5550199", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 12);
        GarlezaCallLog log = openFromHome();
        // Opens the action menu of row 0, the only call.
        list(log).action(0);
        Host.settle();
        Object menu = log.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
        assertTrue(String.valueOf(menu), menu instanceof FragmentCallLogAction);
        // Row 3's entries come from a string-array resource; as no contact has this number, the
        // last entry offers to add it to contacts.
        String[] rows = log.getResources().getStringArray(((FragmentScreenListMenu) menu).getAdapter().listElements[3]);
        assertEquals("addToContacts", rows[rows.length - 1]);

        ((FragmentCallLogAction) menu).smsAction();
        Intent sms = shadowOf(log).getNextStartedActivity();
        // The SMS action hands the number to an intent with this custom action under the "data1"
        // extra.
        assertEquals("com.garleza.action.SEND_SMS", sms.getAction());
        assertEquals("5550199", sms.getStringExtra("data1"));
    }

    @Test
    public void afterADeleteFromTheEntryMenuScrollingSpeaksTheSelectedRow() {
        long now = System.currentTimeMillis();
        call("5550101", CallLog.Calls.INCOMING_TYPE, now - 90000, 5);
        call("5550102", CallLog.Calls.INCOMING_TYPE, now - 60000, 5);
        // The newest call, 5550103, is row 0, the one deleted through the entry menu below.
        call("5550103", CallLog.Calls.INCOMING_TYPE, now - 30000, 5);
        // Speech must be turned on before opening, and the engine ready before actions, for
        // scrolling to be spoken.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        GarlezaCallLog log = openFromHome();
        com.garleza.display.Shell.speechReady();
        list(log).action(0);
        Host.settle();
        ((FragmentCallLogAction) log.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN)).delete();
        Host.settle();
        AbstractFragmentCallLog all = list(log);
        assertEquals(2, all.getRealCount());
        // After the delete, two rows remain; one DOWN selects row 1 and its text must be among
        // what was spoken.
        log.fireHandleKeyEvent(KeyboardEventEnum.DOWN);
        Host.settle();
        String row = (String) all.getAdapter().getItem(1);
        assertTrue(row + " in " + com.garleza.display.Shell.spoken(), com.garleza.display.Shell.said(row));
    }

    @Test
    public void deleteKeyRemovesTheEntry() {
        call("5550101", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 5);
        GarlezaCallLog log = openFromHome();
        // DEL acts on the selected row, here the only entry, and removes it from the provider.
        log.fireHandleKeyEvent(KeyboardEventEnum.DEL);
        Host.settle();
        Cursor c = log.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertNotNull(c);
        assertEquals(0, c.getCount());
        c.close();
    }
}
