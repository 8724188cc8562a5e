package com.garleza.mails.utils;

import com.fsck.k9.Account;

/**
 * Base of the mail models: the account their operations apply to.
 */
public abstract class AbstractMessagingModel {

    protected Account currentAccount = null;

    public AbstractMessagingModel() {
    }

    public AbstractMessagingModel(Account account) {
        currentAccount = account;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }
}
