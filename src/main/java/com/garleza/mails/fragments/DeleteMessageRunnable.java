/*
 * Wraps one message deletion as a Runnable so it can be queued or posted; run passes the stored
 * message to ModelMail.deleteMessage.
 */
package com.garleza.mails.fragments;

import com.fsck.k9.mail.Message;

public class DeleteMessageRunnable implements Runnable {
    private ModelMail mModel = null;
    private Message messageToDelete = null;
    
    public DeleteMessageRunnable(ModelMail aModel, Message aMessage) {
        mModel = aModel;
        messageToDelete = aMessage;
    }

    @Override
    public void run() {
        mModel.deleteMessage(messageToDelete);
    }
}
