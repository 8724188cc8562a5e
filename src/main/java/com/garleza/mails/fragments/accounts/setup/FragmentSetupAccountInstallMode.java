/*
 * Menu screen that lets the user choose automatic or manual setup for an account. Both actions log
 * an analytics event. They then pass the email and password from accountData, plus the default
 * provider, to AccountManager.editAccount and keep the account it returns. Automatic setup goes
 * straight to the checker screen with the existing data. Manual setup opens the account-type
 * choice with AccountData rebuilt from the edited account.
 */
package com.garleza.mails.fragments.accounts.setup;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.mails.R;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.utils.ProviderManager;
import com.garleza.tracking.AnalyticsWrapper;

public class FragmentSetupAccountInstallMode extends FragmentScreenListMenu {

    /**
     * May be null on entry; each install action replaces it with the result of editAccount.
     */
    private Account accountToEdit = null;
    private AccountData accountData = null;
    private ProviderManager.Provider defaultProvider = null;

    @Deprecated
    public FragmentSetupAccountInstallMode() {
        super();
    }

    public FragmentSetupAccountInstallMode(int arrayId, int layoutId, int titleId, Account aAccount, AccountData aData, ProviderManager.Provider aDefaultProvider) {
        super(arrayId, layoutId, titleId);
        this.accountToEdit = aAccount;
        this.accountData = aData;
        this.defaultProvider = aDefaultProvider;
    }

    public FragmentSetupAccountInstallMode(Account aAccount, AccountData aData, ProviderManager.Provider aDefaultProvider) {
        this(R.array.garleza_mails_add_new_account_install_mode, R.layout.layout_list_item, R.array.garleza_mails_add_new_account_install_mode_title, aAccount, aData, aDefaultProvider);
    }

    public void autoInstall(){
        AccountManager manager = new AccountManager(parent);
        AnalyticsWrapper.trackEvent(parent, "Start Setup", "Config", "Auto");

        accountToEdit = manager.editAccount(accountToEdit, accountData.getRawData(AccountData.TARGET_FIELD.EMAIL), accountData.getRawData(AccountData.TARGET_FIELD.PASSWORD), defaultProvider);
        // The checker is given the original accountData, not data rebuilt from the edited account.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentAccountChecker(accountToEdit, accountData), true);
    }

    public void manualInstall(){
        AccountManager manager = new AccountManager(parent);
        AnalyticsWrapper.trackEvent(parent, "Start Setup", "Config", "Manual");

        accountToEdit = manager.editAccount(accountToEdit, accountData.getRawData(AccountData.TARGET_FIELD.EMAIL), accountData.getRawData(AccountData.TARGET_FIELD.PASSWORD), defaultProvider);
        // New AccountData is built from the account returned by editAccount, so the manual screens
        // start from that account's settings rather than from the entered form values.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSetupAccountType(accountToEdit, AccountData.createFromAccount(parent, accountToEdit)), true);
    }
}
