/*
 * Drives the notification screen from the intent a sender would build. The test first checks that
 * the manifest routes the NOTIFY_MESSAGE action to NotificationsActivity. It then starts the
 * activity through Shell, has it speak the message and closes it with the keyboard.
 */
package com.garleza.romapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.romapp.notifications.NotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification message screen opened by the NOTIFY_MESSAGE action (as PhoneUtils sends it). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /** The message is spoken with its audio text; YES closes the screen. */
    @Test
    public void showsSpeaksAndCloses() {
        Intent intent = new Intent("com.garleza.action.NOTIFY_MESSAGE")
                .putExtra("com.garleza.extra.NOTIFY_MESSAGE_CONTENT", "No network")
                .putExtra("com.garleza.extra.NOTIFY_MESSAGE_CONTENT_AUDIO", "There is no network");
        // resolveActivity with no flags returns the matching manifest entry; if the action were
        // not declared, info would be null and the next line would throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(NotificationsActivity.class.getName(), info.activityInfo.name);
        NotificationsActivity activity = Shell.start(NotificationsActivity.class, intent);
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        // The failure message is everything Shell recorded as spoken, so a failed check shows what
        // was heard instead of the audio extra, which is the text that must be spoken rather than
        // the displayed content.
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("There is no network"));
        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(activity.isFinishing());
    }
}
