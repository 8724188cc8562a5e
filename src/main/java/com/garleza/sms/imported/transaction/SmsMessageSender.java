/*
 * Sends one text to every non-empty recipient. Each copy is first written as a row of the SMS
 * outbox, then handed to SmsManager with one sent PendingIntent per part, plus a delivery
 * PendingIntent on the last part when reports are on. SmsReceiver gets those intents with the
 * row's URI as their data. After the loop, the thread's SMS drafts are deleted and the draft cache
 * is cleared for the thread.
 */
package com.garleza.sms.imported.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.imported.exceptions.MmsException;

import java.util.ArrayList;

/**
 * Sends one text to each recipient: the message is stored in the outbox of the thread, then
 * handed to SmsManager; SmsReceiver moves it to sent or failed when the radio answers. The thread's
 * draft is then deleted.
 */
public class SmsMessageSender {
    private final Context mContext;
    private final ArrayList<String> mDests;
    private final String mMessageText;
    private final long mThreadId;

    public SmsMessageSender(Context context, ArrayList<String> dests, String msgText, long threadId) {
        mContext = context;
        mDests = dests;
        mMessageText = msgText;
        mThreadId = threadId;
    }

    public boolean sendMessage() throws MmsException {
        if (mMessageText == null || mDests == null || mDests.isEmpty()) {
            throw new MmsException("Null message body or have no recipients.");
        }
        // Delivery reports follow the stored preference, whose default comes from UtilityBox for
        // this context.
        boolean requestDeliveryReport = mContext.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE)
                .getBoolean("delivery_report_preference", com.garleza.utilities.UtilityBox.isClariaZoomPlaystore(mContext));
        SmsManager smsManager = SmsManager.getDefault();
        for (String dest : mDests) {
            // Empty addresses are skipped without a row; if every address is empty nothing is
            // sent, yet the draft is still deleted.
            if (TextUtils.isEmpty(dest)) continue;
            ContentValues values = new ContentValues();
            values.put("address", dest);
            values.put("body", mMessageText);
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("seen", 1);
            values.put("thread_id", mThreadId);
            // Status 32 is the provider's pending value, which MessageItem shows as PENDING until
            // a delivery report replaces it.
            if (requestDeliveryReport) values.put("status", 32);
            Uri uri = mContext.getContentResolver().insert(Uri.parse("content://sms/outbox"), values);
            if (uri == null) throw new MmsException("SmsMessageSender: cannot store message to " + dest);

            // A text that fits one SMS goes as it is; a longer one is divided into parts.
            ArrayList<String> parts = new ArrayList<>();
            // calculateLength returns first the number of SMS the text needs; for example, 200 GSM
            // characters need 2, so the text is divided.
            if (SmsMessage.calculateLength(mMessageText, false)[0] > 1) {
                parts = smsManager.divideMessage(mMessageText);
            } else {
                parts.add(mMessageText);
            }
            ArrayList<PendingIntent> sent = new ArrayList<>();
            ArrayList<PendingIntent> delivered = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                boolean last = i == parts.size() - 1;
                Intent sentIntent = new Intent(SmsReceiver.MESSAGE_SENT_ACTION, uri, mContext, SmsReceiver.class);
                sentIntent.putExtra(SmsReceiver.EXTRA_LAST_PART, last);
                // The request code is the part index because PendingIntent matching ignores
                // extras. With one shared code, the last part would get back the first part's
                // PendingIntent with its false EXTRA_LAST_PART.
                sent.add(PendingIntent.getBroadcast(mContext, i, sentIntent, PendingIntent.FLAG_IMMUTABLE));
                if (requestDeliveryReport && last) {
                    delivered.add(PendingIntent.getBroadcast(mContext, 0,
                            new Intent(SmsReceiver.MESSAGE_STATUS_RECEIVED_ACTION, uri, mContext, SmsReceiver.class),
                            PendingIntent.FLAG_IMMUTABLE));
                } else {
                    // Parts without a report get null, so the delivered list keeps exactly one
                    // entry per part, like the sent list.
                    delivered.add(null);
                }
            }
            try {
                if (parts.size() > 1) {
                    smsManager.sendMultipartTextMessage(dest, null, parts, sent, delivered);
                } else {
                    smsManager.sendTextMessage(dest, null, parts.get(0), sent.get(0), delivered.get(0));
                }
            } catch (RuntimeException e) {
                // A send that throws marks this row type 5 (failed). The MmsException then ends
                // the loop, so later recipients are not sent and the draft is kept.
                ContentValues failed = new ContentValues(1);
                failed.put("type", 5);
                mContext.getContentResolver().update(uri, failed, null, null);
                throw new MmsException(e);
            }
        }
        // The thread's draft was this text: it goes once the text is sent.
        mContext.getContentResolver().delete(Uri.parse("content://sms/draft"), "thread_id=?", new String[]{String.valueOf(mThreadId)});
        DraftCache.getInstance().setDraftState(mThreadId, false);
        return false;
    }
}
