/*
 * Exposes an OCR task's input photo, running state, text, worker type and listener registration.
 */
package com.garleza.ocrion;

public interface OcrRunningTaskInterface {
    byte[] getPhotoData();
    boolean isOcrTaskRunning();
    String getOcrText();
    OcrWorkerType getOcrWorkerType();
    void registerOcrListener(OcrFinishedListener listener);
}
