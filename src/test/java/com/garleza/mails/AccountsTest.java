/*
 * Robolectric test of the mail app's account list against the GreenMail server from MailTestBase.
 * Accounts are saved first, and the app is opened with ACTION_MAIN. Each action is done by setting
 * the list cursor, pressing MENU and choosing the menu row named after the action's method. The
 * results are read back from the K-9 Preferences.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.mails.fragments.accounts.FragmentListAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account list sets the default account, edits a signature and deletes an account after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends MailTestBase {
    @Test
    public void defaultSignatureAndDelete() throws Exception {
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account("secret", "Home");
        account("secret", "Work");
        open(new Intent(Intent.ACTION_MAIN));
        // Accounts made by the setup start with the default signature.
        assertEquals("Sent from my phone.", prefs.getAccounts()[0].getSignature());
        key(KeyboardEventEnum.MENU);
        choose("launchAccountParameters");
        FragmentListAccount accounts = (FragmentListAccount) screen();
        // Row 1 is the second saved account, Work. The cursor is set again before each later menu
        // so each action applies to it.
        accounts.setIndexCursor(1);
        key(KeyboardEventEnum.MENU);
        choose("setAccountAsDefault");
        accounts.setIndexCursor(1);
        assertEquals("Work", prefs.getDefaultAccount().getDescription());
        key(KeyboardEventEnum.MENU);
        choose("edit_signature");
        ((FragmentScreenScrollEditText) screen()).setTextContent("Cheers, Me");
        key(KeyboardEventEnum.YES);
        // Accounts are read in saved order, so index 1 is Work, whose signature was just edited.
        assertEquals("Cheers, Me", prefs.getAccounts()[1].getSignature());
        accounts.setIndexCursor(1);
        key(KeyboardEventEnum.MENU);
        choose("deleteAccount");
        key(KeyboardEventEnum.YES);
        Account[] left = prefs.getAccounts();
        assertEquals(1, left.length);
        assertEquals("Home", left[0].getDescription());
    }

    @Test
    public void deleteAccountWithDollarInDescription() throws Exception {
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account("secret", "Home");
        // "$1" is a group reference in regular-expression replacement strings. The confirmation
        // must show it literally, and deleting must still work.
        account("secret", "Work $1");
        open(new Intent(Intent.ACTION_MAIN));
        key(KeyboardEventEnum.MENU);
        choose("launchAccountParameters");
        ((FragmentListAccount) screen()).setIndexCursor(1);
        key(KeyboardEventEnum.MENU);
        choose("deleteAccount");
        assertEquals(true, shown().contains("Delete the account Work $1?"));
        key(KeyboardEventEnum.YES);
        assertEquals(1, prefs.getAccounts().length);
    }
}
