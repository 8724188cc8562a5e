package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;

/** K-9 Mail replacement (stubs/): the decoded content of a Jakarta Mail part. */
public class MimeBody implements Body {
    private final jakarta.mail.Part mPart;

    public MimeBody(jakarta.mail.Part part) {
        mPart = part;
    }

    public jakarta.mail.Part getPart() {
        return mPart;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return mPart.getInputStream();
        } catch (IOException | jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
