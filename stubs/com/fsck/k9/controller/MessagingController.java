package com.fsck.k9.controller;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.activity.setup.AccountSetupCheckSettings;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.LocalStore;
import com.fsck.k9.mail.store.LocalStore.LocalFolder;
import com.fsck.k9.mail.store.RemoteStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * K-9 Mail replacement (stubs/): runs the mail commands on one background thread, keeps the
 * local store in step with the server (Jakarta Mail) and reports to the listeners: those added
 * with addListener, plus the one passed to a command.
 */
public class MessagingController {
    private static final String TAG = "k9";
    private static MessagingController sInstance;
    private static final AtomicLong sLocalUid = new AtomicLong(System.currentTimeMillis());

    private final Application mApplication;
    private final Set<MessagingListener> mListeners = new CopyOnWriteArraySet<MessagingListener>();
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static synchronized MessagingController getInstance(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new MessagingController(application);
        }
        return sInstance;
    }

    private MessagingController(Application application) {
        mApplication = application;
    }

    public Set<MessagingListener> getListeners() {
        return mListeners;
    }

    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    private Set<MessagingListener> listeners(MessagingListener extra) {
        if (extra == null || mListeners.contains(extra)) {
            return mListeners;
        }
        Set<MessagingListener> all = new HashSet<MessagingListener>(mListeners);
        all.add(extra);
        return all;
    }

    /** A queued command and the account it works for. */
    private static class Command implements Runnable {
        final Account account;
        final Runnable work;

        Command(Account account, Runnable work) {
            this.account = account;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }
    }

    private void background(Account account, Runnable runnable) {
        mExecutor.execute(new Command(account, runnable));
    }

    private static String newLocalUid() {
        return LocalStore.LOCAL_UID_PREFIX + sLocalUid.incrementAndGet();
    }

    private static RemoteStore remote(Account account) throws MessagingException {
        return (RemoteStore) account.getRemoteStore();
    }

    /** Drops the account's commands that have not started yet. */
    public void clearAllPending(Account account) {
        for (Runnable r : mExecutor.getQueue().toArray(new Runnable[0])) {
            if (r instanceof Command && account.equals(((Command) r).account)) {
                mExecutor.remove(r);
            }
        }
    }

    /** This replacement posts no certificate notification. */
    public void clearCertificateErrorNotifications(Context context, Account account, AccountSetupCheckSettings.CheckDirection direction) {
    }

    /** Server push (IMAP IDLE) is not provided; mail is fetched by checkMail. */
    public void setupPushing(Account account) {
    }

    // ---- folders

    public void listFolders(final Account account, final boolean refreshRemote, final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                listFoldersSynchronous(account, refreshRemote, listener);
            }
        });
    }

    public void listFoldersSynchronous(Account account, boolean refreshRemote, MessagingListener listener) {
        Set<MessagingListener> ls = listeners(listener);
        for (MessagingListener l : ls) {
            l.listFoldersStarted(account);
        }
        try {
            LocalStore store = account.getLocalStore();
            if (refreshRemote) {
                for (String name : remote(account).listFolders()) {
                    store.getFolder(name).open(Folder.OPEN_MODE_RW);
                }
            }
            for (String name : new String[]{account.getDraftsFolderName(), account.getSentFolderName(), account.getTrashFolderName()}) {
                store.getFolder(name).open(Folder.OPEN_MODE_RW);
            }
            Folder[] folders = store.getFolders().toArray(new Folder[0]);
            for (MessagingListener l : ls) {
                l.listFolders(account, folders);
            }
            for (MessagingListener l : ls) {
                l.listFoldersFinished(account);
            }
        } catch (MessagingException e) {
            Log.e(TAG, "listFolders failed", e);
            for (MessagingListener l : ls) {
                l.listFoldersFailed(account, e.getMessage());
            }
        }
    }

    // ---- synchronisation

    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener, Folder providedRemoteFolder) {
        // The providedRemoteFolder argument is ignored, and the folder is synchronised through a
        // new RemoteStore from the account. In K-9, a non-null folder passed here is used as the
        // open server folder to synchronise with.
        background(account, new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder, listener);
            }
        });
    }

    /**
     * Downloads the folder's new messages (up to the account's visible limit), takes the server's
     * flags for known ones, and drops local copies the server no longer has. Local-only messages
     * stay. A POP3 account has only its inbox on the server.
     */
    private void synchronizeMailboxSynchronous(Account account, String folderName, MessagingListener listener) {
        Set<MessagingListener> ls = listeners(listener);
        for (MessagingListener l : ls) {
            l.synchronizeMailboxStarted(account, folderName);
        }
        try {
            RemoteStore remote = remote(account);
            LocalFolder local = account.getLocalStore().getFolder(folderName);
            local.open(Folder.OPEN_MODE_RW);
            if (!remote.isImap() && !folderName.equalsIgnoreCase(account.getInboxFolderName())) {
                for (MessagingListener l : ls) {
                    l.synchronizeMailboxFinished(account, folderName, local.getMessages().size(), 0);
                }
                return;
            }
            Map<String, Long> known = local.getUids();
            Map<String, RemoteStore.RemoteMessage> onServer = remote.fetch(folderName, known.keySet(), account.getVisibleLimit());
            int newMessages = 0;
            for (RemoteStore.RemoteMessage rm : onServer.values()) {
                if (rm.content != null) {
                    Message stored = local.storeMessage(rm.uid, rm.content, rm.flags);
                    newMessages++;
                    for (MessagingListener l : ls) {
                        l.synchronizeMailboxNewMessage(account, folderName, stored);
                    }
                } else if (remote.isImap()) {
                    Set<Flag> flags = EnumSet.copyOf(rm.flags.isEmpty() ? EnumSet.noneOf(Flag.class) : rm.flags);
                    flags.add(Flag.X_DOWNLOADED_FULL);
                    local.setFlags(known.get(rm.uid), flags);
                }
            }
            if (remote.isImap()) {
                for (Map.Entry<String, Long> e : known.entrySet()) {
                    if (!onServer.containsKey(e.getKey()) && !e.getKey().startsWith(LocalStore.LOCAL_UID_PREFIX)) {
                        Message gone = local.getMessage(e.getKey());
                        account.getLocalStore().deleteMessage(e.getValue());
                        if (gone != null) {
                            for (MessagingListener l : ls) {
                                l.synchronizeMailboxRemovedMessage(account, folderName, gone);
                            }
                        }
                    }
                }
            }
            int total = local.getMessages().size();
            for (MessagingListener l : ls) {
                l.synchronizeMailboxFinished(account, folderName, total, newMessages);
            }
        } catch (MessagingException e) {
            Log.e(TAG, "synchronizeMailbox failed", e);
            for (MessagingListener l : ls) {
                l.synchronizeMailboxFailed(account, folderName, e.getMessage());
            }
        }
    }

    /**
     * Sends what waits in the outbox, then synchronises the account's folders (the inbox, and for
     * IMAP every folder already known locally).
     */
    public void checkMail(final Context context, final Account account, boolean ignoreLastCheckedTime,
                          boolean useManualWakeLock, final MessagingListener listener) {
        // ignoreLastCheckedTime and useManualWakeLock are ignored: each call synchronises at once
        // and takes no wake lock. K-9 skips folders checked within the account's check interval
        // unless told to ignore it, and can hold a wake lock while it works.
        background(account, new Runnable() {
            @Override
            public void run() {
                Set<MessagingListener> ls = listeners(listener);
                for (MessagingListener l : ls) {
                    l.checkMailStarted(context, account);
                }
                sendPendingMessagesSynchronous(account, listener);
                List<String> folders = new ArrayList<String>();
                folders.add(account.getInboxFolderName());
                try {
                    if (remote(account).isImap()) {
                        for (LocalFolder f : account.getLocalStore().getFolders()) {
                            if (!folders.contains(f.getName())) {
                                folders.add(f.getName());
                            }
                        }
                    }
                } catch (MessagingException e) {
                    Log.e(TAG, "checkMail", e);
                }
                for (String folder : folders) {
                    synchronizeMailboxSynchronous(account, folder, listener);
                }
                for (MessagingListener l : ls) {
                    l.checkMailFinished(context, account);
                }
            }
        });
    }

    public void loadMoreMessages(Account account, String folder, MessagingListener listener) {
        account.raiseVisibleLimit();
        synchronizeMailbox(account, folder, listener, null);
    }

    // ---- reading

    public void loadMessageForView(final Account account, final String folder, final String uid, final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                loadMessage(account, folder, uid, listener, false);
            }
        });
    }

    public void loadMessageForViewRemote(final Account account, final String folder, final String uid, final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                loadMessage(account, folder, uid, listener, true);
            }
        });
    }

    /** Messages are stored whole, so a local copy is complete; a missing one is fetched by a sync. */
    private void loadMessage(Account account, String folder, String uid, MessagingListener listener, boolean remoteFirst) {
        Set<MessagingListener> ls = listeners(listener);
        for (MessagingListener l : ls) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        try {
            LocalFolder local = account.getLocalStore().getFolder(folder);
            Message message = local.getMessage(uid);
            if (message == null || remoteFirst) {
                // For a remote view, K-9 downloads the one message's body from the server. Here
                // the whole folder is synchronised instead, and the message is then read again
                // from the local store.
                synchronizeMailboxSynchronous(account, folder, null);
                message = local.getMessage(uid);
            }
            if (message == null) {
                throw new MessagingException("Message " + uid + " not found in " + folder);
            }
            if (!message.isSet(Flag.SEEN)) {
                message.setFlag(Flag.SEEN, true);
                setFlagRemote(account, Collections.singletonList(message), Flag.SEEN, true);
            }
            for (MessagingListener l : ls) {
                l.loadMessageForViewFinished(account, folder, uid, message);
            }
        } catch (MessagingException e) {
            for (MessagingListener l : ls) {
                l.loadMessageForViewFailed(account, folder, uid, e);
            }
        }
    }

    /** The attachment is inside the stored message; its content is served by AttachmentProvider. */
    public void loadAttachment(final Account account, final Message message, final Part part, final Object tag,
                               final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                Set<MessagingListener> ls = listeners(listener);
                for (MessagingListener l : ls) {
                    l.loadAttachmentStarted(account, message, part, tag, false);
                }
                // Nothing is downloaded here, so a part with no body fails with "No content". K-9
                // fetches a missing attachment body from the server.
                if (part.getBody() != null) {
                    for (MessagingListener l : ls) {
                        l.loadAttachmentFinished(account, message, part, tag);
                    }
                } else {
                    for (MessagingListener l : ls) {
                        l.loadAttachmentFailed(account, message, part, tag, "No content");
                    }
                }
            }
        });
    }

    // ---- flags

    public void setFlag(final Account account, final List<Long> messageIds, final Flag flag, final boolean newState) {
        background(account, new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> messages = new ArrayList<Message>();
                    for (Long id : messageIds) {
                        Message m = account.getLocalStore().getMessageById(id);
                        if (m != null) {
                            if (m.isSet(flag) != newState) {
                                m.setFlag(flag, newState);
                            }
                            messages.add(m);
                        }
                    }
                    setFlagRemote(account, messages, flag, newState);
                } catch (MessagingException e) {
                    Log.e(TAG, "setFlag failed", e);
                }
            }
        });
    }

    private void setFlagRemote(Account account, List<Message> messages, Flag flag, boolean state) {
        try {
            RemoteStore remote = remote(account);
            for (Message m : messages) {
                if (!m.getUid().startsWith(LocalStore.LOCAL_UID_PREFIX)) {
                    remote.setFlag(m.getFolder().getName(), Collections.singletonList(m.getUid()), flag, state);
                }
            }
        } catch (MessagingException e) {
            // A failed server update is only logged and never retried. K-9 queues flag changes as
            // pending commands and retries them later.
            Log.e(TAG, "remote flag update failed", e);
        }
    }

    // ---- copy, move, delete

    public boolean isCopyCapable(Account account) {
        try {
            return remote(account).isImap();
        } catch (MessagingException e) {
            return false;
        }
    }

    public boolean isMoveCapable(Account account) {
        return isCopyCapable(account);
    }

    /** Messages that exist only here cannot be copied on the server. */
    public boolean isCopyCapable(Message message) {
        return message.getUid() != null && !message.getUid().startsWith(LocalStore.LOCAL_UID_PREFIX);
    }

    public boolean isMoveCapable(Message message) {
        return isCopyCapable(message);
    }

    public void copyMessage(Account account, String srcFolder, Message message, String destFolder, MessagingListener listener) {
        transfer(account, srcFolder, message, destFolder, false, listener);
    }

    public void moveMessage(Account account, String srcFolder, Message message, String destFolder, MessagingListener listener) {
        transfer(account, srcFolder, message, destFolder, true, listener);
    }

    private void transfer(final Account account, final String srcFolder, final Message message, final String destFolder,
                          final boolean move, final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                try {
                    remote(account).copy(srcFolder, Collections.singletonList(message.getUid()), destFolder, move);
                    if (move) {
                        account.getLocalStore().deleteMessage(message.getId());
                        for (MessagingListener l : listeners(listener)) {
                            l.messageDeleted(account, srcFolder, message);
                        }
                    }
                    synchronizeMailboxSynchronous(account, destFolder, listener);
                } catch (MessagingException e) {
                    Log.e(TAG, "copy/move failed", e);
                }
            }
        });
    }

    /**
     * Moves messages to the trash, or deletes them for good when they are in it. On an IMAP
     * account with DELETE_POLICY_ON_DELETE the server does the same; otherwise the server copy
     * stays and the local one is hidden so that it does not come back.
     */
    public void deleteMessages(final List<Message> messages, final MessagingListener listener) {
        background(null, new Runnable() {
            @Override
            public void run() {
                for (Message message : messages) {
                    LocalFolder folder = (LocalFolder) message.getFolder();
                    Account account = folder.getStore().getAccount();
                    String trash = account.getTrashFolderName();
                    boolean inTrash = folder.getName().equals(trash);
                    try {
                        LocalStore store = account.getLocalStore();
                        boolean local = message.getUid().startsWith(LocalStore.LOCAL_UID_PREFIX);
                        boolean mirror = !local && account.getDeletePolicy() == Account.DELETE_POLICY_ON_DELETE
                                && remote(account).isImap();
                        if (mirror) {
                            remote(account).copy(folder.getName(), Collections.singletonList(message.getUid()),
                                    inTrash ? null : trash, true);
                            store.deleteMessage(message.getId());
                            if (!inTrash) {
                                synchronizeMailboxSynchronous(account, trash, null);
                            }
                        } else {
                            if (!inTrash) {
                                LocalFolder trashFolder = store.getFolder(trash);
                                trashFolder.storeMessage(newLocalUid(), message.getMimeMessage(), message.getFlags());
                            }
                            if (local || inTrash) {
                                store.deleteMessage(message.getId());
                            } else {
                                folder.hideMessage(message.getId());
                            }
                        }
                        for (MessagingListener l : listeners(listener)) {
                            l.messageDeleted(account, folder.getName(), message);
                        }
                    } catch (MessagingException e) {
                        Log.e(TAG, "delete failed", e);
                    }
                }
            }
        });
    }

    public void emptyTrash(final Account account, final MessagingListener listener) {
        background(account, new Runnable() {
            @Override
            public void run() {
                try {
                    account.getLocalStore().getFolder(account.getTrashFolderName()).clear();
                    remote(account).deleteAll(account.getTrashFolderName());
                } catch (MessagingException e) {
                    Log.e(TAG, "emptyTrash failed", e);
                }
                for (MessagingListener l : listeners(listener)) {
                    l.emptyTrashCompleted(account);
                }
            }
        });
    }

    // ---- drafts and sending

    /** Stores the draft in the local drafts folder, replacing the one with existingDraftId. */
    public Message saveDraft(Account account, Message message, long existingDraftId) {
        try {
            LocalFolder drafts = account.getLocalStore().getFolder(account.getDraftsFolderName());
            message.getMimeMessage().saveChanges();
            // The draft is kept only in the local drafts folder. K-9 also queues it to be appended
            // to the server's drafts folder.
            Message stored = drafts.storeMessage(newLocalUid(), message.getMimeMessage(), EnumSet.of(Flag.SEEN));
            if (existingDraftId > 0) {
                account.getLocalStore().deleteMessage(existingDraftId);
            }
            return stored;
        } catch (Exception e) {
            Log.e(TAG, "saveDraft failed", e);
            return null;
        }
    }

    public void deleteDraft(Account account, long id) {
        if (id <= 0) {
            return;
        }
        try {
            account.getLocalStore().deleteMessage(id);
        } catch (MessagingException e) {
            Log.e(TAG, "deleteDraft failed", e);
        }
    }

    /** Puts the message in the outbox and sends the outbox in the background. */
    public void sendMessage(final Account account, Message message, final MessagingListener listener) {
        try {
            message.getMimeMessage().saveChanges();
            account.getLocalStore().getFolder("Outbox").storeMessage(newLocalUid(), message.getMimeMessage(), EnumSet.of(Flag.SEEN));
        } catch (Exception e) {
            Log.e(TAG, "sendMessage failed", e);
            reportFailed(account, listeners(listener));
            return;
        }
        background(account, new Runnable() {
            @Override
            public void run() {
                sendPendingMessagesSynchronous(account, listener);
            }
        });
    }

    /** Sends each outbox message over SMTP, then files it in the sent folder (and on an IMAP server). */
    private void sendPendingMessagesSynchronous(Account account, MessagingListener listener) {
        Set<MessagingListener> ls = listeners(listener);
        try {
            LocalFolder outbox = account.getLocalStore().getFolder("Outbox");
            List<Message> pending = outbox.getMessages();
            if (pending.isEmpty()) {
                return;
            }
            for (MessagingListener l : ls) {
                l.sendPendingMessagesStarted(account);
            }
            Transport transport = Transport.getInstance(account);
            try {
                for (Message m : pending) {
                    transport.sendMessage(m);
                    account.getLocalStore().deleteMessage(m.getId());
                    boolean onServer = false;
                    try {
                        if (remote(account).isImap()) {
                            remote(account).append(account.getSentFolderName(), m.getMimeMessage());
                            onServer = true;
                        }
                    } catch (MessagingException e) {
                        Log.e(TAG, "copy to the server's sent folder failed", e);
                    }
                    if (!onServer) {
                        LocalFolder sent = account.getLocalStore().getFolder(account.getSentFolderName());
                        sent.storeMessage(newLocalUid(), m.getMimeMessage(), m.getFlags());
                    }
                }
            } finally {
                transport.close();
            }
            for (MessagingListener l : ls) {
                l.sendPendingMessagesCompleted(account);
            }
        } catch (MessagingException e) {
            Log.e(TAG, "sending failed", e);
            reportFailed(account, ls);
        }
    }

    /**
     * A send failure reaches the listeners through the main thread, so it comes after what the caller
     * posted there before handing the message over (the compose screen's close), however soon it fails.
     */
    private static void reportFailed(final Account account, final Set<MessagingListener> ls) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessagingListener l : ls) {
                    l.sendPendingMessagesFailed(account);
                }
            }
        });
    }
}
