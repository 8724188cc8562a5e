package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): a mail folder as kept by the local store. */
public abstract class Folder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public abstract String getName();

    public abstract void open(int mode) throws MessagingException;

    /** The message with this server uid, or null. */
    public abstract Message getMessage(String uid) throws MessagingException;

    /** Inbox and the account's special folders come first in folder lists. */
    public abstract boolean isInTopGroup();

    /** Writes the message's flags back to this folder's storage. */
    protected abstract void storeFlags(Message message) throws MessagingException;

    @Override
    public String toString() {
        return getName();
    }
}
