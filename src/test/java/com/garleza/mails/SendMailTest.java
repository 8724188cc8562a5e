package com.garleza.mails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.mails.fragments.compose.MailData.TARGET_FIELD;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeEmailAddressCompletion;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/** Job 7: a mailto: link opens the compose screen; the mail goes out over SMTP with its Cc, a copy in Sent. */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest extends MailTestBase {
    @Test
    public void composeFromMailtoAndSend() throws Exception {
        account("secret");
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=Hello%20Bob")));
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        click(row(compose, TARGET_FIELD.ADD_CC));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("carl@localhost");
        key(KeyboardEventEnum.YES);
        click(row(compose, TARGET_FIELD.MESSAGE));
        ((FragmentScreenScrollEditText) screen()).setTextContent("Are you free?");
        key(KeyboardEventEnum.YES);
        click(row(compose, TARGET_FIELD.SEND));
        key(KeyboardEventEnum.YES);
        await(() -> server.getReceivedMessages().length == 2 && count("Sent") == 1);
        MimeMessage sent = server.getReceivedMessages()[0];
        assertEquals("Hello Bob", sent.getSubject());
        assertEquals("carl@localhost", sent.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("Are you free?\n-- \nSent from my phone with K-9 Mail.", sent.getContent().toString().trim().replace("\r", ""));
        assertEquals(1, count("Sent"));
    }

    static int row(FragmentComposeMessage compose, TARGET_FIELD field) {
        for (int i = 0; i < compose.getAdapter().getRealCount(); i++) {
            if (compose.getAdapter().getTargetType(i) == field) {
                return i;
            }
        }
        throw new AssertionError("no row " + field);
    }
}
