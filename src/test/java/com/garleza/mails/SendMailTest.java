/*
 * Checks composing from outside the app. A mailto: intent fills the compose screen, a Cc is
 * completed from contacts written through the contacts provider, and the sent mail is checked on
 * the server along with the Sent folder count. An EXTRA_EMAIL array also fills the recipient.
 * row() and contact() are static so other tests can locate compose rows by field.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.compose.MailData.TARGET_FIELD;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeEmailAddressCompletion;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.standin.providers.StandinContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/**
 * A mailto: link opens the compose screen with its subject and body; a Cc is completed from the phone's
 * contacts (a word of a name typed, another contact listed first); the mail goes out over SMTP, a copy in Sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest extends MailTestBase {
    @Test
    public void composeFromMailtoAndSend() throws Exception {
        account("secret");
        // In the query, %20 decodes to a space and %3F to "?", giving the subject "Hello Bob" and
        // the body "Are you free?".
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=Hello%20Bob&body=Are%20you%20free%3F")));
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        // The provider must be registered under the contacts authority before contact() inserts
        // rows.
        org.robolectric.Robolectric.setupContentProvider(StandinContactsProvider.class, ContactsContract.AUTHORITY);
        contact("Anna Bell", "anna@localhost");
        contact("Carl Doe", "carl@localhost");
        click(row(compose, TARGET_FIELD.ADD_CC));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("doe");
        key(KeyboardEventEnum.YES);
        click(row(compose, TARGET_FIELD.SEND));
        key(KeyboardEventEnum.YES);
        // The server holds one delivery for each recipient, To and Cc, hence two received
        // messages.
        await(() -> server.getReceivedMessages().length == 2 && count("Sent") == 1);
        MimeMessage sent = server.getReceivedMessages()[0];
        assertEquals("Hello Bob", sent.getSubject());
        assertEquals("carl@localhost", sent.getRecipients(Message.RecipientType.CC)[0].toString());
        // The body is the mailto text followed by the signature block. CRs are removed so CRLF
        // line ends compare equal.
        assertEquals("Are you free?\n-- \nSent from my phone with K-9 Mail.", sent.getContent().toString().trim().replace("\r", ""));
        assertEquals(1, count("Sent"));
    }

    @Test
    public void composeTakesRecipientsFromEmailArrayExtra() {
        account("secret");
        open(new Intent(Intent.ACTION_SENDTO).putExtra(Intent.EXTRA_EMAIL, new String[]{"bob@localhost"}));
        org.junit.Assert.assertTrue(screen() instanceof FragmentComposeMessage);
        org.junit.Assert.assertTrue(shown(), shown().contains("bob@localhost"));
    }

    /**
     * Returns the first compose row whose target type equals the field, found by a linear scan
     * over the adapter. It throws AssertionError if no row matches.
     */
    static int row(FragmentComposeMessage compose, TARGET_FIELD field) {
        for (int i = 0; i < compose.getAdapter().getRealCount(); i++) {
            if (compose.getAdapter().getTargetType(i) == field) {
                return i;
            }
        }
        throw new AssertionError("no row " + field);
    }

    /** A contact with a name and an e-mail address, written to the phone's contacts. */
    static void contact(String name, String email) {
        android.content.ContentResolver r = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact is inserted first, and its id is parsed from the returned URI so
        // the data rows can be linked to it.
        long id = android.content.ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // Each pair is a data MIME type and the value stored in DATA1: the display name, then the
        // e-mail address.
        String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            v.put(ContactsContract.Data.MIMETYPE, row[0]);
            v.put(ContactsContract.Data.DATA1, row[1]);
            r.insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }
}
