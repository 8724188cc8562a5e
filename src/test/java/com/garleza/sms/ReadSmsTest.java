/*
 * Seeds one inbox SMS through SmsApp, opens the app with conversation mode off, and uses key
 * events to reach the detail screen. The body must be on screen and the inbox must hold exactly
 * one row with read=1. MENU must then open the detail menu, and YES on it must lead to the compose
 * screen.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.fragments.FragmentSmsDetail;
import com.garleza.sms.fragments.menu.FragmentSmsDetailMenu;
import com.garleza.sms.utilities.ConversationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Read an SMS from the box (it is marked read) and reply from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ReadSmsTest {
    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void smsIsShownMarkedReadAndAnswered() {
        SmsApp.provider();
        ConversationUtils.setConversationModeEnabled(RuntimeEnvironment.getApplication(), false);
        SmsApp.sms("inbox", "+33655555555", "The parcel has arrived");
        GarlezaSms activity = SmsApp.start();

        SmsApp.key(activity, DOWN, DOWN, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentSmsDetail);
        assertTrue(SmsApp.shown(activity).contains("The parcel has arrived"));
        // The selection read=1 counts only rows already marked read; with a single seeded message,
        // a count of 1 means that message was marked.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read=1", null, null)) {
            assertEquals(1, c.getCount());
        }

        SmsApp.key(activity, MENU);
        assertTrue(SmsApp.screen(activity) instanceof FragmentSmsDetailMenu);
        // YES on the detail menu's first row must switch the screen to the compose fragment.
        SmsApp.key(activity, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentSmsComposeEdit);
    }
}
