package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): an incoming mail server (see store.RemoteStore). */
public abstract class Store {
    /** Logs in and out once; throws when the settings do not work. */
    public abstract void checkSettings() throws MessagingException;
}
