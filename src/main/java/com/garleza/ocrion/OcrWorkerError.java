/*
 * Describes an OCR failure as a numeric code and a string resource id, with an optional exception.
 * The four shared constants act as templates, and the copy constructor attaches an exception while
 * keeping the template's code and message.
 */
package com.garleza.ocrion;

import android.content.res.Resources;

public class OcrWorkerError {

    /**
     * Codes 0 to -3 tell the error kinds apart; 0 means a network error, not success.
     */
    public static final OcrWorkerError NETWORK = new OcrWorkerError(0, R.string.garleza_ocrion_ocr_cloud_network_error);
    public static final OcrWorkerError NO_TEXT = new OcrWorkerError(-1, R.string.garleza_ocrion_ocr_error_display);
    public static final OcrWorkerError UNAUTHORIZED = new OcrWorkerError(-2, R.string.garleza_ocrion_ocr_cloud_unauthorized_error);
    public static final OcrWorkerError NO_CREDITS = new OcrWorkerError(-3, R.string.garleza_ocrion_ocr_cloud_no_credits_error);

    private int code = 0;
    private int messageResId = 0;
    private Exception exception = null;

    public OcrWorkerError(int code, int messageResId, Exception exception) {
        this.code = code;
        this.messageResId = messageResId;
        this.exception = exception;
    }

    public OcrWorkerError(int code, int messageResId) {
        this(code, messageResId, null);
    }

    /**
     * Example: new OcrWorkerError(NETWORK, e) has code 0, the network message and exception e,
     * while the shared NETWORK constant stays unchanged.
     */
    public OcrWorkerError(OcrWorkerError template, Exception exception) {
        this(template.getCode(), template.getMessageResId(), exception);
    }

    public int getCode() {
        return code;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Resolves the message through the given Resources, so the id must exist in them.
     */
    public String getMessage(Resources resources) {
        return resources.getString(getMessageResId());
    }
}
