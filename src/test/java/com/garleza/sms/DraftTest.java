/*
 * Drives the app through key events under Robolectric to check the draft lifecycle. A message is
 * composed to one number, then left with NO and YES, and the draft provider must then hold one row
 * whose body is the typed text. A newly started activity must list that draft with its number in
 * grouped form and reopen it in the compose screen with the same text. After two YES keys, the
 * message must be in the outbox and the draft table must be empty.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.NO;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.utilities.ConversationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message left unsent is saved as a draft, listed with its recipient; it reopens with its text and goes once sent. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    @After
    public void tearDown() {
        SmsApp.close();
    }

    /**
     * Counts the rows the app's content resolver returns for a content URI, with no projection,
     * selection or sort order; try-with-resources closes the cursor.
     */
    private static int count(GarlezaSms activity, String uri) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void draftIsSavedAndReopened() {
        SmsApp.provider();
        // The key sequences below run against the app with conversation mode switched off.
        ConversationUtils.setConversationModeEnabled(RuntimeEnvironment.getApplication(), false);
        GarlezaSms writing = SmsApp.start(new Intent("com.garleza.action.SEND_SMS").putExtra("data1", "+33677777777"));
        ((FragmentSmsComposeEdit) SmsApp.screen(writing)).setTextContent("Half-written note");
        // NO then YES leaves the compose screen, and the query that follows requires exactly one
        // draft holding the typed text.
        SmsApp.key(writing, NO, YES);
        try (Cursor c = writing.getContentResolver().query(Uri.parse("content://sms/draft"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Half-written note", c.getString(c.getColumnIndex("body")));
        }

        GarlezaSms reading = SmsApp.start();
        SmsApp.key(reading, DOWN, DOWN);
        // The listing must show the recipient with its digits grouped after the country code, not
        // in the stored form; the whole shown text is the failure message.
        assertTrue(SmsApp.shown(reading), SmsApp.shown(reading).contains("+33 6 77 77 77 77"));
        SmsApp.key(reading, YES);
        FragmentSmsComposeEdit compose = (FragmentSmsComposeEdit) SmsApp.screen(reading);
        assertEquals("Half-written note", compose.getEditTextContent());
        // Sending the reopened draft must both add one outbox row and remove the draft, so the
        // draft count drops from 1 to 0.
        SmsApp.key(reading, YES, YES);
        assertEquals(1, count(reading, "content://sms/outbox"));
        assertEquals(0, count(reading, "content://sms/draft"));
    }
}
