/*
 * Starts with no account and walks the setup screens by row position: address and password, then
 * IMAP type, incoming server, outgoing server and name. It ends on the inbox. A mail is delivered
 * beforehand, so its subject on screen proves the new account reads the server.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.mails.fragments.accounts.setup.FragmentSetupAccountName;
import com.garleza.mails.fragments.accounts.setup.FragmentSetupAccountOutgoing;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no account, the first launch sets one up by hand (IMAP, then SMTP), checks both servers, names it. */
@RunWith(RobolectricTestRunner.class)
public class SetupAccountTest extends MailTestBase {
    /**
     * Clicking a row opens a text editor; the text is set there and YES confirms it back to the
     * form.
     */
    private void type(int row, String text) {
        click(row);
        ((FragmentScreenScrollEditText) screen()).setTextContent(text);
        key(KeyboardEventEnum.YES);
    }

    @Test
    public void manualImapSetupThenInbox() throws Exception {
        GreenMailUtil.sendTextEmail(ME, "ann@localhost", "Welcome", "Hi.", server.getSmtp().getServerSetup());
        open(new Intent(Intent.ACTION_MAIN));
        type(0, ME);            // e-mail, password, next
        type(1, "secret");
        click(2);               // localhost is no known provider: choose the type
        choose("chooseIMAP");   // login, password, host, security, port, next
        type(2, "localhost");
        // Only host and port are typed; the login and password rows keep what the first screen
        // set.
        type(4, "" + server.getImap().getPort());
        click(5);
        // Next checks the incoming server, and the outgoing screen appears only after that.
        await(() -> screen() instanceof FragmentSetupAccountOutgoing);
        type(2, "localhost");   // login, password, host, security, port, next
        type(4, "" + server.getSmtp().getPort());
        click(5);
        await(() -> screen() instanceof FragmentSetupAccountName);
        type(1, "Home");        // name, description, next
        click(2);
        await(() -> screen() instanceof FragmentListMail && shown().contains("Welcome"));
        Account[] accounts = Preferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("Home", accounts[0].getDescription());
        assertTrue(accounts[0].getStoreUri().startsWith("imap://"));
        assertTrue(shown().contains("Welcome"));
    }
}
