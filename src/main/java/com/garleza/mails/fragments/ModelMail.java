/*
 * Holds one account's browsing state: a current folder name, a cursor of message rows and the
 * message being viewed. It turns that state into Message objects read from the local store. Most
 * actions pass currentAccount and currentFolder to the shared static
 * GarlezaMailActivity.messagingController, so that controller must be set before they are called.
 * Folder lookups open the local folder and return null on failure, which getMessage and
 * getMessageAtPosition turn into a null message.
 */
package com.garleza.mails.fragments;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.Utility;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.store.LocalStore;
import com.garleza.mails.GarlezaMailActivity;
import com.garleza.mails.utils.AbstractMessagingModel;

import java.util.Collections;
import java.util.List;

public class ModelMail extends AbstractMessagingModel {
    
    /**
     * Column order matters: getMessageAtPosition reads uid at index 1, subject at index 3 and
     * folder_id at index 13.
     */
    public static final String[] THREADED_PROJECTION = {
        "id", 
        "uid", 
        "internal_date", 
        "subject",
        "date", 
        "sender_list", 
        "to_list", 
        "cc_list",
        "read", 
        "flagged", 
        "answered", 
        "forwarded",
        "attachment_count",
        "folder_id",
        "preview",
        "root",
        "account_uuid",
        "name",
        "thread_count"
    };

    /**
     * Keeps the first 18 of the 19 columns, so PROJECTION is the threaded list without
     * "thread_count".
     */
    public static final String[] PROJECTION = Utility.copyOf(ModelMail.THREADED_PROJECTION, 18);
    
    /**
     * Set through init by the account constructors; the deprecated constructor skips init and
     * leaves it empty.
     */
    private String currentFolder = "";

    /**
     * Cursor on the DB of the messages for this account and folder
     */
    private Cursor listMessages = null;

    //UidMessage of the message currently viewed (if any)
    private String uidMessageForView = "";
    
    //The message currently displayed on screen (currently under viewing)
    private Message messageForView = null;

    
    @Deprecated
    public ModelMail(){
    }
    
    public ModelMail(Account account) {
        super(account);
        init(account.getInboxFolderName());
    }

    public ModelMail(Account account, String folder) {
        super(account);
        init(folder);
    }

    private void init(String folder) {
        setCurrentFolder(folder);
        listMessages = null;
    }

    /**
     * @return the currentFolder
     */
    public String getCurrentFolder() {
        return currentFolder;
    }

    /**
     * @param currentFolder the currentFolder to set
     */
    public void setCurrentFolder(String currentFolder) {
        this.currentFolder = currentFolder;
    }

    /**
     * Returns zero when no cursor is set, which also keeps getMessageAtPosition from reading a
     * null cursor.
     */
    public int getNbMessages() {        
        return (listMessages == null ? 0 : listMessages.getCount());
    }

    /**
     * @param aListMessages the listMessages to set
     */
    public void setListMessages(Cursor aListMessages) {
        listMessages = aListMessages;
    }

    public Message getMessageForView() {
        return messageForView;
    }

    public void setMessageForView(Message messageForView) {
        this.messageForView = messageForView;
    }

    /**
     * Looks the uid up in the current folder only. Returns null when the folder cannot be opened
     * or the fetch throws.
     */
    public Message getMessage(String phUid) {
        Message retour = null;
        Folder aFolder = getFolderByName(getCurrentAccount(), getCurrentFolder());
        try {
            retour = (aFolder == null ? null : aFolder.getMessage(phUid));
        } catch (MessagingException me) {
            Log.e("ModelMail", "Something went wrong while fetching a message", me);
        }
        return retour;
    }

    /**
     * Checks whether a message already exists with that uid in the db
     * @param aMessage
     * @return true if a message with the same uid exists in the db
     */
    public boolean messageExists(Message aMessage) {
        // Only the current folder is searched, so a message with this uid in another folder counts
        // as absent.
        return getMessage(aMessage.getUid()) != null;
    }
    
    public Message getMessageAtPosition(int position) {
        Message retour = null;
        // Valid positions run from 0 to getNbMessages()-1; any other position returns null without
        // moving the cursor.
        if (position >= 0 && position < getNbMessages()) {
            listMessages.moveToPosition(position);
        	//quick and dirty use of UID instead of IdColumnIndex
        	String uid = listMessages.getString(1);
        	long filderId = listMessages.getLong(13);
        	Log.d("GarlezaMails", "position=" + position + " uid=" + uid + " filderId=" + filderId + " subject" + listMessages.getString(3));
        	// Uses the folder id stored in the row, not currentFolder, so rows from several
        	// folders each resolve in their own folder.
        	Folder folder = getFolderById(currentAccount, filderId);
            try{
                retour = (folder == null ? null : folder.getMessage(uid));
            } catch (MessagingException e) {
                Log.e("ModelMail", "Something went wrong while fetching a message", e);
            }
        }
        return retour;
    }
    
    
    /**
     * Any exception while finding or opening the folder is logged and gives null.
     */
    public Folder getFolderById(Account account, long folderId) {
        LocalStore.LocalFolder returnFolder;
        try {
            LocalStore localStore = account.getLocalStore();
            returnFolder = localStore.getFolderById(folderId);
            // open read-only
            returnFolder.open(1);
        } catch (Exception e) {
            Log.e("ModelMail", "getFolderNameById() failed.", e);
            returnFolder = null;
        }
        return returnFolder;
    }
    
