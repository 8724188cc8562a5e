/*
 * Loads a stored message's parts through PduPersister and groups them into at most one slide.
 * Every non-vCard text part sets the slide text, so the last one wins, and every other part is
 * added as media. The loaded body and URI are kept so the sender can reuse the body, copy it for a
 * new message or sum its in-memory sizes.
 */
package com.garleza.sms.imported.model;

import android.content.Context;
import android.net.Uri;

import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;

import java.util.ArrayList;

/**
 * The slides of a stored multimedia message, built from its parts: the text parts and the media
 * parts make one slide.
 */
public class SlideshowModel extends ArrayList<SlideModel> {
    private final PduBody mBody;
    private final Uri mUri;

    private SlideshowModel(PduBody body, Uri uri) {
        mBody = body;
        mUri = uri;
        SlideModel slide = new SlideModel();
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            String ct = new String(part.getContentType());
            // vCards pass the text check but are kept as media.
            if (ContentType.isTextType(ct) && !"text/x-vCard".equalsIgnoreCase(ct)) {
                slide.setText(new TextModel(part.getData() == null ? "" : new String(part.getData())));
            } else {
                slide.addMedia(part);
            }
        }
        // A message with no parts yields an empty slideshow.
        if (body.getPartsNum() > 0) add(slide);
    }

    public static SlideshowModel createFromMessageUri(Context context, Uri uri) throws MmsException {
        return new SlideshowModel(PduPersister.getPduPersister(context).loadBody(uri), uri);
    }

    public Uri getUri() {
        return mUri;
    }

    public PduBody toPduBody() {
        return mBody;
    }

    /**
     * A new body whose parts carry the same content; storing it copies the data.
     */
    public PduBody makeCopy() {
        PduBody copy = new PduBody();
        for (int i = 0; i < mBody.getPartsNum(); i++) {
            PduPart src = mBody.getPart(i);
            PduPart part = new PduPart();
            part.setContentType(src.getContentType());
            if (src.getName() != null) part.setName(src.getName());
            if (src.getFilename() != null) part.setFilename(src.getFilename());
            if (src.getContentLocation() != null) part.setContentLocation(src.getContentLocation());
            // A part without in-memory data carries over only its data URI; the content id and
            // charset are not set on the copy.
            if (src.getData() != null) part.setData(src.getData());
            else part.setDataUri(src.getDataUri());
            copy.addPart(part);
        }
        return copy;
    }

    public int getTotalMessageSize() {
        int size = 0;
        for (int i = 0; i < mBody.getPartsNum(); i++) {
            PduPart p = mBody.getPart(i);
            // Parts held only by URI add nothing; for loadBody output only text parts count, so an
            // image plus 12 bytes of text gives 12.
            if (p.getData() != null) size += p.getData().length;
        }
        return size;
    }
}
