/*
 * Outgoing-server step of manual setup, laid out like the incoming step with six rows whose
 * keyboard types match by position. goToNextStep builds a transport URI from the entered values. A
 * valid URI is stored on the account and the checker is opened; a null URI shows an error toast.
 * Unlike the incoming step, this one never creates the account, so accountToEdit has to be set
 * before submit.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.mails.R;

import java.net.URI;
import java.util.Arrays;
import java.util.LinkedList;

@SuppressLint("ValidFragment")
public class FragmentSetupAccountOutgoing extends FragmentAbstractSetupAccount {

    @Deprecated
    public FragmentSetupAccountOutgoing() {
        super();
    }

    public FragmentSetupAccountOutgoing(AdapterSetupAccount aAdapter, int defaultEditTextTitle, Account aAccount, AccountData aAccountData) {
        super(aAdapter, defaultEditTextTitle, aAccount, aAccountData);
    }

    protected static FragmentSetupAccountOutgoing getInstance(Context aContext, Account aAccountToEdit, AccountData aDefaultData) {
        final int layoutId = R.array.garleza_mails_setup_outgoing_title;
        if (aDefaultData == null) {
            aDefaultData = AccountData.createFromAccount(aContext, aAccountToEdit);
        }
        // Rows pair by position with getKeyBoardTypeList, e.g. OUT_PORT at index 4 with NUMERIC.
        AccountData.TARGET_FIELD[] columns = new AccountData.TARGET_FIELD[]{AccountData.TARGET_FIELD.OUT_LOGIN, AccountData.TARGET_FIELD.PASSWORD, AccountData.TARGET_FIELD.OUT_HOST, AccountData.TARGET_FIELD.OUT_SECURITY, AccountData.TARGET_FIELD.OUT_PORT, AccountData.TARGET_FIELD.SUBMIT};
        AdapterSetupAccount newAdapter = new AdapterSetupAccount(aContext, aDefaultData, columns);
        return new FragmentSetupAccountOutgoing(newAdapter, layoutId, aAccountToEdit, aDefaultData);
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.MENU, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.MENU));
    }

    @Override
    public void goToNextStep() {
        URI transportUri = accountData.buildOutgoingURI();
        if (transportUri != null) {
            // accountToEdit is dereferenced here without a null check, so it must already exist.
            accountToEdit.setTransportUri(transportUri.toString());
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentAccountChecker(accountToEdit, accountData, false, true), true);
        } else {
            // The error array must hold at least two strings, read as message[0] and message[1].
            String[] message = parent.getResources().getStringArray(R.array.garleza_mails_setup_outgoing_error_message);
            makeToastAutoResize(message[0], message[1]);
        }
    }

}
