package com.garleza.sms.imported.pdu;

/**
 * One part of a multimedia message (the platform's PDU part).
 */
public class PduPart extends com.google.android.mms.pdu.PduPart {
    /** Own id of the stored part, -1 when not stored. */
    public long id = -1;
}
