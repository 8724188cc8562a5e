/*
 * Writes an outgoing or received request into the MMS provider and reads stored parts back.
 * persist inserts the pdu row with box, type, read and thread values, then each part through
 * persistPart, then one address row per recipient, and finally updates the row's m_size with the
 * summed part sizes. persistPart stores text inline in the part row, streams other data into the
 * part's own URI, and updates the in-memory part with the new URI and id. loadBody reverses this,
 * returning text inline and everything else as a URI.
 */
package com.garleza.sms.imported.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.exceptions.MmsException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores multimedia messages in the MMS provider (a pdu row, its parts and addresses) and loads
 * their parts back.
 */
public class PduPersister {
    private final Context mContext;
    private final ContentResolver mResolver;

    private PduPersister(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public static PduPersister getPduPersister(Context context) {
        return new PduPersister(context);
    }

    private static int boxOf(Uri uri) {
        String s = uri.toString();
        if (s.startsWith("content://mms/inbox")) return 1;
        if (s.startsWith("content://mms/sent")) return 2;
        if (s.startsWith("content://mms/drafts")) return 3;
        if (s.startsWith("content://mms/outbox")) return 4;
        return 0;
    }

    /**
     * Writes the request under the given box URI and returns the new message URI.
     */
    public Uri persist(SendReq req, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
                       HashMap<Uri, InputStream> preOpenedFiles) throws MmsException {
        // A set of stripped addresses, so "5550100/TYPE=PLMN" and "5550100" become one address row
        // and one thread participant.
        Set<String> recipients = new HashSet<>();
        com.google.android.mms.pdu.EncodedStringValue[] to = req.getTo();
        if (to != null) {
            for (com.google.android.mms.pdu.EncodedStringValue v : to) recipients.add(address(v.getString()));
        }
        // A received message belongs to the thread of its sender.
        boolean incoming = boxOf(uri) == 1 && req.getFrom() != null;
        if (incoming) recipients.add(address(req.getFrom().getString()));
        ContentValues values = new ContentValues();
        int box = boxOf(uri);
        values.put("msg_box", box);
        values.put("m_type", incoming ? 132 : 128);
        values.put("ct_t", ContentType.MULTIPART_RELATED);
        values.put("read", box == 1 ? 0 : 1);
        values.put("seen", 1);
        if (req.getSubject() != null) {
            values.put("sub", req.getSubject().getString());
            values.put("sub_cs", 106);
        }
        if (createThreadId && !recipients.isEmpty()) {
            // The recipient set includes the sender of an incoming message, so that sender takes
            // part in the thread lookup.
            values.put("thread_id", Telephony.Threads.getOrCreateThreadId(mContext, recipients));
        }
        Uri msg = mResolver.insert(uri, values);
        if (msg == null) throw new MmsException("persist() failed: " + uri);
        long id = ContentUris.parseId(msg);
        long size = 0;
        PduBody body = req.getBody();
        if (body != null) {
            for (int i = 0; i < body.getPartsNum(); i++) {
                // The loop index becomes the part's seq, which loadBody sorts on to restore the
                // order.
                size += persistPart(body.getPart(i), id, i);
            }
        }
        // Every address row of a message gets one type: the incoming type when an inbox request
        // has a sender, otherwise the outgoing one, To entries included.
        for (String r : recipients) {
            ContentValues a = new ContentValues();
            a.put("address", r);
            a.put("type", incoming ? 137 : 151);
            a.put("charset", 106);
            mResolver.insert(Uri.parse("content://mms/" + id + "/addr"), a);
        }
        ContentValues s = new ContentValues();
        s.put("m_size", size);
        mResolver.update(msg, s, null, null);
        return msg;
    }

    /**
     * The address without the "/TYPE=PLMN" kind the MMS headers append.
     */
    public static String address(String raw) {
        // Cuts at the first "/TYPE=", so "5550100/TYPE=PLMN" becomes "5550100"; a string without
        // it is returned whole.
        int i = raw.indexOf("/TYPE=");
        return i < 0 ? raw : raw.substring(0, i);
    }

    private long persistPart(PduPart part, long msgId, int seq) throws MmsException {
        String ct = new String(part.getContentType());
        ContentValues v = new ContentValues();
        v.put("ct", ct);
        v.put("seq", seq);
        if (part.getName() != null) v.put("name", new String(part.getName()));
        if (part.getFilename() != null) v.put("fn", new String(part.getFilename()));
        if (part.getContentLocation() != null) v.put("cl", new String(part.getContentLocation()));
        if (part.getContentId() != null) v.put("cid", new String(part.getContentId()));
        v.put("chset", part.getCharset());
        byte[] data = part.getData();
        try {
            // A part held only by URI is read fully into memory first, so its bytes can be counted
            // and stored.
            if (data == null && part.getDataUri() != null) data = read(part.getDataUri());
            boolean text = ContentType.isTextType(ct) && !"text/x-vCard".equalsIgnoreCase(ct);
            // Text goes inline in the text column, and null data is stored as an empty string.
            if (text) v.put("text", data == null ? "" : new String(data));
            Uri partUri = mResolver.insert(Uri.parse("content://mms/" + msgId + "/part"), v);
            if (partUri == null) throw new MmsException("part not stored");
            // Non-text bytes are written through the part URI's output stream after the row
            // exists; a part with no data gets a row but no content.
            if (!text && data != null) {
                try (OutputStream os = mResolver.openOutputStream(partUri)) {
                    os.write(data);
                }
            }
            part.setDataUri(partUri);
            part.id = ContentUris.parseId(partUri);
            return data == null ? 0 : data.length;
        } catch (java.io.IOException e) {
            throw new MmsException(e);
        }
    }

    /**
     * Reads the stream to its end into one array, 8192 bytes at a time; an IOException reaches
     * persistPart, which wraps it in MmsException.
     */
    private byte[] read(Uri uri) throws java.io.IOException {
        try (InputStream is = mResolver.openInputStream(uri)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
            return os.toByteArray();
        }
    }

    /**
     * Loads the parts of a stored message: text parts with their text, others by URI.
     */
    public PduBody loadBody(Uri msgUri) throws MmsException {
        long id;
        try {
            id = ContentUris.parseId(msgUri);
        } catch (RuntimeException e) {
            // A URI without a numeric last segment becomes an MmsException rather than a runtime
            // error.
            throw new MmsException(e);
        }
        PduBody body = new PduBody();
        // Rows come back ordered by seq and then _id, the order persistPart wrote them in.
        Cursor c = mResolver.query(Uri.parse("content://mms/" + id + "/part"),
                new String[]{"_id", "ct", "name", "fn", "cl", "cid", "chset", "text"}, null, null, "seq, _id");
        if (c == null) throw new MmsException("cannot load " + msgUri);
        try {
            while (c.moveToNext()) {
                PduPart part = new PduPart();
                part.id = c.getLong(0);
                part.setContentType(c.getString(1) == null ? new byte[0] : c.getString(1).getBytes());
                if (c.getString(2) != null) part.setName(c.getString(2).getBytes());
                if (c.getString(3) != null) part.setFilename(c.getString(3).getBytes());
                if (c.getString(4) != null) part.setContentLocation(c.getString(4).getBytes());
                if (c.getString(5) != null) part.setContentId(c.getString(5).getBytes());
                if (!c.isNull(6)) part.setCharset(c.getInt(6));
                part.setDataUri(Uri.parse("content://mms/part/" + part.id));
                // Only parts with a text column get in-memory data; SlideshowModel and
                // MmsMessageSender use it before falling back to the URI.
                if (!c.isNull(7)) part.setData(c.getString(7).getBytes());
                body.addPart(part);
            }
        } finally {
            c.close();
        }
        return body;
    }
}
