/*
 * Menu for picking connection security for one field of an AccountData object. Each choose method
 * passes a fixed suffix to select, which stores it in targetField and closes the screen. None
 * stores the empty string, SSL and TLS store "+ssl" and "+tls", and the Required choices add a
 * trailing "+".
 */
package com.garleza.mails.fragments.accounts.setup;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.mails.R;

public class FragmentSetupAccountSecurityType extends FragmentScreenListMenu {

    private AccountData accountData = null;
    private AccountData.TARGET_FIELD targetField = AccountData.TARGET_FIELD.NOTHING;

    @Deprecated
    public FragmentSetupAccountSecurityType() {
        super();
    }

    public FragmentSetupAccountSecurityType(int menuOptionArrayResource, int menuLayoutResourceId, int titleResourceId, AccountData aData, AccountData.TARGET_FIELD aField) {
        super(menuOptionArrayResource, menuLayoutResourceId, titleResourceId);
        this.accountData = aData;
        this.targetField = aField;
    }

    public FragmentSetupAccountSecurityType(AccountData aData, AccountData.TARGET_FIELD aField) {
        this(R.array.garleza_mails_choose_security_type, R.layout.layout_list_item, R.array.garleza_mails_choose_security_type_title, aData, aField);
    }

    public void chooseNone() {
        select("");
    }

    public void chooseSSL() {
        select("+ssl");
    }

    public void chooseSSLRequired() {
        select("+ssl+");
    }

    public void chooseTLS() {
        select("+tls");
    }

    public void chooseTLSRequired() {
        select("+tls+");
    }

    /**
     * The string is stored as given with no check, so any value passed in becomes the field's
     * value.
     */
    public void select(String aForcedValue) {
        accountData.setValue(targetField, aForcedValue);
        parent.finishCurrentFragment();
    }
}
