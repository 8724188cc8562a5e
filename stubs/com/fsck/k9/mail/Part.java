package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): a MIME part; header values come back whole, parameters included. */
public interface Part {
    Body getBody();

    String getContentType() throws MessagingException;

    String getDisposition() throws MessagingException;
}
