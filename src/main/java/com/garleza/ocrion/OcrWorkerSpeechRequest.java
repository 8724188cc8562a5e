/*
 * Progress payload holding text that OcrWorker hands to its listener's onSpeechRequest.
 */
package com.garleza.ocrion;

public class OcrWorkerSpeechRequest {

    // **** FIELDS ****

    private String textToRead = null;

    // **** CONSTRUCTORS ****

    public OcrWorkerSpeechRequest(String textToRead) {
        this.textToRead = textToRead;
    }

    // **** GETTERS / SETTERS ****

    public String getTextToRead() {
        return textToRead;
    }
}
