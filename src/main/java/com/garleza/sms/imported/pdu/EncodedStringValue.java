package com.garleza.sms.imported.pdu;

/**
 * A header text with its character set (the platform's encoded string).
 */
public class EncodedStringValue extends com.google.android.mms.pdu.EncodedStringValue {
    public EncodedStringValue(String data) {
        super(data);
    }

    public EncodedStringValue(int charset, byte[] data) {
        super(charset, data);
    }
}
