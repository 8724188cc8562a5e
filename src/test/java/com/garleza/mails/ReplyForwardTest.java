/*
 * Covers reply-all, forward with an attachment, and a saved draft reopened and sent. The outgoing
 * mail is found among the server's received messages by a "Re:" or "Fwd:" subject and by its first
 * recipient. send() retries the SEND row until the confirmation appears, since the screen may
 * still be loading.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.compose.MailData.TARGET_FIELD;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeEmailAddressCompletion;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/** Reply to all quotes the original; a forward carries its attachment along. */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest extends MailTestBase {
    /**
     * Delivers a mail with a text attachment to ME and to a second address, so reply-all has two
     * To recipients. It then opens the mail and waits until its body is displayed.
     */
    private void openFirstMail() throws Exception {
        account("secret");
        GreenMailUtil.sendAttachmentEmail(ME + ", carl@localhost", "ann@localhost", "Plan", "Here is the plan.",
                "step one".getBytes(), "text/plain", "plan.txt", "the plan", server.getSmtp().getServerSetup());
        open(new Intent(Intent.ACTION_MAIN));
        FragmentListMail list = (FragmentListMail) screen();
        int first = list.getAdapter().isComposeButtonEnabled() ? 1 : 0;
        await(() -> list.getSelectedMessage(first) != null);
        list.onItemClick(null, null, first, first);
        await(() -> screen() instanceof FragmentDisplayMail && shown().contains("Here is the plan."));
    }

    /**
     * Polls until a matching mail arrives, then looks it up once more to return it.
     */
    private MimeMessage sentTo(String address) throws Exception {
        await(() -> received(address) != null);
        return received(address);
    }

    /**
     * Scans every message the server received. Only subjects starting with "Re:" or "Fwd:" count,
     * which skips the seeded original. The first recipient's text must equal the address. Any
     * exception ends the scan with null, which keeps the caller polling.
     */
    private MimeMessage received(String address) {
        try {
            for (MimeMessage m : server.getReceivedMessages()) {
                if (m.getSubject().startsWith("Re:") || m.getSubject().startsWith("Fwd:")) {
                    if (m.getAllRecipients()[0].toString().equals(address)) {
                        return m;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Sends once the screen agrees (attachments copied), as a user tries again after "still loading". */
    private void send() throws Exception {
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        // At most 60 tries, 500 ms apart, so about 30 seconds.
        for (int i = 0; i < 60; i++) {
            click(SendMailTest.row(compose, TARGET_FIELD.SEND));
            // Only the confirmation dialog contains this text. YES confirms the send; otherwise NO
            // dismisses whatever notice showed, and the loop tries again.
            boolean confirm = shown().contains("Send the message?");
            key(confirm ? KeyboardEventEnum.YES : KeyboardEventEnum.NO);
            if (confirm) {
                return;
            }
            Thread.sleep(500);
            settle();
        }
    }

    @Test
    public void replyAllQuotesTheOriginal() throws Exception {
        openFirstMail();
        key(KeyboardEventEnum.MENU);
        choose("replyAllDisplayedMessage");
        await(() -> shown().contains("Re: Plan"));
        send();
        MimeMessage reply = sentTo("ann@localhost");
        assertEquals("Re: Plan", reply.getSubject());
        // Reply-all puts the original sender first, so the other original recipient is the second
        // To address.
        assertEquals("carl@localhost", reply.getRecipients(Message.RecipientType.TO)[1].toString());
        // The quoted original line is prefixed with "> ".
        assertTrue(reply.getContent().toString().contains("> Here is the plan."));
    }

    @Test
    public void forwardKeepsTheAttachment() throws Exception {
        openFirstMail();
        key(KeyboardEventEnum.MENU);
        choose("forwardDisplayedMessage");
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        await(() -> shown().contains("plan.txt"));
        click(SendMailTest.row(compose, TARGET_FIELD.ADD_TO));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("dan@localhost");
        key(KeyboardEventEnum.YES);
        send();
        MimeMessage forward = sentTo("dan@localhost");
        assertEquals("Fwd: Plan", forward.getSubject());
        Multipart parts = (Multipart) forward.getContent();
        // Part 0 is the text and part 1 the forwarded attachment, with the name and content given
        // in openFirstMail.
        assertEquals("plan.txt", parts.getBodyPart(1).getFileName());
        assertEquals("step one", GreenMailUtil.getBody(parts.getBodyPart(1)).trim());
    }

    @Test
    public void savedDraftIsEditedAndSent() throws Exception {
        account("secret");
        open(new Intent(Intent.ACTION_MAIN));
        key(KeyboardEventEnum.MENU);
        choose("composeNewMessage");
        FragmentComposeMessage compose = (FragmentComposeMessage) screen();
        click(SendMailTest.row(compose, TARGET_FIELD.ADD_TO));
        ((FragmentComposeEmailAddressCompletion) screen()).setFilter("eve@localhost");
        key(KeyboardEventEnum.YES);
        click(SendMailTest.row(compose, TARGET_FIELD.SUBJECT));
        ((com.garleza.display.screen.scroll.FragmentScreenScrollEditText) screen()).setTextContent("Fwd: later");
        key(KeyboardEventEnum.YES);
        click(SendMailTest.row(compose, TARGET_FIELD.MESSAGE));
        ((com.garleza.display.screen.scroll.FragmentScreenScrollEditText) screen()).setTextContent("Call me.");
        key(KeyboardEventEnum.YES);
        // After YES returns to the compose screen, NO leaves it and the draft is saved, as the
        // awaited notice confirms.
        key(KeyboardEventEnum.NO);
        await(() -> shown().contains("Saved in the drafts."));
        for (int i = 0; i < 5 && !(screen() instanceof FragmentListMail); i++) {
            key(KeyboardEventEnum.NO);
        }
        key(KeyboardEventEnum.MENU);
        choose("listFolder");
        await(() -> ((com.garleza.mails.fragments.list.folders.FragmentListFolder) screen()).getRealCount() == 4);
        // Row 0 is Drafts in the folder order of the comment.
        click(0); // Drafts, INBOX, Sent, Trash
        FragmentListMail drafts = (FragmentListMail) screen();
        int first = drafts.getAdapter().isComposeButtonEnabled() ? 1 : 0;
        await(() -> drafts.getSelectedMessage(first) != null);
        drafts.onItemClick(null, null, first, first);
        await(() -> screen() instanceof FragmentComposeMessage && shown().contains("Call me."));
        send();
        MimeMessage sent = sentTo("eve@localhost");
        assertEquals("Fwd: later", sent.getSubject());
        assertTrue(sent.getContent().toString().startsWith("Call me."));
        // Once sent, the draft must leave the Drafts list.
        await(() -> drafts.getSelectedMessage(first) == null);
    }
}
