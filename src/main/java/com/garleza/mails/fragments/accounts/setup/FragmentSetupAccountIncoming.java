/*
 * Builds and runs the incoming-server step of manual account setup. getInstance starts from the
 * given AccountData, or from the account's own settings when none is given, and lays out six rows:
 * login, password, host, security, port and submit. On submit, goToNextStep creates an account if
 * there is none yet, copies the email, and turns the entered values into a store URI. A valid URI
 * is saved on the account and the checker screen is opened; a null URI shows an error toast
 * instead and leaves the user on this form.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.mails.R;
import com.garleza.mails.fragments.accounts.AccountManager;

import java.net.URI;
import java.util.Arrays;
import java.util.LinkedList;

@SuppressLint("ValidFragment")
public class FragmentSetupAccountIncoming extends FragmentAbstractSetupAccount {

    @Deprecated
    public FragmentSetupAccountIncoming() {
        super();
    }

    public FragmentSetupAccountIncoming(AdapterSetupAccount aAdapter, int defaultEditTextTitle, Account aAccount, AccountData aAccountData) {
        super(aAdapter, defaultEditTextTitle, aAccount, aAccountData);
    }

    protected static FragmentSetupAccountIncoming getInstance(Context aContext, Account aAccountToEdit, AccountData aDefaultData) {
        final int layoutId = R.array.garleza_mails_setup_incoming_title;
        if (aDefaultData == null) {
            // With no data passed in, the form is filled from the account's current settings.
            aDefaultData = AccountData.createFromAccount(aContext, aAccountToEdit);
        }
        // The six rows line up with the six keyboard types in getKeyBoardTypeList by position,
        // e.g. IN_PORT at index 4 pairs with NUMERIC and SUBMIT at index 5 with MENU.
        AccountData.TARGET_FIELD[] columns = new AccountData.TARGET_FIELD[]{AccountData.TARGET_FIELD.IN_LOGIN, AccountData.TARGET_FIELD.PASSWORD, AccountData.TARGET_FIELD.IN_HOST, AccountData.TARGET_FIELD.IN_SECURITY, AccountData.TARGET_FIELD.IN_PORT, AccountData.TARGET_FIELD.SUBMIT};
        AdapterSetupAccount newAdapter = new AdapterSetupAccount(aContext, aDefaultData, columns);
        return new FragmentSetupAccountIncoming(newAdapter, layoutId, aAccountToEdit, aDefaultData);
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.MENU, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.MENU));
    }

    @Override
    public void goToNextStep() {
        // Without an existing account, one is created from the email and password already held in
        // accountData, so the lines below always have an account to update.
        if (accountToEdit == null){
            AccountManager manager = new AccountManager(parent);
            accountToEdit = manager.onManualSetup(accountToEdit, accountData.getRawData(AccountData.TARGET_FIELD.EMAIL),accountData.getRawData(AccountData.TARGET_FIELD.PASSWORD));
        }

        accountToEdit.setEmail(accountData.getRawData(AccountData.TARGET_FIELD.EMAIL));
        URI storeUri = accountData.buildIncomingURI();
        if (storeUri != null) {
            accountToEdit.setStoreUri(storeUri.toString());
            // The checker receives true, false here, where the outgoing step passes false, true.
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentAccountChecker(accountToEdit, accountData, true, false), true);
        } else {
            // The error array is read as two strings, message[0] and message[1], so it needs at
            // least two entries.
            String[] message = parent.getResources().getStringArray(R.array.garleza_mails_setup_incoming_error_message);
            makeToastAutoResize(message[0], message[1]);
        }
    }
}
