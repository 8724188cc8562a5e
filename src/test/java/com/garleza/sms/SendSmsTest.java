/*
 * Starts the compose flow with two recipients joined by a semicolon, types the body, and passes
 * through the multi-recipient submit screen with YES. Each recipient must get its own outbox row
 * with the same body. The last SmsManager text send must go to the second number, and the activity
 * must finish.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.garleza.sms.fragments.FragmentScreenMultiReceiversSubmit;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Send an SMS to several recipients (a contact group's numbers). */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {
    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void groupMessageGoesToEachRecipient() {
        SmsApp.provider();
        GarlezaSms activity = SmsApp.start(new Intent("com.garleza.action.SEND_SMS")
                .putExtra("com.garleza.extra.MULTI_RECIPIENTS", "+33633333333;+33644444444"));
        FragmentSmsComposeEdit compose = (FragmentSmsComposeEdit) SmsApp.screen(activity);
        compose.setTextContent("Meeting moved to 3 pm");
        SmsApp.key(activity, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentScreenMultiReceiversSubmit);
        SmsApp.key(activity, YES);

        // Sorting by address fixes the row order, so moveToFirst lands on the lower number, the
        // one listed first in the extra.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, "address")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("+33633333333", c.getString(c.getColumnIndex("address")));
            assertEquals("Meeting moved to 3 pm", c.getString(c.getColumnIndex("body")));
        }
        // The shadow keeps only the last text sent, so the sends must follow the order in which
        // the numbers appear in the extra.
        assertEquals("+33644444444", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(activity.isFinishing());
    }
}
