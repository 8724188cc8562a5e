package com.fsck.k9.mail.store;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Store;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.MimeMessage;

/**
 * K-9 Mail replacement (stubs/): the account's IMAP or POP3 server, reached through Jakarta Mail
 * (Angus Mail). Each call opens its own connection and closes it.
 */
public class RemoteStore extends Store {
    private final ServerSettings mSettings;

    public RemoteStore(Account account) throws MessagingException {
        mSettings = new ServerSettings(account, account.getStoreUri());
        if (mSettings.type.equals("smtp")) {
            throw new MessagingException("Unsupported protocol smtp");
        }
    }

    public boolean isImap() {
        return mSettings.type.equals("imap");
    }

    private interface Work<T> {
        T run(jakarta.mail.Store store) throws Exception;
    }

    private <T> T connected(Work<T> work) throws MessagingException {
        jakarta.mail.Store store = null;
        try {
            store = Session.getInstance(mSettings.properties()).getStore(mSettings.protocol);
            store.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            return work.run(store);
        } catch (Exception e) {
            throw mSettings.translate(e);
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (jakarta.mail.MessagingException ignored) {
                }
            }
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        connected(new Work<Void>() {
            @Override
            public Void run(jakarta.mail.Store store) throws Exception {
                store.getFolder("INBOX").exists();
                return null;
            }
        });
    }

    /** Names of the folders that hold messages; POP3 has only the inbox. */
    public List<String> listFolders() throws MessagingException {
        if (!isImap()) {
            List<String> inbox = new ArrayList<String>();
            inbox.add("INBOX");
            return inbox;
        }
        return connected(new Work<List<String>>() {
            @Override
            public List<String> run(jakarta.mail.Store store) throws Exception {
                List<String> names = new ArrayList<String>();
                for (Folder f : store.getDefaultFolder().list("*")) {
                    if ((f.getType() & Folder.HOLDS_MESSAGES) != 0) {
                        names.add(f.getFullName());
                    }
                }
                return names;
            }
        });
    }

    /** A message on the server: its uid, flags and, when fetched, its content. */
    public static class RemoteMessage {
        public final String uid;
        public final Set<Flag> flags;
        public MimeMessage content;

        RemoteMessage(String uid, Set<Flag> flags) {
            this.uid = uid;
            this.flags = flags;
        }
    }

