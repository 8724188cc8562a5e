package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): the checked error of every mail operation. */
public class MessagingException extends Exception {
    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
