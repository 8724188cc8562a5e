/*
 * Checks a mail account's server settings on a background task and routes the setup flow based on
 * the result. Depending on two flags, it checks the incoming server, the outgoing server, or both.
 * AsyncAccountChecker records each direction as OK or KO in the fragment's shared state fields. It
 * publishes status text as it goes, and a final empty progress update triggers analytics and
 * goToNextStep on the UI thread. A certificate failure goes to CertificateVerificationHandler
 * instead, which asks the user to accept the certificate; accepting restarts the check, and
 * declining marks unresolved directions KO. The YES and NO keys read the same state once the task
 * has finished.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.setup.AccountSetupCheckSettings;
import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.CertificateValidationException;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.WebDavStore;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.mails.R;
import com.garleza.mails.GarlezaMailActivity;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.listeners.AccountCheckerListener;
import com.garleza.tracking.AnalyticsWrapper;

import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Executors;

public class FragmentAccountChecker extends FragmentScreenScrollTextView {
    /**
     * Account being checked; it is saved and handed unchanged to whichever setup screen comes
     * next.
     */
    private Account accountToCheck = null;
    private AccountData accountData = null;
    /**
     * UNKNOW means the task has not decided a direction yet; the failure paths only overwrite
     * UNKNOW, so a direction already marked OK keeps its result.
     */
    public enum CONNEXION_STATE {UNKNOW,OK,KO};
    private CONNEXION_STATE canReceiveMails = CONNEXION_STATE.UNKNOW;
    private CONNEXION_STATE canSendMails = CONNEXION_STATE.UNKNOW;
    /**
     * Text form of the last exception, sent as an analytics property; each run resets it to null
     * before checking.
     */
    private String caughtException = null;

    /**
     * The combination of these two flags picks the branch in both goToNextStep and handleKeyYes;
     * the two-argument constructor sets both to true.
     */
    private boolean checkIncoming = true;
    private boolean checkOutgoing = true;

    private AccountManager accountManager = null;

    private AsyncAccountChecker accountChecker = null;

    /**
     * Built in onCreate on the main thread, so messages sent from doInBackground are handled on
     * the UI thread, where screens can be launched.
     */
    private CertificateVerificationHandler mHandler = null;

    @Deprecated
    public FragmentAccountChecker() {
    }

    public FragmentAccountChecker(Account accountToCheck, AccountData accountData,
                                  boolean checkIncoming, boolean checkOutgoing) {
        super(-2);
        this.accountToCheck = accountToCheck;
        this.accountData = accountData;
        this.checkIncoming = checkIncoming;
        this.checkOutgoing = checkOutgoing;
    }

    public FragmentAccountChecker(Account accountToCheck, AccountData accountData) {
        this(accountToCheck, accountData, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new CertificateVerificationHandler();
        accountManager = new AccountManager(parent);
        accountChecker = new AsyncAccountChecker();
        // The check starts in onCreate, before the view exists, so early progress updates may
        // arrive before the placeholder text is set; each start gets its own cached thread pool.
        accountChecker.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Placeholder shown until the first progress message replaces it.
        setTextContent("...");
        return wRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(accountChecker != null) {
            // cancel(true) only flags the task; doInBackground polls isCancelled in its wait loop
            // and at fixed points, and returns 0 without publishing, so no routing follows.
            accountChecker.cancel(true);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum pEvent) {
        switch (pEvent){
            case YES:
                handleKeyYes(pEvent);
                break;
            case NO:
                handleKeyNo(pEvent);
                break;
            default:
                super.handleKeyEvent(pEvent);
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

    /**
     * YES does nothing until the task has finished. With both directions checked, incoming OK with
     * outgoing KO accepts the account and goes to naming, while incoming KO returns to incoming
     * server setup. When only incoming is checked, a KO is handled like NO because no retry is
     * offered. When only outgoing is checked, a KO accepts the account and goes to naming.
     */
    public void handleKeyYes(FragmentKeyboard.KeyboardEventEnum pEvent) {
        if(accountChecker.getStatus() == AsyncTask.Status.FINISHED) {
            if (checkIncoming && checkOutgoing) {
                if (canReceiveMails == CONNEXION_STATE.OK
                        && canSendMails == CONNEXION_STATE.KO) {
                    vibrate();
                    parent.finishCurrentFragment();
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            FragmentSetupAccountName.getInstance(getCurrentContext(),
                                    accountToCheck, accountData), true);
                } else if(canReceiveMails == CONNEXION_STATE.KO) {
                    // Previous step was incoming, go to server definition
                    vibrate();
                    parent.finishCurrentFragment();
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            FragmentSetupAccountIncoming.getInstance(getCurrentContext(),
                                    accountToCheck, accountData), true);
                }
            } else if (checkIncoming && !checkOutgoing) {
                //Unable to retry
                if (canReceiveMails == CONNEXION_STATE.KO) {
                    super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                }
            } else if (!checkIncoming && checkOutgoing) {
                if (canSendMails == CONNEXION_STATE.KO) {
                    vibrate();
                    parent.finishCurrentFragment();
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            FragmentSetupAccountName.getInstance(getCurrentContext(),
                                    accountToCheck, accountData), true);
                }
            }
        }
    }

    /**
     * Status other than FINISHED covers both PENDING and RUNNING; leaving then deletes the
     * half-configured account before the default NO handling, while after completion the account
     * is kept.
     */
    public void handleKeyNo(FragmentKeyboard.KeyboardEventEnum pEvent){
        if(accountChecker.getStatus() != AsyncTask.Status.FINISHED){
            // Discard this account
            accountManager.deleteAccount(accountToCheck);
            super.handleKeyEvent(pEvent);
        } else if(accountChecker.getStatus() == AsyncTask.Status.FINISHED) {
            super.handleKeyEvent(pEvent);
        }
    }

    /**
     * Runs on the UI thread, either after the task's final progress update or after a certificate
     * is declined. An OK result moves to the next screen; a KO result stays here, showing element
     * 0 of a string array as text and passing element 1 to launchAudioTask.
     */
    public void goToNextStep() throws URISyntaxException {
        if(checkIncoming && checkOutgoing) {
            // Both servers have been checked
            if (canReceiveMails == CONNEXION_STATE.OK
                    && canSendMails == CONNEXION_STATE.OK) {
                parent.finishCurrentFragment();
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        FragmentSetupAccountName.getInstance(getCurrentContext(),
                                accountToCheck, accountData), true);
            } else if (canReceiveMails == CONNEXION_STATE.OK
                    && canSendMails == CONNEXION_STATE.KO) {
                // The user could accept or discard this account and retry
                setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_check_account_outgoing_ko)[0]);
                launchAudioTask(
                        52,
                        parent.getResources().getStringArray(R.array.garleza_mails_check_account_outgoing_ko)[1],
                        true, true, false);
            } else if (canReceiveMails == CONNEXION_STATE.KO) {
                // The user could accept or discard this account and retry
                setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_check_account_incoming_ko)[0]);
                launchAudioTask(
                        52,
                        parent.getResources().getStringArray(R.array.garleza_mails_check_account_incoming_ko)[1],
                        true, true, false);
            }
        } else if(checkIncoming && !checkOutgoing) {
            if (canReceiveMails == CONNEXION_STATE.OK) {
                Log.d("GarlezaMail", "accountData.type=" + accountData.getRawData(AccountData.TARGET_FIELD.IN_PROTOCOL));
                // The protocol prefix picks the delete policy; a protocol that starts with neither
                // "imap" nor "pop3" leaves the policy unchanged. The account is saved before the
                // outgoing server screen opens.
                if(accountData.getRawData(AccountData.TARGET_FIELD.IN_PROTOCOL).startsWith("imap")){
                    accountToCheck.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
                } else if(accountData.getRawData(AccountData.TARGET_FIELD.IN_PROTOCOL).startsWith("pop3")){
                    accountToCheck.setDeletePolicy(Account.DELETE_POLICY_NEVER);
                }
                Preferences vPreferences =  Preferences.getPreferences(parent);
                accountToCheck.save(vPreferences);
                // Incoming server has been checked. Now switch to outgoing server definition
                parent.finishCurrentFragment();
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        FragmentSetupAccountOutgoing.getInstance(getCurrentContext(),
                                accountToCheck, accountData), true);
            } else if (canReceiveMails == CONNEXION_STATE.KO) {
                // The user could accept or discard this account and retry
                setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_check_account_incoming_ko)[0]);
                launchAudioTask(
                        52,
                        parent.getResources().getStringArray(R.array.garleza_mails_check_account_incoming_ko)[1],
                        true, true, false);
            }
        } else if(!checkIncoming && checkOutgoing) {
            if (canSendMails == CONNEXION_STATE.OK) {
                // Outgoing server has been checked. Now switch to account name definition
                parent.finishCurrentFragment();
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        FragmentSetupAccountName.getInstance(getCurrentContext(),
                                accountToCheck, accountData), true);
            } else if (canSendMails == CONNEXION_STATE.KO) {
                // The user could accept or discard this account and retry
                setTextContent(parent.getResources().getStringArray(R.array.garleza_mails_check_account_outgoing_ko)[0]);
                launchAudioTask(
                        52,
                        parent.getResources().getStringArray(R.array.garleza_mails_check_account_outgoing_ko)[1],
                        true, true, false);
            }
        }
    }

    /**
     * Message what 0 carries a CertificateValidationException and opens the accept/decline screen;
     * what 1 means the check ended without success.
     */
    public class CertificateVerificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final CertificateValidationException cve = (CertificateValidationException) msg.obj;
                    // Both texts come from the same format string with an empty argument.
                    FragmentScreenScrollYesNo fragmentCertificate =
                            new FragmentScreenScrollYesNo(parent.getString(R.string.account_setup_failed_dlg_certificate_message_fmt,""),
                                    parent.getString(R.string.account_setup_failed_dlg_certificate_message_fmt,""),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            X509Certificate[] chain = cve.getCertChain();

                                            // A failure without a certificate chain is treated
                                            // like a decline, through message 1.
                                            if(chain != null) {
                                                try {
                                                    checkCertificate(chain);
                                                    // Restart the check now that the certificate is accepted
                                                    if(accountChecker != null){
                                                        accountChecker.cancel(true);
                                                        accountChecker = new AsyncAccountChecker();
                                                        accountChecker.executeOnExecutor(Executors.newCachedThreadPool());
                                                    }
                                                }catch (CertificateException e) {
                                                    Log.e("GarlezaMail","",e);
                                                    mHandler.sendMessage(mHandler.obtainMessage(1));
                                                }
                                            } else {
                                                mHandler.sendMessage(mHandler.obtainMessage(1));
                                            }
                                        }
                                    },
                                    new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.sendMessage(mHandler.obtainMessage(1));
                                }
                            });
                    launchContextualMenuScreen(fragmentCertificate);
                    break;
                case 1:
                    // Only unresolved directions become KO. For example, if incoming was OK and
                    // the outgoing certificate was declined, the result is OK/KO, and goToNextStep
                    // shows the outgoing failure message.
                    if(canReceiveMails == CONNEXION_STATE.UNKNOW)
                        canReceiveMails = CONNEXION_STATE.KO;
                    if(canSendMails == CONNEXION_STATE.UNKNOW)
                        canSendMails = CONNEXION_STATE.KO;
                    try {
                        goToNextStep();
                    } catch (URISyntaxException e){
                        //TODO Better handling of exceptions
                    }
                default:
                    break;
            }
        }

        /**
         * Stores the first certificate of the chain. When both directions are checked, it is
         * stored under OUTGOING once incoming has passed, and under INCOMING otherwise.
         */
        private void checkCertificate(X509Certificate[] chain) throws CertificateException{
            if(checkIncoming && canReceiveMails != CONNEXION_STATE.OK) {
                accountToCheck.addCertificate(
                        AccountSetupCheckSettings.CheckDirection.INCOMING, chain[0]);
            } else if( checkOutgoing){
                accountToCheck.addCertificate(
                        AccountSetupCheckSettings.CheckDirection.OUTGOING, chain[0]);
            }
        }
    }

    /**
     * Result codes are -1 for no account, 0 for cancelled, -2 for failure and 1 for success;
     * nothing here overrides onPostExecute, so routing is driven by the empty publishProgress call
     * instead.
     */
    public class AsyncAccountChecker extends AsyncTask<Account, String, Integer> {

        @Override
        protected Integer doInBackground(Account... accounts) {
            caughtException = null;
            try {
                // Returning here publishes nothing, so the screen keeps its placeholder text.
                if (accountToCheck == null) {
                    return -1;
                }

                if (isCancelled()) {
                    return 0;
                }


                if(checkIncoming) {
                    // Certificate error notifications left from earlier attempts in this direction
                    // are cleared before re-checking.
                    GarlezaMailActivity.messagingController.clearCertificateErrorNotifications(parent, accountToCheck, AccountSetupCheckSettings.CheckDirection.INCOMING);

                    Store store = accountToCheck.getRemoteStore();
                    if ((store instanceof WebDavStore)) {
                        setMessage(R.string.account_setup_check_settings_authenticate);
                    } else {
                        setMessage(R.string.account_setup_check_settings_check_incoming_msg);
                    }
                    // checkSettings signals failure by throwing, which jumps to the catch blocks
                    // and skips the outgoing check entirely.
                    store.checkSettings();

                    if ((store instanceof WebDavStore)) {
                        setMessage(R.string.account_setup_check_settings_fetch);
                    }
                    // The listener collects the outcome of listing folders and synchronizing the
                    // inbox; its succeed flag decides the incoming result.
                    AccountCheckerListener accountCheckerListener = new AccountCheckerListener();
                    GarlezaMailActivity.messagingController.listFoldersSynchronous(accountToCheck, true, accountCheckerListener);
                    GarlezaMailActivity.messagingController.synchronizeMailbox(accountToCheck, accountToCheck.getInboxFolderName(), accountCheckerListener, null);
                    // Wait for the synchronization to finish, unless the task is cancelled
                    while (!accountCheckerListener.finished) {
                        if (isCancelled()) {
                            GarlezaMailActivity.messagingController.clearAllPending(accountToCheck);
                            return 0;
                        }
                    }

                    GarlezaMailActivity.messagingController.removeListener(accountCheckerListener);

                    if(accountCheckerListener.succeed){
                        canReceiveMails = CONNEXION_STATE.OK;
                    } else {
                        canReceiveMails = CONNEXION_STATE.KO;
                    }
                }

                if(checkOutgoing){
                    GarlezaMailActivity.messagingController.clearCertificateErrorNotifications(parent, accountToCheck, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    if (!(accountToCheck.getRemoteStore() instanceof WebDavStore)) {
                        setMessage(R.string.account_setup_check_settings_check_outgoing_msg);
                    }
                    // The transport is closed, opened and closed again; outgoing is marked OK only
                    // if open returns without throwing.
                    Transport transport  = Transport.getInstance(accountToCheck);
                    transport.close();
                    transport.open();
                    transport.close();
                    canSendMails = CONNEXION_STATE.OK;
                }



                // A cancellation that arrives after both checks also returns 0 without publishing,
                // so no screen change happens.
                if (isCancelled()) {
                    return 0;
                }
            } catch (AuthenticationFailedException afe){
                Log.e("k9", "AuthenticationFailedException / Error while testing settings", afe);
                if(canReceiveMails == CONNEXION_STATE.UNKNOW)
                    canReceiveMails = CONNEXION_STATE.KO;
                if(canSendMails == CONNEXION_STATE.UNKNOW)
                    canSendMails = CONNEXION_STATE.KO;
                caughtException = afe+"";
                publishProgress();
                return -2;
            } catch (CertificateValidationException cve){
                Log.e("k9", "CertificateValidationException / Error while testing settings", cve);
                mHandler.sendMessage(mHandler.obtainMessage(0, cve));
                caughtException = cve+"";
                return -2;
            } catch (MessagingException me) {
                Log.e("k9", "MessagingException / Error while testing settings", me);
                if(canReceiveMails == CONNEXION_STATE.UNKNOW)
                    canReceiveMails = CONNEXION_STATE.KO;
                if(canSendMails == CONNEXION_STATE.UNKNOW)
                    canSendMails = CONNEXION_STATE.KO;
                caughtException = me+"";
                publishProgress();
                return -2;
            }


            // An empty publishProgress is the completion signal: onProgressUpdate receives zero
            // values and takes its analytics and routing branch.
            publishProgress();
            return 1;
        }

        /**
         * Sends one localized string, which onProgressUpdate treats as a status message.
         */
        public void setMessage(int resId) {
            publishProgress(FragmentAccountChecker.this.parent.getString(resId));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Exactly one value is a status message that is shown and passed to launchAudioTask;
            // any other count, in practice zero, means the check is complete.
            if(values.length == 1) {
                setTextContent(values[0]);
                launchAudioTask(
                        52,
                        values[0],
                        true, true, false);
            } else {
                String provider = "Unknown";
                String email = accountData.getRawData(AccountData.TARGET_FIELD.EMAIL);
                if(email!=null) {
                    int index = email.indexOf("@");
                    if(index >= 0) {
                        provider = email.substring(index+1);
                    }
                }

                // This covers failures where the exception text was never set.
                if(caughtException == null) {
                    caughtException = "UnknownException";
                }

                // An event is sent only for a checked direction that ended KO, so a single run can
                // send both the incoming and outgoing events.
                if(checkIncoming && canReceiveMails == CONNEXION_STATE.KO) {
                    AnalyticsWrapper.EventProperties eventProperties = new AnalyticsWrapper.EventProperties();
                    eventProperties.addProperty("Provider", provider);
                    eventProperties.addProperty("Exception", caughtException);
                    AnalyticsWrapper.trackAmplitudeEvent(parent, "Setup Incoming Error", eventProperties);
                    AnalyticsWrapper.trackEvent(parent, "Setup Incoming Error", "Provider", provider, AnalyticsWrapper.TrackerType.GoogleAnalytics);
                }

                if(checkOutgoing && canSendMails == CONNEXION_STATE.KO) {
                    AnalyticsWrapper.EventProperties eventProperties = new AnalyticsWrapper.EventProperties();
                    eventProperties.addProperty("Provider", provider);
                    eventProperties.addProperty("Exception", caughtException);
                    AnalyticsWrapper.trackAmplitudeEvent(parent, "Setup Outgoing Error", eventProperties);
                    AnalyticsWrapper.trackEvent(parent, "Setup Outgoing Error", "Provider", provider, AnalyticsWrapper.TrackerType.GoogleAnalytics);
                }

                try {
                    goToNextStep();
                } catch (URISyntaxException e){
                    Log.e("AsyncAccountChecker","URISyntaxException : "+e);
                    //TODO Better exception handling
                }
            }
        }
    }
}