    /**
     * The newest `limit` messages of a folder, keyed by uid. Content is downloaded only for uids
     * missing from `known`. A folder that does not exist gives no message.
     */
    public Map<String, RemoteMessage> fetch(final String folderName, final Set<String> known, final int limit)
            throws MessagingException {
        return connected(new Work<Map<String, RemoteMessage>>() {
            @Override
            public Map<String, RemoteMessage> run(jakarta.mail.Store store) throws Exception {
                Map<String, RemoteMessage> result = new LinkedHashMap<String, RemoteMessage>();
                Folder folder = store.getFolder(folderName);
                if (!folder.exists()) {
                    return result;
                }
                folder.open(Folder.READ_ONLY);
                try {
                    int count = folder.getMessageCount();
                    if (count == 0) {
                        return result;
                    }
                    Message[] messages = folder.getMessages(Math.max(1, count - limit + 1), count);
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.FLAGS);
                    fp.add(UIDFolder.FetchProfileItem.UID);
                    folder.fetch(messages, fp);
                    for (Message m : messages) {
                        String uid = uid(folder, m);
                        RemoteMessage rm = new RemoteMessage(uid, toK9(m.getFlags()));
                        if (!known.contains(uid)) {
                            rm.content = new MimeMessage((MimeMessage) m);
                        }
                        result.put(uid, rm);
                    }
                } finally {
                    folder.close(false);
                }
                return result;
            }
        });
    }

    private static String uid(Folder folder, Message m) throws jakarta.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return "" + ((UIDFolder) folder).getUID(m);
        }
        try {
            return (String) folder.getClass().getMethod("getUID", Message.class).invoke(folder, m);
        } catch (Exception e) {
            throw new jakarta.mail.MessagingException("No uid", e);
        }
    }

    private static Set<Flag> toK9(Flags flags) {
        Set<Flag> result = EnumSet.noneOf(Flag.class);
        if (flags.contains(Flags.Flag.SEEN)) result.add(Flag.SEEN);
        if (flags.contains(Flags.Flag.FLAGGED)) result.add(Flag.FLAGGED);
        if (flags.contains(Flags.Flag.ANSWERED)) result.add(Flag.ANSWERED);
        if (flags.contains(Flags.Flag.DELETED)) result.add(Flag.DELETED);
        return result;
    }

    private static Flags.Flag toJakarta(Flag flag) {
        switch (flag) {
            case SEEN: return Flags.Flag.SEEN;
            case FLAGGED: return Flags.Flag.FLAGGED;
            case ANSWERED: return Flags.Flag.ANSWERED;
            case DELETED: return Flags.Flag.DELETED;
            default: return null;
        }
    }

    private Message[] byUid(Folder folder, List<String> uids) throws jakarta.mail.MessagingException {
        List<Message> result = new ArrayList<Message>();
        for (String uid : uids) {
            Message m = ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
            if (m != null) {
                result.add(m);
            }
        }
        return result.toArray(new Message[0]);
    }

    /** IMAP only: sets or clears a flag on messages of a folder. */
    public void setFlag(final String folderName, final List<String> uids, final Flag flag, final boolean value)
            throws MessagingException {
        final Flags.Flag f = toJakarta(flag);
        if (!isImap() || f == null || uids.isEmpty()) {
            return;
        }
        connected(new Work<Void>() {
            @Override
            public Void run(jakarta.mail.Store store) throws Exception {
                Folder folder = store.getFolder(folderName);
                folder.open(Folder.READ_WRITE);
                try {
                    folder.setFlags(byUid(folder, uids), new Flags(f), value);
                } finally {
                    folder.close(true);
                }
                return null;
            }
        });
    }

    /**
     * IMAP only: copies messages to another folder (created when missing); with `remove` the
     * originals are deleted and expunged. A null destination only deletes.
     */
    public void copy(final String folderName, final List<String> uids, final String destination, final boolean remove)
            throws MessagingException {
        if (!isImap() || uids.isEmpty()) {
            return;
        }
        connected(new Work<Void>() {
            @Override
            public Void run(jakarta.mail.Store store) throws Exception {
                Folder folder = store.getFolder(folderName);
                folder.open(Folder.READ_WRITE);
                try {
                    Message[] messages = byUid(folder, uids);
                    if (destination != null) {
                        Folder dest = store.getFolder(destination);
                        if (!dest.exists()) {
                            dest.create(Folder.HOLDS_MESSAGES);
                        }
                        folder.copyMessages(messages, dest);
                    }
                    if (remove) {
                        folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
                    }
                } finally {
                    folder.close(remove);
                }
                return null;
            }
        });
    }

    /** IMAP only: deletes and expunges every message of a folder. */
    public void deleteAll(final String folderName) throws MessagingException {
        if (!isImap()) {
            return;
        }
        connected(new Work<Void>() {
            @Override
            public Void run(jakarta.mail.Store store) throws Exception {
                Folder folder = store.getFolder(folderName);
                if (folder.exists()) {
                    folder.open(Folder.READ_WRITE);
                    folder.setFlags(1, folder.getMessageCount(), new Flags(Flags.Flag.DELETED), true);
                    folder.close(true);
                }
                return null;
            }
        });
    }

    /** IMAP only: stores a copy of a message in a folder (created when missing). */
    public void append(final String folderName, final MimeMessage message) throws MessagingException {
        if (!isImap()) {
            return;
        }
        connected(new Work<Void>() {
            @Override
            public Void run(jakarta.mail.Store store) throws Exception {
                Folder folder = store.getFolder(folderName);
                if (!folder.exists()) {
                    folder.create(Folder.HOLDS_MESSAGES);
                }
                folder.appendMessages(new Message[]{message});
                return null;
            }
        });
    }
}
