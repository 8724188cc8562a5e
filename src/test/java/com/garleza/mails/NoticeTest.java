/*
 * Checks that failures surface as on-screen notices. A refused login must name the account
 * description and address. A send to an SMTP socket that closes at once must show the failure
 * text, and NO must then lead back to the mail list.
 */
package com.garleza.mails;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.FragmentNotifyMessage;
import com.garleza.mails.fragments.compose.MailData.TARGET_FIELD;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeEmailAddressCompletion;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A refused login and a failed send each bring up a notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends MailTestBase {
    @Test
    public void wrongPasswordGivesOneLoginNotice() throws Exception {
        account("wrong");
        open(new Intent(Intent.ACTION_MAIN));
        await(() -> shown().contains("Connection failed"));
        // The expected text joins the description "Home" with the ME address, so both must appear
        // in the notice.
        assertTrue(shown(), shown().contains("Connection failed for Home - " + ME));
    }

    @Test
    public void unreachableSmtpGivesSendNotice() throws Exception {
        // an SMTP server that hangs up at once, before the screen has run anything after the YES
        java.net.ServerSocket hangUp = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // Port 0 picks a free loopback port and the backlog is 1. The 30 second timeout makes
        // accept throw instead of blocking the test for good if the app never connects.
        hangUp.setSoTimeout(30000);
        Account account = account("secret");
        // The transport URI must be saved before the screen opens, so the send reads the hang-up
        // port.
        account.setTransportUri("smtp://localhost:" + hangUp.getLocalPort());
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        open(new Intent(Intent.ACTION_MAIN));
        key(KeyboardEventEnum.MENU);
        choose("composeNewMessage");
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        click(SendMailTest.row(compose, TARGET_FIELD.ADD_TO));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("bob@localhost");
        key(KeyboardEventEnum.YES);
        click(SendMailTest.row(compose, TARGET_FIELD.SEND));
        // The SEND row's YES goes straight to the activity. accept then waits for the client's
        // connection, and close drops it at once, which makes the send fail.
        activity.fireHandleKeyEvent(KeyboardEventEnum.YES);
        hangUp.accept().close();
        // A fixed pause before polling for the failure notice.
        Thread.sleep(1000);
        await(() -> shown().contains("could not be sent"));
        settle();
        assertTrue(shown(), shown().contains("The message could not be sent."));
        // NO dismisses the notice, and the screen below must be the mail list.
        key(KeyboardEventEnum.NO);
        assertTrue(String.valueOf(screen()), screen() instanceof com.garleza.mails.fragments.list.mails.FragmentListMail);
    }
}
