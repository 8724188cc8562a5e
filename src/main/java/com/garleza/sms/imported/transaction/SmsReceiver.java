/*
 * Handles five actions in one onReceive. A delivered SMS becomes an inbox row, and WAP push data
 * is parsed and stored as an MMS notification. The sent and delivery-report intents built by
 * SmsMessageSender update the message row given as their data URI. SEND_INACTIVE_MESSAGE resends
 * every queued row through SmsMessageSender. Send failures and deliveries are passed on by
 * starting a service of this app.
 */
package com.garleza.sms.imported.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Stores delivered SMS in the inbox, moves sent messages out of the outbox on the radio's answer,
 * records delivery reports and sends the queued messages.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String MESSAGE_SENT_ACTION = "com.garleza.sms.imported.MESSAGE_SENT";
    public static final String MESSAGE_STATUS_RECEIVED_ACTION = "com.garleza.sms.imported.MESSAGE_STATUS_RECEIVED";
    public static final String SEND_INACTIVE_MESSAGE = "com.garleza.sms.imported.SEND_INACTIVE_MESSAGE";
    public static final String EXTRA_LAST_PART = "last_part";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            storeMessage(context, Telephony.Sms.Intents.getMessagesFromIntent(intent));
        } else if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action)) {
            storeNotification(context, intent.getByteArrayExtra("data"));
        } else if (MESSAGE_SENT_ACTION.equals(action) && intent.getData() != null) {
            // For a multipart text, only the last part's success settles the row: an earlier part
            // that succeeds is ignored, while any part that fails marks the row failed. An intent
            // without the extra counts as the last part.
            if (!intent.getBooleanExtra(EXTRA_LAST_PART, true) && getResultCode() == Activity.RESULT_OK) return;
            ContentValues values = new ContentValues(2);
            boolean ok = getResultCode() == Activity.RESULT_OK;
            values.put("type", ok ? 2 : 5);
            if (ok) values.put("date_sent", System.currentTimeMillis());
            context.getContentResolver().update(intent.getData(), values, null, null);
            if (!ok) {
                context.startService(new Intent("com.garleza.action.NOTIF_SEND_FAILED").setPackage(context.getPackageName()));
            }
        } else if (MESSAGE_STATUS_RECEIVED_ACTION.equals(action) && intent.getData() != null) {
            SmsMessage report = SmsMessage.createFromPdu(intent.getByteArrayExtra("pdu"), intent.getStringExtra("format"));
            ContentValues values = new ContentValues(1);
            // The report's status is the provider's delivery value; for example, 0 (complete)
            // shows in MessageItem as RECEIVED. A report that cannot be parsed is stored as 0 as
            // well.
            values.put("status", report == null ? 0 : report.getStatus());
            context.getContentResolver().update(intent.getData(), values, null, null);
            context.startService(new Intent("com.garleza.action.MESSAGE_DELIVERED").setPackage(context.getPackageName()));
        } else if (SEND_INACTIVE_MESSAGE.equals(action)) {
            sendQueued(context);
        }
    }

    private static void storeMessage(Context context, SmsMessage[] msgs) {
        // Nothing is stored when no PDU came or the first one is null. The first part supplies the
        // address, sent time, protocol and service centre.
        if (msgs == null || msgs.length == 0 || msgs[0] == null) return;
        StringBuilder body = new StringBuilder();
        // The parts of a long message are joined into one body in the order the intent lists them.
        for (SmsMessage m : msgs) body.append(m.getDisplayMessageBody());
        ContentValues values = new ContentValues();
        values.put("address", msgs[0].getDisplayOriginatingAddress());
        values.put("body", body.toString());
        // date is the time of receipt here, while date_sent is the service centre's time stamp
        // from the PDU.
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", msgs[0].getTimestampMillis());
        values.put("protocol", msgs[0].getProtocolIdentifier());
        values.put("read", 0);
        values.put("seen", 0);
        values.put("service_center", msgs[0].getServiceCenterAddress());
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /**
     * Stores an MMS notification (M-Notification.ind) in the inbox and retrieves the message when
     * auto-retrieve is on.
     */
    private static void storeNotification(Context context, byte[] data) {
        if (data == null) return;
        com.google.android.mms.pdu.GenericPdu pdu = new com.google.android.mms.pdu.PduParser(data, true).parse();
        // Only M-Notification.ind PDUs are stored; any other WAP push content is dropped.
        if (!(pdu instanceof com.google.android.mms.pdu.NotificationInd)) return;
        com.google.android.mms.pdu.NotificationInd ind = (com.google.android.mms.pdu.NotificationInd) pdu;
        // With no From header the address is empty, and the thread is then looked up or created
        // for an empty address.
        String from = ind.getFrom() == null ? "" : com.garleza.sms.imported.pdu.PduPersister.address(ind.getFrom().getString());
        ContentValues values = new ContentValues();
        // 130 is the M-Notification.ind message type, the value TransactionService queries for
        // pending downloads.
        values.put("m_type", 130);
        values.put("ct_l", new String(ind.getContentLocation()));
        values.put("m_size", ind.getMessageSize());
        values.put("exp", ind.getExpiry());
        if (ind.getTransactionId() != null) values.put("tr_id", new String(ind.getTransactionId()));
        if (ind.getSubject() != null) values.put("sub", ind.getSubject().getString());
        // Marked unstarted so that TransactionService's alarm and auto-retrieve scan picks it up.
        values.put("st", com.garleza.sms.imported.util.DownloadManager.STATE_UNSTARTED);
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, from));
        Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/inbox"), values);
        if (uri == null) return;
        ContentValues addr = new ContentValues();
        addr.put("address", from);
        // 137 is the From address type and 106 the UTF-8 charset number; MmsHelper.getAddress
        // reads type 137 back as the sender.
        addr.put("type", 137);
        addr.put("charset", 106);
        context.getContentResolver().insert(Uri.parse("content://mms/" + uri.getLastPathSegment() + "/addr"), addr);
        com.garleza.sms.imported.util.DownloadManager dm = com.garleza.sms.imported.util.DownloadManager.getInstance();
        // Without an initialised DownloadManager, or with auto-retrieve off, the notification
        // stays unstarted.
        if (dm != null && dm.isAuto()) TransactionService.retrieve(context, uri);
    }

    /** Sends the messages still waiting in the queued box. */
    private static void sendQueued(Context context) {
        // Ordered by date, so the oldest queued message is sent first.
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/queued"),
                new String[]{"_id", "address", "body", "thread_id"}, null, null, "date")) {
            while (c != null && c.moveToNext()) {
                java.util.ArrayList<String> dest = new java.util.ArrayList<>();
                dest.add(c.getString(1));
                // The queued row is deleted first. SmsMessageSender writes its own outbox row, so
                // keeping this one would leave two copies.
                context.getContentResolver().delete(Uri.parse("content://sms/" + c.getLong(0)), null, null);
                new SmsMessageSender(context, dest, c.getString(2), c.getLong(3)).sendMessage();
            }
        } catch (Exception e) {
            // Any failure ends the whole loop, and rows not yet reached stay queued.
            android.util.Log.e("SmsReceiver", "resend", e);
        }
    }
}
