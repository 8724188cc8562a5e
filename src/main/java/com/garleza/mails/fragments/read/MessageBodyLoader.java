/*
 * Loads one message for display on a background task and reports it to subclasses in up to two
 * stages: a preview when a body is already present, then the fully downloaded message. The task
 * registers itself as a mail-detail listener before it runs. Load results from the model come back
 * through loadMessageForViewFinished or loadMessageForViewFailed, and both feed publishProgress,
 * so all handling happens in onProgressUpdate on the UI thread. The previewLoaded,
 * fullMessageLoaded and errorOccured flags are shared between the background pass, the listener
 * callbacks and that handler.
 */
package com.garleza.mails.fragments.read;

import android.os.AsyncTask;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.listeners.ListenerManager;
import com.garleza.mails.listeners.MailDetailListener;

public abstract class MessageBodyLoader
        extends AsyncTask<Void, Message, Message> implements MailDetailListener {

    protected Message messageToLoad;
    private boolean previewLoaded = false;
    private boolean fullMessageLoaded = false;
    private boolean errorOccured = false;
    protected ModelMail mModel;

    public MessageBodyLoader(ModelMail model, Message message){
        this.mModel = model;
        this.messageToLoad = message;
    }

    public boolean previewLoaded() {
        return previewLoaded;
    }

    public boolean fullMessageLoaded() {
        return fullMessageLoaded;
    }

    public boolean errorOccured() {
        return errorOccured;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registering before doInBackground starts means no result of the loads it triggers can
        // arrive before the listener is in place.
        ListenerManager.register(this);
    }

    @Override
    protected void onCancelled() {
        ListenerManager.unregister(this);
        super.onCancelled();
    }

    @Override
    protected Message doInBackground(Void... params) {
        if (messageToLoad == null) {
            return null;
        }

        // A non-null body counts as a preview that is already available; whether the message is
        // fully downloaded is read from the X_DOWNLOADED_FULL flag.
        previewLoaded = messageToLoad.getBody() != null;
        fullMessageLoaded = messageToLoad.isSet(Flag.X_DOWNLOADED_FULL);

        if (previewLoaded) {
            mModel.markAsRead(messageToLoad, true);
            publishProgress(messageToLoad);
        } else {
            // With no body yet, the message arrives later through the listener callbacks, not
            // through this method's return value.
            mModel.loadMessageForView(messageToLoad);
        }
        return messageToLoad;
    }

    @Override
    protected void onProgressUpdate(Message... messages) {
        if (messages != null && messages.length == 1) {
            Message message = messages[0];
            Log.e("DEBUG", "message=" + message + " messageToLoad="
                    + messageToLoad + " messageToLoad.getUid()="
                    + (messageToLoad != null ? messageToLoad.getUid() : null) + " message.getUid()="
                    + (message != null ? message.getUid() : null));

            // Listener callbacks can deliver any message, so only the one whose uid matches
            // messageToLoad is handled; all others are dropped.
            if (message != null && messageToLoad != null && messageToLoad.getUid().equals(message.getUid())) {

                mModel.setMessageForView(message);
                // Replacing messageToLoad with the delivered instance makes later flag checks read
                // the newest copy.
                messageToLoad = message;

                // loadMessageForViewFailed sets errorOccured and republishes messageToLoad, so the
                // failure is handled here on the UI thread.
                if (errorOccured()) {
                    onLoadMessageFailed(message);
                    ListenerManager.unregister(this);
                    cancel(true);
                } else {
                    if (!previewLoaded()) {
                        previewLoaded = true;
                    }

                    fullMessageLoaded = messageToLoad.isSet(Flag.X_DOWNLOADED_FULL);

                    // A preview without the full download starts a remote load. Its result comes
                    // back through the listener and runs this path again, this time with the flag
                    // set.
                    if (!fullMessageLoaded()) {
                        mModel.loadMessageForViewRemote(message);
                    }

                    onMessageLoaded(message, fullMessageLoaded());

                    if (fullMessageLoaded()) {
                        // We have finished loading the message
                        ListenerManager.unregister(this);
                    }
                }
            }
        }
    }

    @Override
    public void loadMessageForViewStarted(Account account, String folder, String uid) {
        // Ignore
    }

    @Override
    public void loadMessageForViewFinished(Account account, String folder, String uid,
                                           Message message) {
        // No uid check is made here; the filtering happens in onProgressUpdate.
        publishProgress(message);
    }

    @Override
    public void loadMessageForViewFailed(Account account, String folder, String uid,
                                         Throwable t) {
        // Failures for any other message are ignored.
        if (messageToLoad == null || !messageToLoad.getUid().equals(uid)) {
            return;
        }
        errorOccured = true;

        publishProgress(messageToLoad);
    }

    public abstract void onMessageLoaded(Message message, boolean fullyLoaded);
    public abstract void onLoadMessageFailed(Message message);

}
