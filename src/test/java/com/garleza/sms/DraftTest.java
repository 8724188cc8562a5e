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

/** Job 18: a message left unsent is saved as a draft, and the draft reopens with its text. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void draftIsSavedAndReopened() {
        SmsApp.provider();
        ConversationUtils.setConversationModeEnabled(RuntimeEnvironment.getApplication(), false);
        GarlezaSms writing = SmsApp.start(new Intent("com.garleza.action.SEND_SMS").putExtra("data1", "+33677777777"));
        ((FragmentSmsComposeEdit) SmsApp.screen(writing)).setTextContent("Half-written note");
        SmsApp.key(writing, NO, YES);
        try (Cursor c = writing.getContentResolver().query(Uri.parse("content://sms/draft"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Half-written note", c.getString(c.getColumnIndex("body")));
        }

        GarlezaSms reading = SmsApp.start();
        SmsApp.key(reading, DOWN, DOWN, YES);
        FragmentSmsComposeEdit compose = (FragmentSmsComposeEdit) SmsApp.screen(reading);
        assertEquals("Half-written note", compose.getEditTextContent());
    }
}
