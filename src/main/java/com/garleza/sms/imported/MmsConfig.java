package com.garleza.sms.imported;

import android.content.Context;

/**
 * MMS limits the sending code checks: message size, recipients and image size.
 */
public class MmsConfig {
    private static int sMaxMessageSize = 300 * 1024;
    private static int sRecipientLimit = 20;
    private static int sMaxImageWidth = 640;
    private static int sMaxImageHeight = 480;
    private static String sUserAgent = "Android-Mms/2.0";

    public static void init(Context context) {
    }

    public static int getMaxMessageSize() {
        return sMaxMessageSize;
    }

    public static int getRecipientLimit() {
        return sRecipientLimit;
    }

    public static int getMaxImageWidth() {
        return sMaxImageWidth;
    }

    public static int getMaxImageHeight() {
        return sMaxImageHeight;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }
}
