/*
 * Sends a message already stored in the MMS provider. sendMessage reloads its parts through
 * SlideshowModel and copies them into a platform request with the constructor's recipients and
 * subject. It composes the PDU bytes, writes them to a cache file, moves the stored row to the
 * outbox and passes the file's content URI to SmsManager. The sent result comes back as
 * MMS_SENT_ACTION to TransactionService, with the message URI as data.
 */
package com.garleza.sms.imported.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.garleza.sms.MmsApp;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.model.SlideModel;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends a stored multimedia message: composes its M-Send.req (the platform's PDU composer) from
 * the stored parts, moves it to the outbox and hands it to SmsManager.
 */
public class MmsMessageSender {
    public static final String MMS_SENT_ACTION = "com.garleza.sms.imported.MMS_SENT";

    private final Context mContext;
    private final Uri mMessageUri;
    private final String[] mRecipients;
    private final String mSubject;

    public MmsMessageSender(Context context, Uri location, String[] recipients, String subject) {
        mContext = context;
        mMessageUri = location;
        mRecipients = recipients;
        mSubject = subject;
    }

    public boolean sendMessage(long token) throws MmsException {
        com.google.android.mms.pdu.SendReq req = new com.google.android.mms.pdu.SendReq();
        for (String r : mRecipients) req.addTo(new com.google.android.mms.pdu.EncodedStringValue(r));
        if (mSubject != null) req.setSubject(new com.google.android.mms.pdu.EncodedStringValue(mSubject));
        // The request date is in seconds, not milliseconds.
        req.setDate(System.currentTimeMillis() / 1000L);
        PduBody stored = SlideshowModel.createFromMessageUri(mContext, mMessageUri).toPduBody();
        com.google.android.mms.pdu.PduBody body = new com.google.android.mms.pdu.PduBody();
        long size = 0;
        for (int i = 0; i < stored.getPartsNum(); i++) {
            PduPart src = stored.getPart(i);
            com.google.android.mms.pdu.PduPart p = new com.google.android.mms.pdu.PduPart();
            p.setContentType(src.getContentType());
            // Parts without a name get part0, part1 and so on by index; the name also serves as
            // the content location when none is stored, and as the content id, e.g. <part1>.
            byte[] name = src.getName() != null ? src.getName() : ("part" + i).getBytes();
            p.setName(name);
            p.setContentLocation(src.getContentLocation() != null ? src.getContentLocation() : name);
            p.setContentId(("<" + new String(name) + ">").getBytes());
            // Text parts arrive with inline data from loadBody; other parts are read fully from
            // their part URI here.
            p.setData(src.getData() != null ? src.getData() : read(src.getDataUri()));
            size += p.getData().length;
            body.addPart(p);
        }
        req.setBody(body);
        req.setMessageSize(size);
        // A null composer result aborts before the file, the stored row or SmsManager is touched.
        byte[] pdu = new com.google.android.mms.pdu.PduComposer(mContext, req).make();
        if (pdu == null) throw new MmsException("cannot compose " + mMessageUri);
        // The token keeps file names apart per send, e.g. token 42 gives send.42.dat, which
        // MmsFileProvider then resolves by that name.
        File file = new File(mContext.getCacheDir(), "send." + token + ".dat");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(pdu);
        } catch (IOException e) {
            throw new MmsException(e);
        }
        ContentValues values = new ContentValues(2);
        // 4 is the value boxOf in PduPersister gives outbox URIs; m_size is rewritten with the
        // summed size of the composed parts.
        values.put("msg_box", 4);
        values.put("m_size", size);
        mContext.getContentResolver().update(mMessageUri, values, null, null);
        Intent sent = new Intent(MMS_SENT_ACTION, mMessageUri, mContext, TransactionService.class);
        // The message is handed off before any result is known, so true only means it was passed
        // on; failures before this point throw MmsException.
        SmsManager.getDefault().sendMultimediaMessage(mContext, MmsFileProvider.uriFor(mContext, file), null, null,
                PendingIntent.getService(mContext, 0, sent, PendingIntent.FLAG_IMMUTABLE));
        return true;
    }

    private byte[] read(Uri uri) throws MmsException {
        try (java.io.InputStream is = mContext.getContentResolver().openInputStream(uri)) {
            java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
            return os.toByteArray();
        } catch (IOException | RuntimeException e) {
            throw new MmsException(e);
        }
    }

    /**
     * Drops the cached thumbnails of the slideshow's media.
     */
    public static void removeThumbnailsFromCache(SlideshowModel slideshow) {
        // Does nothing without a slideshow or before the application object exists.
        if (slideshow == null || MmsApp.getApplication() == null) return;
        for (SlideModel slide : slideshow) {
            for (PduPart part : slide.getMedia()) {
                MmsApp.getApplication().getThumbnailManager().removeThumbnail(part.getDataUri());
            }
        }
    }
}
