/*
 * Runs the mail list screens against the local GreenMail server and checks each action by reading
 * the server's folders. Both tests start from inbox(), which creates the account, delivers two
 * messages and waits until both rows are loaded. One test deletes with confirmation, toggles read
 * state and empties Trash. The other moves a message to another folder and opens that folder.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.list.folders.FragmentListFolder;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.Flags;

/** Delete with confirmation, read/unread, empty trash, folders and moving a mail. */
@RunWith(RobolectricTestRunner.class)
public class ManageMailTest extends MailTestBase {
    /**
     * Sends two text mails to ME over the server's SMTP and opens the main screen. It then waits
     * for the second message row, so both mails are listed before any key is pressed. Rows start
     * at 1 when the compose button takes row 0: with the button, first is 1 and the wait is on row
     * 2.
     */
    private FragmentListMail inbox() throws Exception {
        account("secret");
        GreenMailUtil.sendTextEmail(ME, "ann@localhost", "One", "First.", server.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail(ME, "ann@localhost", "Two", "Second.", server.getSmtp().getServerSetup());
        open(new Intent(Intent.ACTION_MAIN));
        FragmentListMail list = (FragmentListMail) screen();
        int first = list.getAdapter().isComposeButtonEnabled() ? 1 : 0;
        await(() -> list.getSelectedMessage(first + 1) != null);
        return list;
    }

    @Test
    public void deleteToggleReadAndEmptyTrash() throws Exception {
        FragmentListMail list = inbox();
        int rows = list.getRealCount();
        // DEL asks for confirmation and YES accepts it. Afterwards one of the two mails is in
        // Trash, one stays in INBOX and the list has one row fewer.
        key(KeyboardEventEnum.DEL);
        key(KeyboardEventEnum.YES);
        await(() -> count("Trash") == 1 && count("INBOX") == 1 && list.getRealCount() == rows - 1);
        assertEquals(1, count("INBOX"));
        key(KeyboardEventEnum.MENU);
        // The remaining inbox mail arrives unseen on the server, so after the toggle the SEEN flag
        // must be set there.
        choose("toggleCurrentMessageUnread");
        await(() -> seen("INBOX"));
        assertTrue(seen("INBOX"));
        key(KeyboardEventEnum.MENU);
        choose("emptyTrash");
        key(KeyboardEventEnum.YES);
        await(() -> count("Trash") == 0);
        assertEquals(0, count("Trash"));
    }

    @Test
    public void moveToAnotherFolderAndBrowseIt() throws Exception {
        inbox();
        // The move action works on the displayed message, so YES first opens the selected mail.
        key(KeyboardEventEnum.YES);
        key(KeyboardEventEnum.MENU);
        choose("moveDisplayedMessage");
        FragmentListFolder folders = (FragmentListFolder) screen();
        await(() -> folders.getRealCount() == 4);
        // Folders are listed in the order of the comment, so row 2 moves the mail to Sent.
        click(2); // Drafts, INBOX, Sent, Trash
        await(() -> count("Sent") == 1 && count("INBOX") == 1);
        assertEquals(1, count("INBOX"));
        // Backs out with NO until a mail list is on screen, giving up after five presses so the
        // loop cannot run forever.
        for (int i = 0; i < 5 && !(screen() instanceof FragmentListMail); i++) {
            key(KeyboardEventEnum.NO);
        }
        key(KeyboardEventEnum.MENU);
        choose("listFolder");
        await(() -> ((FragmentListFolder) screen()).getRealCount() == 4);
        click(2);
        FragmentListMail sent = (FragmentListMail) screen();
        await(() -> sent.getSelectedMessage(sent.getAdapter().isComposeButtonEnabled() ? 1 : 0) != null);
        assertTrue(shown().contains("Sent"));
    }

    /**
     * Reads the SEEN flag of the folder's first message on the server. Any exception, such as an
     * empty folder, gives false, so await keeps polling.
     */
    private boolean seen(String folder) {
        try {
            return onServer(folder).get(0).isSet(Flags.Flag.SEEN);
        } catch (Exception e) {
            return false;
        }
    }
}
