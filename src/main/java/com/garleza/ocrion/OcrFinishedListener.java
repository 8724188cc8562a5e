/*
 * Callback that receives the recognized text once OCR completes.
 */
package com.garleza.ocrion;

public interface OcrFinishedListener {
    void onOcrFinished(String ocrText);
}
