/*
 * Exposes the MMS content-type constants and type checks the messaging code uses, each taken from
 * or handed to the platform's MMS library.
 */
package com.garleza.sms.imported;

/**
 * MMS content types; the checks hand on to the platform's MMS library.
 */
public class ContentType {
    public static final String TEXT_PLAIN = com.google.android.mms.ContentType.TEXT_PLAIN;
    public static final String TEXT_VCARD = com.google.android.mms.ContentType.TEXT_VCARD;
    public static final String MULTIPART_RELATED = com.google.android.mms.ContentType.MULTIPART_RELATED;

    public static boolean isImageType(String contentType) {
        return com.google.android.mms.ContentType.isImageType(contentType);
    }

    /**
     * Callers that need plain text, such as SlideshowModel and PduPersister, also exclude
     * text/x-vCard after this check.
     */
    public static boolean isTextType(String contentType) {
        return com.google.android.mms.ContentType.isTextType(contentType);
    }
}
