/*
 * Hands connecting and sending to Jakarta Mail's SMTP transport, while K-9's own class speaks SMTP
 * itself over a socket.
 */
package com.fsck.k9.mail.transport;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.ServerSettings;

import jakarta.mail.Session;

/** K-9 Mail replacement (stubs/): sends over SMTP with Jakarta Mail, per the account's transport URI. */
public class SmtpTransport extends Transport {
    private final ServerSettings mSettings;
    private jakarta.mail.Transport mTransport;

    public SmtpTransport(Account account) throws MessagingException {
        mSettings = new ServerSettings(account, account.getTransportUri());
    }

    @Override
    public void open() throws MessagingException {
        try {
            mTransport = Session.getInstance(mSettings.properties()).getTransport(mSettings.protocol);
            mTransport.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
        } catch (Exception e) {
            mTransport = null;
            throw mSettings.translate(e);
        }
    }

    @Override
    public void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (jakarta.mail.MessagingException ignored) {
            }
            mTransport = null;
        }
    }

    @Override
    public void sendMessage(Message message) throws MessagingException {
        if (mTransport == null) {
            open();
        }
        try {
            message.getMimeMessage().saveChanges();
            mTransport.sendMessage(message.getMimeMessage(), message.getMimeMessage().getAllRecipients());
        } catch (Exception e) {
            throw mSettings.translate(e);
        }
    }
}
