package com.garleza.sms.imported.util;

import android.content.Context;

/**
 * The MMS send-rate limiter: the app only initialises it at start and asks it nothing, so it keeps no count.
 */
public class RateController {
    public static void init(Context context) {
    }
}
