/*
 * Drives MMS downloads through SmsManager. retrieve reads a notification's content location,
 * starts the download into a cache file and marks the notification downloading. SmsManager then
 * starts this service with MMS_DOWNLOADED_ACTION and the notification URI, and storeDownloaded
 * parses the file and replaces the notification with the full message. The file name
 * dl.<notification id> ties each download to its notification. The alarm and auto-retrieve actions
 * rescan the inbox for notifications to fetch, and the MMS sent action moves a message to the sent
 * box.
 */
package com.garleza.sms.imported.transaction;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;
import com.garleza.sms.imported.util.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Retrieves pending MMS (an "uri" of a notification with "type" 1, or all of them when
 * auto-retrieve is on), stores what was downloaded in the inbox, and files sent MMS.
 */
public class TransactionService extends Service {
    private static final String TAG = "TransactionService";
    public static final String ACTION_ONALARM = "android.intent.action.ACTION_ONALARM";
    public static final String ACTION_ENABLE_AUTO_RETRIEVE = "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE";
    public static final String MMS_DOWNLOADED_ACTION = "com.garleza.sms.imported.MMS_DOWNLOADED";
    public static final int RETRIEVE_TRANSACTION = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started with intents; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        // A retrieve request is checked before the action, so it wins even when the intent also
        // carries one of the actions below.
        if (intent.getIntExtra("type", -1) == RETRIEVE_TRANSACTION && intent.getStringExtra("uri") != null) {
            retrieve(this, Uri.parse(intent.getStringExtra("uri")));
        } else if (MmsMessageSender.MMS_SENT_ACTION.equals(action) && intent.getData() != null) {
            ContentValues values = new ContentValues(1);
            // msg_box 2 is the sent box.
            values.put("msg_box", 2);
            getContentResolver().update(intent.getData(), values, null, null);
        } else if (MMS_DOWNLOADED_ACTION.equals(action) && intent.getData() != null) {
            // Rebuilds the same cache file name that retrieve gave to this download.
            storeDownloaded(this, intent.getData(), new File(getCacheDir(), "dl." + intent.getData().getLastPathSegment()));
        } else if (ACTION_ONALARM.equals(action) || ACTION_ENABLE_AUTO_RETRIEVE.equals(action)) {
            if (DownloadManager.getInstance() != null && DownloadManager.getInstance().isAuto()) {
                // Picks notifications (m_type 130) that are unstarted, in transient failure, or
                // have no state. Downloading (129) and permanent failures (135) are left alone.
                try (Cursor c = getContentResolver().query(Uri.parse("content://mms/inbox"), new String[]{"_id"},
                        "m_type=130 AND (st IS NULL OR st=128 OR st=130)", null, null)) {
                    while (c != null && c.moveToNext()) retrieve(this, Uri.parse("content://mms/" + c.getLong(0)));
                }
            }
        }
        // Not sticky, so a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Asks SmsManager to download the message a notification points at.
     */
    static void retrieve(Context context, Uri notificationUri) {
        String location = null;
        try (Cursor c = context.getContentResolver().query(notificationUri, new String[]{"ct_l"}, null, null, null)) {
            if (c != null && c.moveToFirst()) location = c.getString(0);
        }
        // A notification without a content location, or a row that no longer exists, cannot be
        // downloaded and keeps its state.
        if (location == null) {
            Log.e(TAG, "no content location for " + notificationUri);
            return;
        }
        File file = new File(context.getCacheDir(), "dl." + notificationUri.getLastPathSegment());
        Intent done = new Intent(MMS_DOWNLOADED_ACTION, notificationUri, context, TransactionService.class);
        // The completion intent's data is the notification URI, so each notification gets its own
        // PendingIntent despite the shared request code 0.
        SmsManager.getDefault().downloadMultimediaMessage(context, location, MmsFileProvider.uriFor(context, file), null,
                PendingIntent.getService(context, 0, done, PendingIntent.FLAG_IMMUTABLE));
        ContentValues values = new ContentValues(1);
        // Marked downloading only after the request is handed over; the rescan query then skips it
        // while the download runs.
        values.put("st", DownloadManager.STATE_DOWNLOADING);
        context.getContentResolver().update(notificationUri, values, null, null);
    }

    /**
     * Parses a downloaded M-Retrieve.conf and stores it in the inbox in place of its notification.
     */
    static Uri storeDownloaded(Context context, Uri notificationUri, File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read into memory. The loop repeats because read may return fewer
            // bytes than asked, and it stops early at end of file.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            com.google.android.mms.pdu.GenericPdu pdu = new com.google.android.mms.pdu.PduParser(data, true).parse();
            if (!(pdu instanceof com.google.android.mms.pdu.RetrieveConf)) throw new MmsException("not a retrieve.conf");
            com.google.android.mms.pdu.RetrieveConf conf = (com.google.android.mms.pdu.RetrieveConf) pdu;
            // The parsed retrieve.conf is copied into this package's SendReq and PduPart types,
            // which PduPersister stores: the sender, the subject, and for each part its type,
            // name, location and data.
            SendReq req = new SendReq();
            if (conf.getFrom() != null) req.setFrom(conf.getFrom());
            if (conf.getSubject() != null) req.setSubject(conf.getSubject());
            PduBody body = new PduBody();
            for (int i = 0; conf.getBody() != null && i < conf.getBody().getPartsNum(); i++) {
                com.google.android.mms.pdu.PduPart src = conf.getBody().getPart(i);
                PduPart part = new PduPart();
                part.setContentType(src.getContentType());
                if (src.getName() != null) part.setName(src.getName());
                if (src.getContentLocation() != null) part.setContentLocation(src.getContentLocation());
                part.setData(src.getData());
                body.addPart(part);
            }
            req.setBody(body);
            Uri uri = PduPersister.getPduPersister(context).persist(req, Uri.parse("content://mms/inbox"), true, false, null);
            // The notification row is deleted only after the message has been persisted.
            context.getContentResolver().delete(notificationUri, null, null);
            return uri;
        } catch (IOException | MmsException e) {
            Log.e(TAG, "download of " + notificationUri + " failed", e);
            ContentValues values = new ContentValues(1);
            // Transient failure (130) puts the notification back into the set that the alarm
            // rescan retries.
            values.put("st", DownloadManager.STATE_TRANSIENT_FAILURE);
            context.getContentResolver().update(notificationUri, values, null, null);
            return null;
        }
    }
}
