/*
 * Delivers one text mail, then checks the listed subject and that the server still shows it
 * unread. It opens the row and waits for the display screen and for the SEEN flag on the server.
 * Then the body and the sender's address must appear on screen.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.Flags;

/** The inbox lists the server's mail, still unread there; opening one shows it and marks it read there. */
@RunWith(RobolectricTestRunner.class)
public class ReadMailTest extends MailTestBase {
    /**
     * Reads the SEEN flag of the first INBOX message. Exceptions give false, so await retries
     * instead of failing.
     */
    private boolean seen() {
        try {
            return onServer("INBOX").get(0).isSet(Flags.Flag.SEEN);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void listAndReadInbox() throws Exception {
        account("secret");
        GreenMailUtil.sendTextEmail(ME, "ann@localhost", "Lunch", "See you at noon.", server.getSmtp().getServerSetup());
        open(new Intent(Intent.ACTION_MAIN));
        FragmentListMail list = (FragmentListMail) screen();
        // The first message row is 1 when the compose button occupies row 0, otherwise 0.
        int first = list.getAdapter().isComposeButtonEnabled() ? 1 : 0;
        await(() -> list.getSelectedMessage(first) != null);
        assertEquals("Lunch", list.getSelectedMessage(first).getSubject());
        assertFalse(seen());
        // Simulates a tap with no parent or view, passing the row index as both position and id.
        list.onItemClick(null, null, first, first);
        await(() -> screen() instanceof FragmentDisplayMail && seen());
        assertTrue(seen());
        await(() -> shown().contains("See you at noon."));
        assertTrue(shown(), shown().contains("See you at noon.") && shown().contains("ann@localhost"));
    }
}
