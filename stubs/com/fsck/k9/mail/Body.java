package com.fsck.k9.mail;

import java.io.InputStream;

/** K-9 Mail replacement (stubs/): the decoded content of a part. */
public interface Body {
    InputStream getInputStream() throws MessagingException;
}
