/*
 * Runs the SMS app in its default conversation mode against SmsApp's provider, using key events
 * and direct provider queries. It checks that a thread opens on its messages and marks them read,
 * and that a single message or a whole thread can be deleted. It also checks that an MMS persisted
 * to the outbox is described as being sent rather than as failed.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.garleza.sms.fragments.conversations.FragmentListMessages;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.fragments.conversations.menu.FragmentThreadOptions;
import com.garleza.sms.imported.pdu.EncodedStringValue;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Conversation mode: threads, the messages of one (marked read), deleting a message; the newest thread's options. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    /**
     * The count is taken inside the try, before the cursor is closed; a null where clause counts
     * every row.
     */
    private static int count(GarlezaSms activity, String uri, String where) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse(uri), null, where, null, null)) {
            return c.getCount();
        }
    }

    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void threadOpensReadAndDeletes() {
        SmsApp.provider();
        SmsApp.sms("inbox", "+33622222222", "Are you coming?");
        GarlezaSms activity = SmsApp.start();
        FragmentListThreads threads = (FragmentListThreads) SmsApp.screen(activity);
        // One inbox message gives one thread, whose row shows the message body.
        assertEquals(1, threads.getAdapter().getRealCount());
        assertTrue(threads.getAdapter().getItem(0).toString().contains("Are you coming?"));

        SmsApp.key(activity, YES);
        FragmentListMessages messages = (FragmentListMessages) SmsApp.screen(activity);
        assertEquals(1, messages.getAdapter().getRealCount());
        assertTrue(messages.getAdapter().getItem(0).toString().contains("Are you coming?"));
        // Opening the thread must mark its message read, so no row with read=0 is left.
        assertEquals(0, count(activity, "content://sms", "read=0"));

        // Long-clicking row 0 brings up the prompt that the next YES confirms; once the thread's
        // only message is gone, the app is back on the thread list.
        messages.onItemLongClick(null, null, 0, 0);
        SmsApp.settle();
        SmsApp.key(activity, YES);
        assertEquals(0, count(activity, "content://sms", null));
        assertTrue(SmsApp.screen(activity) instanceof FragmentListThreads);
    }

    @Test
    public void threadIsDeletedFromItsOptions() {
        SmsApp.provider();
        SmsApp.sms("inbox", "+33622222222", "Are you coming?");
        SmsApp.sms("inbox", "+33633333333", "Lunch tomorrow");
        GarlezaSms activity = SmsApp.start();
        // MENU opens the options of the newest thread, the one holding the second message added.
        SmsApp.key(activity, MENU);
        assertTrue(SmsApp.screen(activity) instanceof FragmentThreadOptions);
        // The first YES picks the first option and the second confirms; afterwards one message and
        // one thread remain, the earlier one.
        SmsApp.key(activity, YES, YES);
        assertEquals(1, count(activity, "content://sms", null));
        FragmentListThreads threads = (FragmentListThreads) SmsApp.screen(activity);
        assertEquals(1, threads.getAdapter().getRealCount());
        assertTrue(threads.getAdapter().getItem(0).toString().contains("Are you coming?"));
    }

    @Test
    public void mmsBeingSentIsNotReadAsFailed() throws Exception {
        SmsApp.provider();
        Application app = RuntimeEnvironment.getApplication();
        // A send request to one number with a single text/plain part is built as an outgoing MMS.
        SendReq sending = new SendReq();
        sending.setTo(new EncodedStringValue[]{new EncodedStringValue("+33644444444")});
        PduBody body = new PduBody();
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setName("text.txt".getBytes());
        text.setData("On my way".getBytes());
        body.addPart(text);
        sending.setBody(body);
        PduPersister.getPduPersister(app).persist(sending, Uri.parse("content://mms/outbox"), true, true, null);
        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, YES);
        FragmentListMessages messages = (FragmentListMessages) SmsApp.screen(activity);
        // The MMS is read from the thread's last row.
        String read = messages.getAdapter().getItem(messages.getAdapter().getRealCount() - 1).toString();
        assertTrue(read, read.contains("On my way"));
        assertTrue(read, read.contains(app.getString(R.string.sending_message)));
        // The row must carry the sending label and not the failed one; read is passed as the
        // assertion message so a failure shows the text.
        assertTrue(read, !read.contains(app.getString(R.string.garleza_sms_string_failed)));
    }
}
