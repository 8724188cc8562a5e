package com.garleza.sms.imported.pdu;

/**
 * The parts of a multimedia message; holds only PduPart of this package.
 */
public class PduBody extends com.google.android.mms.pdu.PduBody {
    @Override
    public PduPart getPart(int index) {
        return (PduPart) super.getPart(index);
    }
}
