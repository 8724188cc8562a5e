/*
 * Menu for choosing the incoming protocol. choosePOP and chooseIMAP store "pop3" or "imap" in
 * IN_PROTOCOL and then open the incoming-server step with the same account and data.
 */
package com.garleza.mails.fragments.accounts.setup;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.mails.R;

public class FragmentSetupAccountType extends FragmentScreenListMenu {

    protected Account accountToEdit = null;
    protected AccountData accountData = null;

    @Deprecated
    public FragmentSetupAccountType() {
        super();
    }

    public FragmentSetupAccountType(int menuOptionArrayResource, int menuLayoutResourceId, int titleResourceId, Account aAccount, AccountData aData) {
        super(menuOptionArrayResource, menuLayoutResourceId, titleResourceId);
        this.accountToEdit = aAccount;
        this.accountData = aData;
    }

    public FragmentSetupAccountType(Account aAccount, AccountData aData) {
        this(R.array.garleza_mails_choose_account_type, R.layout.layout_list_item, R.array.garleza_mails_choose_account_type_title, aAccount, aData);
    }

    public void choosePOP() {
        goToNextStep("pop3");
    }

    public void chooseIMAP() {
        goToNextStep("imap");
    }

    public void goToNextStep(String type) {
        accountData.setValue(AccountData.TARGET_FIELD.IN_PROTOCOL, type);
        // dataChanged is cleared right after the protocol is set, so the incoming step receives
        // data flagged as unchanged.
        accountData.dataChanged = false;
        // Passing accountData means getInstance uses it as given rather than rebuilding it from
        // the account.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSetupAccountIncoming.getInstance(parent, accountToEdit, accountData), true);
    }
}
