package com.fsck.k9.service;

import android.content.Context;

/**
 * K-9 Mail replacement (stubs/), plain stand-in: K-9's timed background check is not run; mail is
 * fetched when the app checks it (MessagingController.checkMail).
 */
public class MailService {
    public static void actionReset(Context context, Integer wakeLockId) {
    }
}
