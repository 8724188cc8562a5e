package com.garleza.sms.imported.pdu;

/**
 * An M-Send.req: the message to send (the platform's request).
 */
public class SendReq extends com.google.android.mms.pdu.SendReq {
    @Override
    public PduBody getBody() {
        return (PduBody) super.getBody();
    }
}
