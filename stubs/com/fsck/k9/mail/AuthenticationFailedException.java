package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): the server refused the login. */
public class AuthenticationFailedException extends MessagingException {
    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
