/*
 * Groups callbacks by mail operation, most as started, finished and failed sets: folder listing,
 * local message listing, mailbox synchronization, loading a message for viewing, mail checks,
 * sending pending messages, emptying trash, deleting a message and loading attachments.
 */
package com.fsck.k9.controller;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;

import java.util.List;

/** K-9 Mail replacement (stubs/): MessagingController's callbacks; each does nothing unless overridden. */
public class MessagingListener {
    public void listFoldersStarted(Account account) {}
    public void listFolders(Account account, Folder[] folders) {}
    public void listFoldersFinished(Account account) {}
    public void listFoldersFailed(Account account, String message) {}

    public void listLocalMessagesStarted(Account account, String folder) {}
    public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {}
    public void listLocalMessagesUpdateMessage(Account account, String folder, Message message) {}
    public void listLocalMessagesFinished(Account account, String folder) {}
    public void listLocalMessagesFailed(Account account, String folder, String message) {}

    public void synchronizeMailboxStarted(Account account, String folder) {}
    public void synchronizeMailboxNewMessage(Account account, String folder, Message message) {}
    public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {}
    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {}
    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {}
    public void synchronizeMailboxFailed(Account account, String folder, String message) {}

    public void loadMessageForViewStarted(Account account, String folder, String uid) {}
    public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {}
    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {}

    public void checkMailStarted(Context context, Account account) {}
    public void checkMailFinished(Context context, Account account) {}

    public void sendPendingMessagesStarted(Account account) {}
    public void sendPendingMessagesCompleted(Account account) {}
    public void sendPendingMessagesFailed(Account account) {}

    public void emptyTrashCompleted(Account account) {}
    public void messageDeleted(Account account, String folder, Message message) {}

    public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, boolean requiresDownload) {}
    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {}
    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {}
}