    /**
     * Works like getFolderById but looks the folder up by name; only getMessage uses it.
     */
    private Folder getFolderByName(Account account, String folderName) {
        LocalStore.LocalFolder returnFolder;
        try {
            LocalStore localStore = account.getLocalStore();
            returnFolder = localStore.getFolder(folderName);
            // open read-only
            returnFolder.open(1);
        } catch (Exception e) {
            Log.e("ModelMail", "getFolderNameById() failed.", e);
            returnFolder = null;
        }
        return returnFolder;
    }
    
    /**
     * Get the id of the folder with the folder name
     * @param account
     * @param folderName
     * @return the folder id, or 0 on failure
     */
    public static long getFolderId(Account account, String folderName){
        // Only a MessagingException is caught and mapped to 0.
        try {
            LocalStore localStore = account.getLocalStore();
            LocalStore.LocalFolder folder = localStore.getFolder(folderName);
            folder.open(1);
            return folder.getId();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Saves the message as a draft of the current Account
     * @param message : the message to save as a draft
     * @param existingMessageId : the messageId if it's already a draft
     */
    public void saveDraft(Message message, long existingMessageId){
        GarlezaMailActivity.messagingController.saveDraft(currentAccount, message, existingMessageId);
    }
    
    public void deleteDraft(long messageId){
        GarlezaMailActivity.messagingController.deleteDraft(currentAccount, messageId);
    }

    public void loadMoreMessages(){
        GarlezaMailActivity.messagingController.loadMoreMessages(currentAccount, currentFolder, null);
    }

    public void deleteMessage(Message message) {
        // Wraps the single message in a one-element list, because the controller deletes a list.
        GarlezaMailActivity.messagingController.deleteMessages(Collections.singletonList(message), null);
    }

    public void loadAttachment(Message message, Part part, Object tag, MessagingListener listener) {
        GarlezaMailActivity.messagingController.loadAttachment(currentAccount, message, part, tag, listener);
    }
    
    public void toggleUnread(Message message){
        // Flips SEEN: a read message is marked unread, and an unread one is marked read.
        markAsRead(message, !message.isSet(Flag.SEEN));
    }
    
    public void markAsRead(Message message, boolean newState) {
        setFlag(message, Flag.SEEN, newState);
    }

    public void setFlag(Message message, Flag flag, boolean newState) {
        // The flag is set on the in-memory message first, ignoring any failure. The controller
        // call below runs either way and updates the stored message by id.
        try {
            message.setFlag(flag, newState);
        } catch (MessagingException me) {
        }
        List<Long> messageIds = Collections.singletonList(message.getId());

        GarlezaMailActivity.messagingController.setFlag(currentAccount, messageIds, flag, newState);
    }

    public boolean isCopyCapable(Message message) {
        return GarlezaMailActivity.messagingController.isCopyCapable(currentAccount)
                && GarlezaMailActivity.messagingController.isCopyCapable(message);
    }

    public boolean isMoveCapable(Message message) {
        return GarlezaMailActivity.messagingController.isMoveCapable(currentAccount)
                && GarlezaMailActivity.messagingController.isMoveCapable(message);
    }

    public void copyMessage(Message message, String destinationFolder) {
        // Returns without doing anything when the account or the message cannot be copied.
        if (!isCopyCapable(message)) {
            return;
        }
        GarlezaMailActivity.messagingController.copyMessage(currentAccount, currentFolder, message, destinationFolder, null);
    }

    public void moveMessage(Message message, String destinationFolder) {
        // Does nothing when moving to the current folder (compared ignoring case), when the
        // message is null, or when the message or account cannot be moved.
        if (getCurrentFolder().equalsIgnoreCase(destinationFolder)) {
            return;
        }
        if (message != null && isMoveCapable(message)) {
            GarlezaMailActivity.messagingController.moveMessage(currentAccount, currentFolder, message, destinationFolder, null);
        }
    }

    public void loadMessageForView(Message message){
        // Clears the stored view message before the load, so getMessageForView returns null until
        // something sets it again.
        setMessageForView(null);
        GarlezaMailActivity.messagingController.loadMessageForView(currentAccount, currentFolder, message.getUid(), null);
    }

    public void loadMessageForViewRemote(Message message){
        setMessageForView(null);
        // Same as loadMessageForView, but uses the controller's remote load.
        GarlezaMailActivity.messagingController.loadMessageForViewRemote(currentAccount, currentFolder, message.getUid(), null);
    }

    public void sendMessage(Message message) {
        GarlezaMailActivity.messagingController.sendMessage(currentAccount, message, null);
    }

    public void checkMail(final Context context, Account account, final boolean ignoreLastCheckedTime, final boolean useManualWakeLock) {
        // Checks the account passed in, not currentAccount.
        GarlezaMailActivity.messagingController.checkMail(context, account, ignoreLastCheckedTime, useManualWakeLock, null);
    }

}
