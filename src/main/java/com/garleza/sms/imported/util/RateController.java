package com.garleza.sms.imported.util;

import android.content.Context;

/**
 * Limits how many MMS may be sent in a short time.
 */
public class RateController {
    private static final int RATE_LIMIT = 100;
    private static final long ONE_HOUR = 3600 * 1000L;
    private static RateController sInstance;

    private final java.util.ArrayDeque<Long> mSent = new java.util.ArrayDeque<>();

    public static void init(Context context) {
        sInstance = new RateController();
    }

    public static RateController getInstance() {
        return sInstance;
    }

    public synchronized boolean isLimitSurpassed() {
        long now = System.currentTimeMillis();
        while (!mSent.isEmpty() && now - mSent.peekFirst() > ONE_HOUR) mSent.pollFirst();
        return mSent.size() >= RATE_LIMIT;
    }

    public synchronized void update() {
        mSent.addLast(System.currentTimeMillis());
    }
}
