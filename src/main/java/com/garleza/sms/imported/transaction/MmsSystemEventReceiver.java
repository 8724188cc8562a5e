package com.garleza.sms.imported.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wakes the transaction service when the system comes up, so pending MMS are retrieved.
 */
public class MmsSystemEventReceiver extends BroadcastReceiver {

    public static void wakeUpService(Context context) {
        context.startService(new Intent(TransactionService.ACTION_ONALARM, null, context, TransactionService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        wakeUpService(context);
    }
}
