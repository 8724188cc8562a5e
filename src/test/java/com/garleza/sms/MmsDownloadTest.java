package com.garleza.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.providers.telephony.StandInTelephonyProvider;
import com.garleza.sms.imported.transaction.SmsReceiver;
import com.garleza.sms.imported.transaction.TransactionService;
import com.garleza.sms.utilities.MmsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** A pending MMS (WAP push notification) is downloaded and stored in the inbox. */
@RunWith(RobolectricTestRunner.class)
public class MmsDownloadTest {

    /** M-Notification.ind from +33600000001 for http://mmsc/m1. */
    static byte[] notification() {
        // Each header is a field byte followed by its encoded value, with text values ending in a
        // NUL. The from and expiry fields put a length byte before their value.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x8C); o.write(0x82);                              // message type: notification
        o.write(0x98); o.writeBytes("T1\0".getBytes());           // transaction id
        o.write(0x8D); o.write(0x92);                              // version 1.2
        byte[] from = "+33600000001/TYPE=PLMN\0".getBytes();
        // The length counts the token byte written before the address: the address string is 12 +
        // 10 characters plus the NUL, 23 bytes, so the length byte is 24.
        o.write(0x89); o.write(from.length + 1); o.write(0x80); o.writeBytes(from);
        o.write(0x8A); o.write(0x80);                              // class personal
        o.write(0x8E); o.write(1); o.write(100);                   // size
        // The length 3 covers the three bytes that follow it.
        o.write(0x88); o.write(3); o.write(0x81); o.write(1); o.write(60); // expiry in 60 s
        o.write(0x83); o.writeBytes("http://mmsc/m1\0".getBytes()); // content location
        return o.toByteArray();
    }

    /** M-Retrieve.conf carrying one text part, from the same sender. */
    static byte[] retrieveConf() {
        // The message is built with the platform's com.google PDU classes as a send request,
        // because those classes can encode it here; it is relabelled afterwards.
        com.google.android.mms.pdu.SendReq req = new com.google.android.mms.pdu.SendReq();
        req.setFrom(new com.google.android.mms.pdu.EncodedStringValue("+33600000001"));
        req.addTo(new com.google.android.mms.pdu.EncodedStringValue("+33700000002"));
        req.setDate(1700000000L);
        com.google.android.mms.pdu.PduBody body = new com.google.android.mms.pdu.PduBody();
        com.google.android.mms.pdu.PduPart text = new com.google.android.mms.pdu.PduPart();
        text.setContentType("text/plain".getBytes());
        text.setContentLocation("text.txt".getBytes());
        text.setCharset(106);
        text.setData("Photo of the day".getBytes());
        body.addPart(text);
        req.setBody(body);
        byte[] pdu = new com.google.android.mms.pdu.PduComposer(RuntimeEnvironment.getApplication(), req).make();
        // The encoded message type value sits at index 1, right after its field byte at index 0.
        // Overwriting it presents the same encoding as a retrieve-conf.
        pdu[1] = (byte) 0x84;                                      // send.req -> retrieve.conf
        return pdu;
    }

    @Test
    public void pendingMmsIsDownloadedIntoTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInTelephonyProvider.register(app);

        // SmsReceiver is called directly rather than through a broadcast, with the notification
        // bytes in the data extra.
        new SmsReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).putExtra("data", notification()));
        // The Robolectric SmsManager shadow records the download request, and its location URL
        // must equal the notification's content location.
        assertEquals("http://mmsc/m1", shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams().getLocationUrl());
        long id;
        // Before the download, the inbox row carries the notification's type and status. Its _id
        // names the cache file written next and forms the message URI sent to the service.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/inbox"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(130, c.getInt(c.getColumnIndex("m_type")));
            assertEquals(129, c.getInt(c.getColumnIndex("st")));
            id = c.getLong(c.getColumnIndex("_id"));
        }

        // Stands in for the downloaded payload: the retrieve-conf bytes go to dl.<id> in the cache
        // directory for the pending row.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "dl." + id))) {
            out.write(retrieveConf());
        }
        Intent done = new Intent(TransactionService.MMS_DOWNLOADED_ACTION, Uri.parse("content://mms/" + id), app, TransactionService.class);
        // create then startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(TransactionService.class, done).create().startCommand(0, 1);

        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/inbox"), null, null, null, null)) {
            // There is still exactly one inbox row, now of the retrieved type, so no notification
            // row remains next to the retrieved message.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(132, c.getInt(c.getColumnIndex("m_type")));
            long mms = c.getLong(c.getColumnIndex("_id"));
            // Passing true to getAddress yields the sender, which must match the PDU's from field.
            assertEquals("+33600000001", MmsHelper.getAddress(app, mms, true));
            assertEquals("Photo of the day", new String(MmsHelper.getBody(app, mms).getPart(0).getData()));
        }
    }
}
