package com.garleza.mails;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.internet.BinaryTempFileBody;
import com.fsck.k9.service.MailService;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.mails.fragments.FragmentNotifyMessage;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.fragments.accounts.setup.FragmentSetupAccount;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.listeners.EmptyTrashListener;
import com.garleza.mails.listeners.ErrorListener;
import com.garleza.mails.listeners.ListenerManager;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class GarlezaMailActivity extends SkeletonActivity implements  EmptyTrashListener, ErrorListener {

    public static MessagingController messagingController = null;

    private MessagingListenerBroadcaster mBroadcaster = null;

    /**
     * Chooses one screen: account setup when no account exists, a compose screen for send or
     * mailto intents, otherwise the mailbox list. initMailActivity must run first, since later
     * steps and onDestroy use messagingController.
     */
    @Override
    public void initializeContentFragments() {
        initMailActivity(); //k9
        AccountManager mAccountManager = new AccountManager(this);
        if(mAccountManager.countAccount() == 0) {
            setupFragments(FragmentSetupAccount.getInstance(this));
            //  Si le compte n'est pas encore configuré et qu'on a un intent
            // on ne lance pas de afficher fragment apres l'ajout de compte on redonne la main à l'utilisateur
        } else if (getIntent() != null && getIntent().getAction() != null &&
                (
                        getIntent().getAction().equals(Intent.ACTION_SENDTO) ||
                                getIntent().getAction().equals("com.garleza.action.SEND_MAIL") ||
                                getIntent().getAction().equals("com.garleza.action.LAUNCH_MAIL_ON_FILE_ATTACHMENT") ||
                                (getIntent().getData() != null && "mailto".equals(getIntent().getData().getScheme())))) {
            //  Si on a un intent, on affiche le fragmentComposeMessage


            String sendTo = "";
            String subject = "";
            String body = "";

            Bundle mExtras = getIntent().getExtras();
            if (mExtras != null && mExtras.containsKey(Intent.EXTRA_EMAIL)) { // Si on a le destinataire via l'extra, on peut le récupérer
                String[] sendToArray = mExtras.getStringArray(Intent.EXTRA_EMAIL);
                sendTo = sendToArray != null ? TextUtils.join(",", sendToArray) : mExtras.getString(Intent.EXTRA_EMAIL);
            } else if (getIntent().getData() != null && "mailto".equals(getIntent().getData().getScheme())) { // Sinon on l'a via l'intent.data
                String mailToString = getIntent().getData().toString();
                Log.d("GarlezaMailActivity", "mailToString="+mailToString);
                //prefix mailToString to get a hierarchical uri whose query parameters can be read
                Uri intentUri = Uri.parse("foo://" + mailToString);
                int posOfQuestionMark = mailToString.indexOf("?");
                // Assumes the data string begins with exactly 'mailto:'. For
                // 'mailto:a@b?subject=x' the prefix length is 7 and the '?' sits at 10, so the
                // address is 'a@b'.
                int lengthOfMailToScheme = "mailto".length() + 1;
                try {
                    String to;
                    if (posOfQuestionMark == -1) {
                        to = decodeEmailInUri(mailToString.substring(lengthOfMailToScheme));
                    } else {
                        to = decodeEmailInUri(mailToString.substring(lengthOfMailToScheme, posOfQuestionMark));
                    }
                    //Overwrite the emptyness of sendTo only if the url actually contains a 'mailto:' with some content
                    if (!TextUtils.isEmpty(to)) {
                        sendTo = to;
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("GarlezaMailActivity", e.getMessage() +" while decoding :"+mailToString);
                }

                List<String> paramSubject = intentUri.getQueryParameters("subject");
                if (paramSubject.size() > 0) {
                    subject = decodeContentFromQueryParam(paramSubject.get(0));
                }
                List<String> paramBody = intentUri.getQueryParameters("body");
                if (paramBody.size() > 0) {
                    body = decodeContentFromQueryParam(paramBody.get(0));
                }
            }
            // A subject extra wins over a subject taken from the mailto query.
            if (mExtras != null && mExtras.containsKey(Intent.EXTRA_SUBJECT)) {
                subject = mExtras.getString(Intent.EXTRA_SUBJECT);
            }
            // An image path extra takes precedence and hands all extras to the compose screen;
            // otherwise compose opens with the address and subject, if any, the body passed as
            // EXTRA_TEXT.
            if (mExtras != null && mExtras.containsKey("com.garleza.extra.IMAGE_FILEPATH")){
                setupFragments(FragmentComposeMessage.getInstance(this, new ModelMail(mAccountManager.getDefaultAccount()), mExtras));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT,body);
                setupFragments(FragmentComposeMessage.getInstance(this,
                        new ModelMail(mAccountManager.getDefaultAccount()),
                        sendTo, subject, bundle));
            }
        } else {
			//   Notre profile est déjà complté on lance la boite mail
			MailService.actionReset(this, null);
			// These account settings are reapplied on every launch of the mailbox, not only at
			// setup.
			Account[] accounts = mAccountManager.getAccounts();
            for (Account account : accounts) {
                account.setDisplayCount(200);
                account.setNotificationShowsUnreadCount(true);
                account.setNotifyNewMail(true);
                account.setSortType(Account.SortType.SORT_DATE);
                account.resetVisibleLimits();
                updateSignature(account);
            }
            // initMailActivity sets ALWAYS just before. This block moves the setting to
            // WHEN_CHECKED_AUTO_SYNC, persists it under 'backgroundOperations' with a synchronous
            // commit, then resets the mail service again so it picks up the new mode.
            if (K9.getBackgroundOps() != K9.BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC) {
                Log.d("GarlezaMailActivity", "Let's sync mail with sync parameter");
                SharedPreferences prefs = Preferences.getPreferences(this).getPreferences();
                K9.setBackgroundOps(K9.BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("backgroundOperations", K9.BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC.toString());
                editor.commit();

                MailService.actionReset(this, null);
            }
        	setupFragments(FragmentListMail.getInstance(getBaseContext()));
        }
    }

    /**
     * Replaces a signature containing 'k-9' in any case with the device-specific default. On the
     * bell device model, any other signature is also replaced by the bell default unless
     * 'pref_claria_signature_edited' is set. Accounts are saved only when changed; a null account
     * or signature is left alone.
     */
    private void updateSignature(Account account) {
        if(account != null && account.getSignature() != null) {
            if (account.getSignature().toLowerCase().contains("k-9")) {
                if (GarlezaDeviceProperties.isDoroClariaVox(this)) {
                    if (GarlezaDeviceProperties.isDoro824CAMONClariaVox(this)) {
                        account.setSignature(getString(R.string.default_signature_doro_bell));
                    } else {
                        account.setSignature(getString(R.string.default_signature_doro));
                    }
                } else {
                    account.setSignature(getString(R.string.default_signature));
                }
                account.save(Preferences.getPreferences(this));
            } else if (GarlezaDeviceProperties.isDoro824CAMONClariaVox(this)
                    && !account.getSignature().equals(getString(R.string.default_signature_doro_bell))){
                SharedPreferences sharedPreferences = getSharedPreferences("claria_mail_prefs", Context.MODE_PRIVATE);
                boolean edited = sharedPreferences.getBoolean("pref_claria_signature_edited", false);
                if (!edited) {
                    account.setSignature(getString(R.string.default_signature_doro_bell));
                    account.save(Preferences.getPreferences(this));
                }
            }
        }

    }


    @Override
    public void onDestroy() {
        // Listeners are unregistered before release. messagingController, set in initMailActivity,
        // must be non-null here for the pending-clear loop.
        ListenerManager.unregister( (ErrorListener) this);
        ListenerManager.unregister((EmptyTrashListener) this);
        ListenerManager.release();
        messagingController.removeListener(mBroadcaster);
        Account[] accounts = new AccountManager(this).getAccounts();

        for (Account account : accounts) {
            messagingController.clearAllPending(account);
        }
        super.onDestroy();
    }


    private void initMailActivity() {

        messagingController = MessagingController.getInstance(getApplication());
        K9.app = getApplication();

        K9.setBackgroundOps(K9.BACKGROUND_OPS.ALWAYS);
        K9.k9NotificationsEnabled = false;
        K9.garlezaNotifType = K9.GarlezaNotificationType.NOTIFY_ALL_MESSAGES;

        BinaryTempFileBody.setTempDirectory(getApplication().getCacheDir());
        //Init k9.mail module listener to allow inter module communication
        clearAllMessagingListeners();
        // Let's allow broadcast on plugin
        mBroadcaster = new MessagingListenerBroadcaster();
        messagingController.addListener(mBroadcaster);
        //Init of listenermanager
        ListenerManager.init();
        //bind the activity as a listener to listenermanager
        ListenerManager.register((ErrorListener) this);
        ListenerManager.register((EmptyTrashListener) this);
    }

    /**
     * The controller is static and shared, so all listeners are removed before the broadcaster is
     * added; otherwise each recreation of the activity would add another broadcaster.
     */
    private void clearAllMessagingListeners() {
        Set<MessagingListener> listeners = messagingController.getListeners();
        if (listeners != null) {
            for (Iterator<MessagingListener> iter =  listeners.iterator(); iter.hasNext();) {
                MessagingListener listener = iter.next();
                messagingController.removeListener(listener);
            }
        }
    }

    @Override
    public void errorReceived(int idStringArray) {
        // The array resource needs at least two entries: index 0 is shown on screen, index 1 is
        // the TTS text.
        String[] message = getResources().getStringArray(idStringArray);
        launchFragmentNotifyMessage(message[0], message[1]);
    }

    @Override
    public void errorReceived(int idStringArray, String replacedText, String replaceBy) {
        // replaceAll treats replacedText as a regular expression; replaceBy is taken literally.
        String[] message = getResources().getStringArray(idStringArray);
        launchFragmentNotifyMessage(
                message[0].replaceAll(replacedText, Matcher.quoteReplacement(replaceBy)),
                message[1].replaceAll(replacedText, Matcher.quoteReplacement(replaceBy)));
    }

    private void launchFragmentNotifyMessage(String dispText, String ttsText) {
        ((FragmentScreen) getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN))
                .launchNewFragment(
                        SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentNotifyMessage(dispText, ttsText),
                        true);
    }

    @Override
    public void emptyTrashCompleted(Account account) {
        Log.e("MailActivity", "emptyTrashCompleted : "+account.getEmail());
    }

    @Override
    public String getTrackedAppName() {
        return "Mails";
    }

    class MessagingListenerBroadcaster extends MessagingListener {
        /**
         * Only the action is broadcast; account, folder and message are not put in the intent.
         */
        private void broadcastIntent(String action, Account account, String folder, Message message) {
            GarlezaMailActivity.this.sendBroadcast(new Intent(action));
        }

        @Override
        public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
            broadcastIntent("com.garleza.action.EMAIL_DELETED", account, folder, message);
        }

        @Override
        public void messageDeleted(Account account, String folder, Message message) {
            broadcastIntent("com.garleza.action.EMAIL_DELETED", account, folder, message);
        }

        @Override
        public void synchronizeMailboxNewMessage(Account account, String folder, Message message) {
            broadcastIntent("com.garleza.action.EMAIL_RECEIVED", account, folder, message);
        }
    }

    /**
     * Url-decodes the e-mail address part of a mailto link, or returns null if it cannot be decoded
     */
    protected String decodeEmailInUri(final String data) throws UnsupportedEncodingException {
        // Returns null on a malformed escape such as a lone '%'; callers must treat null as no
        // address.
        String decodedEmail = null;
        try {
            // Without replacePlus, URLDecoder would turn 'a+b@x' into 'a b@x'.
            decodedEmail = URLDecoder.decode(replacePlus(data), "UTF-8");
        } catch (IllegalArgumentException ex) {
            Log.e("GarlezaMailActivity", ex.getMessage() +" while decoding :"+data);
        }
        return decodedEmail;
    }

    /**
     * K-9 needed corrections before url-decoding the content in a mailto link
     *
     * @param content the decoded url string
     * @return a correctly decoded content
     */
    private static String replacePlus(String content) {
        // plus sign is invalid for URLDecoder.decode method so the plus sign needs percent encoding (%2B)
        return content.replace("+", "%2B");
    }

    /**
     * K9 wrap the decoder for query param parsing. The content of query param parsed with {@link Uri#getQueryParameters(String)}
     * is already decoded once (so not all plus sign are correctly decoded)
     *
     * @param content the already decoded url string
     * @return a correctly decoded content
     */
    private static String decodeContentFromQueryParam(String content){
        String decodedContent = "";
        try {
            // Order matters: percents are escaped before plus signs, otherwise the '%2B' from
            // replacePlus would become '%252B' and decode to '%2B'. For '50%+1' the steps give
            // '50%25+1', '50%25%2B1', then '50%+1' again. Only UnsupportedEncodingException is
            // caught here.
            decodedContent = URLDecoder.decode(replacePlus(replacePercent(content)), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.e("GarlezaMailActivity", ex.getMessage() +" while decoding :"+content);
        }
        return decodedContent;
    }

    /**
     * Works like {@link #replacePlus(String)} but for percent (%) that needs to be percent encoded once again
     *
     * @param content the decoded url string
     * @return a re-encoded content with percent sign
     */
    private static String replacePercent(String content) {
        // percent sign needs percent encoding (%25) so that it survives URLDecoder.decode
        return content.replace("%", "%25");
    }
}
