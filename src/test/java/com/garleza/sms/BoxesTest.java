/*
 * Runs the SMS app against the message provider prepared by SmsApp, with conversation mode off and
 * one inbox message seeded. It drives the app by key events and checks four things: listing the
 * main box and switching it to MMS, deleting a whole box from the menu, downloading a pending MMS
 * on request, and deleting the message named in the confirmation.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DEL;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.MmsBoxAdapter;
import com.garleza.sms.fragments.FragmentMessageBox;
import com.garleza.sms.utilities.ConversationUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message boxes with the SMS/MMS switch, and deleting a whole box. */
@RunWith(RobolectricTestRunner.class)
public class BoxesTest {
    @Before
    public void setUp() {
        SmsApp.provider();
        // Conversation mode is switched off before start, so the app opens on the message box list
        // rather than the thread list.
        ConversationUtils.setConversationModeEnabled(RuntimeEnvironment.getApplication(), false);
        SmsApp.sms("inbox", "+33611111111", "See you at noon");
    }

    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void mainBoxListsMessagesAndSwitchesToMms() {
        GarlezaSms activity = SmsApp.start();
        MessageBoxAdapter adapter = ((FragmentMessageBox) SmsApp.screen(activity)).getAdapter();
        // One stored message yields three rows, with its text on row 2 after two other rows.
        assertEquals(3, adapter.getRealCount());
        assertTrue(adapter.getItem(2).contains("See you at noon"));

        // DOWN then YES on the main box swaps the list's adapter for the MMS one.
        SmsApp.key(activity, DOWN, YES);
        assertTrue(((FragmentMessageBox) SmsApp.screen(activity)).getAdapter() instanceof MmsBoxAdapter);
    }

    @Test
    public void deleteAllEmptiesTheBox() {
        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, MENU);
        // Seven DOWN steps from the top of the menu reach the delete-all entry; the first YES
        // picks it and the second confirms.
        for (int i = 0; i < 7; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, YES);
        SmsApp.key(activity, YES);
        // The provider is queried directly, so the count shows rows really deleted and not just
        // hidden from the list.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void pendingMmsIsDownloadedOnRequest() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Auto retrieval is turned off so the pushed notification stays pending until asked for;
        // the data state is set to connected so the download request can go ahead.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_mms_auto_retrieval", false).commit();
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDataState(android.telephony.TelephonyManager.DATA_CONNECTED);
        // The receiver gets a WAP push delivery carrying the notification bytes from
        // MmsDownloadTest, the way an incoming MMS notification arrives.
        new com.garleza.sms.imported.transaction.SmsReceiver().onReceive(app,
                new android.content.Intent(android.provider.Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).putExtra("data", MmsDownloadTest.notification()));
        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, DOWN, YES);
        SmsApp.key(activity, DOWN, DOWN, YES);
        // The intent from ReceiveTest.started must target TransactionService and carry type 1 and
        // the uri of the stored notification.
        android.content.Intent retrieve = ReceiveTest.started(null);
        assertEquals(com.garleza.sms.imported.transaction.TransactionService.class.getName(), retrieve.getComponent().getClassName());
        assertEquals(1, retrieve.getIntExtra("type", 0));
        try (Cursor c = activity.getContentResolver().query(Uri.parse(retrieve.getStringExtra("uri")), null, null, null, null)) {
            c.moveToFirst();
            // The st column of the row at that uri must hold 136 once the download is requested.
            assertEquals(136, c.getInt(c.getColumnIndex("st")));
        }
    }

    @Test
    public void deleteRemovesTheMessageShownInTheConfirmation() {
        SmsApp.sms("inbox", "+33622222222", "Bring the keys");
        GarlezaSms activity = SmsApp.start();
        MessageBoxAdapter adapter = ((FragmentMessageBox) SmsApp.screen(activity)).getAdapter();
        // The seeded message sits on row 2 or row 3 depending on list order, so the test finds it
        // and moves DOWN that many times.
        int shown = adapter.getItem(2).contains("See you at noon") ? 2 : 3;
        for (int i = 0; i < shown; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, DEL);
        // With shown 2 this reads row 3, and with shown 3 it reads row 2, the other message's row;
        // the delete that follows must still remove the message that was confirmed.
        adapter.getItem(5 - shown); // the list redraws the other row while the confirmation is up
        SmsApp.key(activity, YES);
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Only the second message remains, proving the first was the one removed.
            assertEquals("Bring the keys", c.getString(c.getColumnIndex("body")));
        }
    }
}
