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

/**
 * Job 7: a mailto: link opens the compose screen; a Cc is completed from the phone's contacts; the mail goes out
 * over SMTP, a copy in Sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest extends MailTestBase {
    @Test
    public void composeFromMailtoAndSend() throws Exception {
        account("secret");
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=Hello%20Bob")));
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        org.robolectric.Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        click(row(compose, TARGET_FIELD.ADD_CC));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("car");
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

    /** The phone's contacts: one e-mail address, found by any part of its name. */
    public static class PhoneContacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            if ("Carl Doe".toLowerCase().contains(uri.getLastPathSegment())) {
                c.addRow(new Object[]{1, "Carl Doe", "carl@localhost"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
