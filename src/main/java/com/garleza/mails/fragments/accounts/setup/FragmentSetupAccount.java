/*
 * Shows the first account setup screen, which collects an email address and password for a new
 * account or one being edited. Submitting checks that both fields are filled. It then looks up a
 * known provider by the email's domain, and may first ask the user to confirm a warning for that
 * domain. After that, GoToNextStepRunnable opens either the manual account type choice or the
 * install mode screen for the known provider.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.content.Context;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.mails.R;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.mails.utils.ProviderManager;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentSetupAccount extends FragmentAbstractSetupAccount {

    @Deprecated
    public FragmentSetupAccount(){
        super();
    }

    public FragmentSetupAccount(AdapterSetupAccount pAdapter, int pTitle,
                                Account pAccountToEdit, AccountData pAccountData) {
        super(pAdapter, pTitle, pAccountToEdit, pAccountData);
    }

    public static FragmentSetupAccount getInstance(Context context) {
        return getInstance(context, null,null);
    }

    public static FragmentSetupAccount getInstance(Context context,
                                                   Account accountToEdit) {
        return getInstance(context, accountToEdit,null);
    }
    
    protected static FragmentSetupAccount getInstance(Context context,
                                                   Account accountToEdit, AccountData accountData) {
        // Title depends only on whether an existing account is being edited.
        int title = accountToEdit == null ?
                R.array.garleza_mails_add_new_account_title :
                R.array.garleza_mails_edit_account_title;

        // When the caller passes no data, it is built from the account, which is null when a new
        // account is being added.
        if(accountData == null) {
            accountData = AccountData.createFromAccount(context, accountToEdit);
        }

        // Three fields, matched in count and order by the three keyboards in getKeyBoardTypeList:
        // lowercase letters for email and password, and a menu for submit.
        AccountData.TARGET_FIELD[] accountFields = {
                AccountData.TARGET_FIELD.EMAIL,
                AccountData.TARGET_FIELD.PASSWORD, AccountData.TARGET_FIELD.SUBMIT};

        AdapterSetupAccount adapter = new AdapterSetupAccount(context, accountData, accountFields);
        return new FragmentSetupAccount(adapter, title, accountToEdit, accountData);
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList(){
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(
                FragmentKeyboard.KeyboardType.LETTER_LOWER,
                FragmentKeyboard.KeyboardType.LETTER_LOWER,
                FragmentKeyboard.KeyboardType.MENU));
    }

    @Override
    public void goToNextStep() {
        String email = accountData.getRawData(AccountData.TARGET_FIELD.EMAIL);
        String password = accountData.getRawData(AccountData.TARGET_FIELD.PASSWORD);

        // Both fields must be non-null and non-empty; otherwise a toast shows elements 0 and 1 of
        // the error string array.
        if(email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
            // The second element of splitEmail is used as the domain for the provider lookup and
            // the warning lookup.
            String emailProvider = MailToolbox.splitEmail(email)[1];
            ProviderManager.Provider provider = ProviderManager.findProviderForDomain(parent, emailProvider);
            GoToNextStepRunnable goToNextStepRunnable = new GoToNextStepRunnable(provider);
            String warningMessage = MailProviderWarningManager.getWarningMessageForProvider(getResources(), emailProvider);
            // With a warning, the runnable is handed to the confirmation screen instead of running
            // directly.
            if(warningMessage != null) {
                FragmentScreenScrollYesNoSynchronous warningProviderFragment =
                        new FragmentScreenScrollYesNoSynchronous(warningMessage, warningMessage,
                        goToNextStepRunnable);
                launchContextualMenuScreen(warningProviderFragment);
            } else {
                goToNextStepRunnable.run();
            }
        } else {
            String[] errorMessage = parent.getResources().
                    getStringArray(R.array.garleza_mails_setup_incoming_error_message);
            makeToastAutoResize(errorMessage[0],errorMessage[1]);
        }
    }

    private class GoToNextStepRunnable implements Runnable {
        private ProviderManager.Provider provider = null;

        GoToNextStepRunnable(ProviderManager.Provider provider) {
            this.provider = provider;
        }

        @Override
        public void run() {
            // No known provider for the domain: a manual-setup analytics event is sent and the
            // user picks the account type.
            if(provider == null) {
                //The provider is unknown, let the user choose the account type
                AnalyticsWrapper.trackEvent(parent, "Start Setup", "Config", "Manual");
                launchNewFragment(
                        SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSetupAccountType(accountToEdit, accountData), true);
            } else {
                launchNewFragment(
                        SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentSetupAccountInstallMode(accountToEdit, accountData, provider), true);
            }
        }
    }
}
