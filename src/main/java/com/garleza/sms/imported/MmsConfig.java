package com.garleza.sms.imported;

import android.content.Context;

/**
 * MMS limits the sending code checks: the message size.
 */
public class MmsConfig {
    private static int sMaxMessageSize = 300 * 1024;

    public static void init(Context context) {
    }

    public static int getMaxMessageSize() {
        return sMaxMessageSize;
    }
}
