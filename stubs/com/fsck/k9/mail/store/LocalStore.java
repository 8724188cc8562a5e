package com.fsck.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fsck.k9.Account;
import com.fsck.k9.GarlezaK9ProvidersHelper;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeBody;
import com.fsck.k9.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.BodyPart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/**
 * K-9 Mail replacement (stubs/): an account's local copy of its mail. Folders and message
 * headers live in an SQLite database (read by EmailProvider); each message's full MIME text is a
 * file beside it. Messages the server never saw (drafts, sent copies, POP3 trash) get a uid
 * starting with LOCAL_UID_PREFIX; a synchronisation leaves them alone.
 */
public class LocalStore {
    public static final String LOCAL_UID_PREFIX = "K9LOCAL:";
    private static final Map<String, LocalStore> sStores = new HashMap<String, LocalStore>();

    private final Account mAccount;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private final File mDir;

    public static synchronized LocalStore getInstance(Account account, Context context) {
        LocalStore store = sStores.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account, context.getApplicationContext());
            sStores.put(account.getUuid(), store);
        }
        return store;
    }

    /** Drops the account's database and files. */
    public static synchronized void removeInstance(Account account, Context context) {
        LocalStore store = sStores.remove(account.getUuid());
        if (store != null) {
            store.mHelper.close();
        }
        context.deleteDatabase("k9_" + account.getUuid() + ".db");
        File dir = new File(context.getFilesDir(), "k9_" + account.getUuid());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    private LocalStore(Account account, Context context) {
        mAccount = account;
        mContext = context;
        mDir = new File(context.getFilesDir(), "k9_" + account.getUuid());
        mDir.mkdirs();
        mHelper = new SQLiteOpenHelper(context, "k9_" + account.getUuid() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, subject TEXT,"
                        + " sender_list TEXT, to_list TEXT, cc_list TEXT, date INTEGER, internal_date INTEGER,"
                        + " read INTEGER, flagged INTEGER, answered INTEGER, forwarded INTEGER,"
                        + " attachment_count INTEGER, preview TEXT, flags TEXT, deleted INTEGER DEFAULT 0)");
            }

            // This stub's schema has only one version, so there is nothing to migrate. K-9's local
            // store, by contrast, upgrades older databases step by step.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public Account getAccount() {
        return mAccount;
    }

    public SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    public LocalFolder getFolder(String name) {
        return new LocalFolder(name, -1);
    }

    public LocalFolder getFolderById(long id) throws MessagingException {
        Cursor c = getDatabase().query("folders", new String[]{"name"}, "id = ?", new String[]{"" + id}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new MessagingException("Folder " + id + " does not exist");
            }
            return new LocalFolder(c.getString(0), id);
        } finally {
            c.close();
        }
    }

    /** Every local folder, the inbox created first. */
    public List<LocalFolder> getFolders() throws MessagingException {
        getFolder(mAccount.getInboxFolderName()).open(Folder.OPEN_MODE_RW);
        List<LocalFolder> result = new ArrayList<LocalFolder>();
        Cursor c = getDatabase().query("folders", new String[]{"name", "id"}, null, null, null, null, "name");
        try {
            while (c.moveToNext()) {
                result.add(new LocalFolder(c.getString(0), c.getLong(1)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The message with this local id, or null. */
    public Message getMessageById(long id) throws MessagingException {
        Cursor c = getDatabase().query("messages", new String[]{"folder_id"}, "id = ?", new String[]{"" + id}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return getFolderById(c.getLong(0)).loadMessage("id = ?", "" + id);
        } finally {
            c.close();
        }
    }

    public void deleteMessage(long id) {
        getDatabase().delete("messages", "id = ?", new String[]{"" + id});
        new File(mDir, id + ".eml").delete();
        notifyChange();
    }

    void notifyChange() {
        mContext.getContentResolver().notifyChange(GarlezaK9ProvidersHelper.getUriOfProvider(mContext,
                GarlezaK9ProvidersHelper.AvailableK9Providers.EMAIL_PROVIDER, "account/" + mAccount.getUuid() + "/messages"), null);
    }

    public static MimeMessage parse(InputStream in) throws MessagingException {
        try {
            return new MimeMessage(Session.getInstance(new Properties()), in);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    private static String flagsToString(Set<Flag> flags) {
        StringBuilder sb = new StringBuilder();
        for (Flag f : flags) {
            sb.append(f.name()).append(',');
        }
        return sb.toString();
    }

    /** A folder of the local store; open() creates it when missing. */
    public class LocalFolder extends Folder {
        private final String mName;
        private long mFolderId;

        LocalFolder(String name, long id) {
            mName = name;
            mFolderId = id;
        }

        @Override
        public String getName() {
            return mName;
        }

        public long getId() {
            return mFolderId;
        }

        public LocalStore getStore() {
            return LocalStore.this;
        }

        @Override
        public void open(int mode) throws MessagingException {
            if (mFolderId > 0) {
                return;
            }
            SQLiteDatabase db = getDatabase();
            Cursor c = db.query("folders", new String[]{"id"}, "name = ?", new String[]{mName}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    mFolderId = c.getLong(0);
                    return;
                }
            } finally {
                c.close();
            }
            ContentValues v = new ContentValues();
            v.put("name", mName);
            mFolderId = db.insert("folders", null, v);
            if (mFolderId < 0) {
                throw new MessagingException("Folder " + mName + " could not be created");
            }
        }

        @Override
        public boolean isInTopGroup() {
            return mName.equalsIgnoreCase(mAccount.getInboxFolderName()) || mName.equals(mAccount.getDraftsFolderName())
                    || mName.equals(mAccount.getSentFolderName()) || mName.equals(mAccount.getTrashFolderName());
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            open(OPEN_MODE_RW);
            return loadMessage("folder_id = ? AND uid = ? AND deleted = 0", "" + mFolderId, uid);
        }

        /** The visible messages, newest first. */
        public List<Message> getMessages() throws MessagingException {
            open(OPEN_MODE_RW);
            List<Message> result = new ArrayList<Message>();
            Cursor c = getDatabase().query("messages", new String[]{"id", "uid", "flags"}, "folder_id = ? AND deleted = 0",
                    new String[]{"" + mFolderId}, null, null, "date DESC");
            try {
                while (c.moveToNext()) {
                    result.add(build(c.getLong(0), c.getString(1), c.getString(2)));
                }
            } finally {
                c.close();
            }
            return result;
        }

        /** Server uids known here, hidden (deleted) ones included, with their local ids. */
        public Map<String, Long> getUids() throws MessagingException {
            open(OPEN_MODE_RW);
            Map<String, Long> result = new HashMap<String, Long>();
            Cursor c = getDatabase().query("messages", new String[]{"uid", "id"}, "folder_id = ?",
                    new String[]{"" + mFolderId}, null, null, null);
            try {
                while (c.moveToNext()) {
                    result.put(c.getString(0), c.getLong(1));
                }
            } finally {
                c.close();
            }
            return result;
        }

        Message loadMessage(String selection, String... args) throws MessagingException {
            Cursor c = getDatabase().query("messages", new String[]{"id", "uid", "flags"}, selection, args, null, null, null);
            try {
                return c.moveToFirst() ? build(c.getLong(0), c.getString(1), c.getString(2)) : null;
            } finally {
                c.close();
            }
        }

        private Message build(long id, String uid, String flags) throws MessagingException {
            MimeMessage mime;
            try (InputStream in = new FileInputStream(new File(mDir, id + ".eml"))) {
                mime = parse(in);
            } catch (java.io.IOException e) {
                throw new MessagingException("Message " + id + " is missing", e);
            }
            Message m = new Message(mime);
            m.setId(id);
            m.setUid(uid);
            m.setFolder(this);
            for (String f : flags.split(",")) {
                if (!f.isEmpty()) {
                    m.getFlags().add(Flag.valueOf(f));
                }
            }
            return m;
        }

        /** Stores a message under this uid and returns the stored copy. */
        public Message storeMessage(String uid, MimeMessage mime, Set<Flag> flags) throws MessagingException {
            open(OPEN_MODE_RW);
            Set<Flag> all = flags.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(flags);
            all.add(Flag.X_DOWNLOADED_FULL);
            Message m = new Message(mime);
            ContentValues v = new ContentValues();
            v.put("folder_id", mFolderId);
            v.put("uid", uid);
            v.put("subject", m.getSubject());
            v.put("sender_list", Address.pack(m.getFrom()));
            v.put("to_list", Address.pack(m.getRecipients(Message.RecipientType.TO)));
            v.put("cc_list", Address.pack(m.getRecipients(Message.RecipientType.CC)));
            v.put("date", m.getSentDate().getTime());
            v.put("internal_date", System.currentTimeMillis());
            v.put("attachment_count", MimeUtility.collectAttachments(m).size());
            v.put("preview", "");
            flagColumns(v, all);
            SQLiteDatabase db = getDatabase();
            long id = db.insert("messages", null, v);
            try (OutputStream out = new FileOutputStream(new File(mDir, id + ".eml"))) {
                mime.writeTo(out);
            } catch (Exception e) {
                db.delete("messages", "id = ?", new String[]{"" + id});
                throw new MessagingException("Unable to store the message", e);
            }
            notifyChange();
            return build(id, uid, flagsToString(all));
        }

        /** Replaces the flags of a stored message (the server's view after a sync). */
        public void setFlags(long id, Set<Flag> flags) {
            ContentValues v = new ContentValues();
            flagColumns(v, flags);
            getDatabase().update("messages", v, "id = ?", new String[]{"" + id});
            notifyChange();
        }

        /** Hides a message without forgetting its uid, so a sync does not fetch it again. */
        public void hideMessage(long id) {
            ContentValues v = new ContentValues();
            v.put("deleted", 1);
            getDatabase().update("messages", v, "id = ?", new String[]{"" + id});
            notifyChange();
        }

        private void flagColumns(ContentValues v, Set<Flag> flags) {
            v.put("flags", flagsToString(flags));
            v.put("read", flags.contains(Flag.SEEN) ? 1 : 0);
            v.put("flagged", flags.contains(Flag.FLAGGED) ? 1 : 0);
            v.put("answered", flags.contains(Flag.ANSWERED) ? 1 : 0);
            v.put("forwarded", 0);
        }

        @Override
        protected void storeFlags(Message message) {
            setFlags(message.getId(), message.getFlags());
        }

        /** Deletes every message of this folder. */
        public void clear() throws MessagingException {
            for (Long id : getUids().values()) {
                deleteMessage(id);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LocalFolder && ((LocalFolder) o).mName.equals(mName);
        }

        @Override
        public int hashCode() {
            return mName.hashCode();
        }
    }

    /** An attachment part of a stored message; its id names it to AttachmentProvider. */
    public static class LocalAttachmentBodyPart implements Part {
        /**
         * In this stub the id is built by collectAttachments as the message's local id times 1000
         * plus the part's position, so message 7's third attachment gets 7002. In K-9 it is the
         * row id of a stored attachment.
         */
        private final long mAttachmentId;
        private final BodyPart mPart;

        public LocalAttachmentBodyPart(long attachmentId, BodyPart part) {
            mAttachmentId = attachmentId;
            mPart = part;
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }

        @Override
        public Body getBody() {
            return new MimeBody(mPart);
        }

        @Override
        public String getContentType() throws MessagingException {
            return header("Content-Type");
        }

        @Override
        public String getDisposition() throws MessagingException {
            String d = header("Content-Disposition");
            if (d == null) {
                try {
                    // a part named only in its Content-Type still counts as an attachment
                    d = mPart.getFileName() != null ? "attachment; filename=\"" + mPart.getFileName() + "\"" : null;
                } catch (jakarta.mail.MessagingException e) {
                    throw new MessagingException(e.getMessage(), e);
                }
            }
            return d;
        }

        private String header(String name) throws MessagingException {
            try {
                String[] h = mPart.getHeader(name);
                return h != null && h.length > 0 ? h[0] : null;
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }
    }
}
