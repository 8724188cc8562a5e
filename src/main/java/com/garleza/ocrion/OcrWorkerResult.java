/*
 * Progress payload pairing the text recognized so far with the chunk just added;
 * OcrWorker.fireOcrResult builds it.
 */
package com.garleza.ocrion;

public class OcrWorkerResult {

    // **** FIELDS ****

    private String fullOcrResult = null;
    private String ocrResult = null;

    // **** CONSTRUCTORS ****

    public OcrWorkerResult(String fullOcrResult, String ocrResult) {
        this.fullOcrResult = fullOcrResult;
        this.ocrResult = ocrResult;
    }

    // **** GETTERS / SETTERS ****

    public String getFullOcrResult() {
        return fullOcrResult;
    }

    public String getOcrResult() {
        return ocrResult;
    }
}
