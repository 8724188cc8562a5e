package com.fsck.k9.mail;

import com.fsck.k9.Account;
import com.fsck.k9.mail.transport.SmtpTransport;

/** K-9 Mail replacement (stubs/): an outgoing mail server, for the account's transport URI. */
public abstract class Transport {
    public static Transport getInstance(Account account) throws MessagingException {
        return new SmtpTransport(account);
    }

    public abstract void open() throws MessagingException;

    public abstract void close();

    public abstract void sendMessage(Message message) throws MessagingException;
}
