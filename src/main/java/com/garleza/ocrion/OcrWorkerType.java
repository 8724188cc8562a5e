package com.garleza.ocrion;

public enum OcrWorkerType {
    Local, CloudVision;

    /**
     * AUTO is null, so it is not in values(), and switching on it throws NullPointerException.
     * Test it with ==.
     */
    public static final OcrWorkerType AUTO = null;
}
