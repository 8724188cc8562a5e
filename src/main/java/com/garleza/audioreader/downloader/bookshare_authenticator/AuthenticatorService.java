/*
 * Exposes the app's account authenticator to the system account framework by returning its binder
 * when the service is bound for authentication; any other action gets a null binder.
 */
package com.garleza.audioreader.downloader.bookshare_authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private static AccountAuthenticator accountAuthenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret =null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret= getAuthenticator().getIBinder();
        return ret;
    }

    /**
     * Lazily creates one authenticator in a static field, so it outlives the service instance that
     * created it and is shared by later ones.
     */
    private AccountAuthenticator getAuthenticator() {
        if (accountAuthenticator == null)
            accountAuthenticator = new AccountAuthenticator(this);
        return accountAuthenticator;
    }
}
