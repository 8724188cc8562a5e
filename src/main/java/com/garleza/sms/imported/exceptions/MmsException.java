package com.garleza.sms.imported.exceptions;

/**
 * Failure while storing, loading or sending a multimedia message.
 */
public class MmsException extends com.google.android.mms.MmsException {
    public MmsException() {
        super();
    }

    public MmsException(String message) {
        super(message);
    }

    public MmsException(Throwable cause) {
        super(cause);
    }
}
