/*
 * Base for background OCR tasks. A subclass implements performOcr, which runs on the background
 * thread, and reports through fireOcrResult, fireSpeechRequest and reportError. Each of these goes
 * through publishProgress, so OcrWorkerListener callbacks run on the UI thread. onProgressUpdate
 * dispatches on the payload type, and a progress call with no values signals completion through
 * onOcrFinished. Partial results are appended to fullOcrText, so every result event carries both
 * the new chunk and the text so far.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Inputs and result are Void; each progress call carries a single payload object.
 */
public abstract class OcrWorker extends AsyncTask<Void, Object, Void> {

    // **** FIELDS ****

    // Context of the worker
    private Context context = null;

    // OCR Photo data input
    protected byte[] photoData = null;

    // Listener for worker operations
    protected OcrWorkerListener listener = null;

    // Whether task is currently still running
    private boolean isRunning = false;

    // Full OCR text
    private String fullOcrText = "";

    protected OcrWorker(Context context, byte[] photoData, OcrWorkerListener listener) {
        super();
        this.context = context;
        setPhotoData(photoData);
        setListener(listener);
    }

    /**
     * isRunning is cleared before the finish signal is posted, so a listener handling
     * onOcrFinished already sees false.
     */
    @Override
    protected Void doInBackground(Void... params) {
        isRunning = true;
        performOcr(getPhotoData());
        isRunning = false;

        // Finishing up
        fireOcrFinished();
        return null;
    }

    /**
     * A value of any other type is ignored, and any event is dropped while no listener is set.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            Object value = values[0];
            if (value instanceof OcrWorkerResult) {
                OcrWorkerResult workerResult = (OcrWorkerResult) value;
                if (getListener() != null) {
                    getListener().onOcrResultAvailable(workerResult);
                }
            } else if (value instanceof OcrWorkerSpeechRequest) {
                OcrWorkerSpeechRequest speechRequest = (OcrWorkerSpeechRequest) value;
                if (getListener() != null) {
                    getListener().onSpeechRequest(speechRequest.getTextToRead());
                }
            } else if (value instanceof OcrWorkerError) {
                OcrWorkerError error = (OcrWorkerError) value;
                if (getListener() != null) {
                    getListener().onError(error);
                }
            }
        } else {
            if (getListener() != null) {
                getListener().onOcrFinished();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public OcrWorkerListener getListener() {
        return listener;
    }

    public void setListener(OcrWorkerListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getFullOcrText() {
        return fullOcrText;
    }

    protected abstract void performOcr(byte[] photoData);

    /**
     * Example: fireOcrResult("Hello ") then fireOcrResult("world") publishes ("Hello ", "Hello ")
     * and then ("Hello world", "world") as full text and chunk.
     */
    public void fireOcrResult(String ocrResult) {
        fullOcrText = getFullOcrText() + ocrResult;
        publishProgress(new OcrWorkerResult(fullOcrText, ocrResult));
    }

    public void fireSpeechRequest(String subOcrText) {
        publishProgress(new OcrWorkerSpeechRequest(subOcrText));
    }

    public void reportError(OcrWorkerError error) {
        publishProgress(error);
    }

    /**
     * A call without arguments yields an empty values array, which onProgressUpdate treats as
     * completion.
     */
    private void fireOcrFinished() {
        publishProgress();
    }

    // Sub-classes / interfaces

    public interface OcrWorkerListener {
        void onOcrResultAvailable(OcrWorkerResult result);
        void onSpeechRequest(String textToRead);
        void onError(OcrWorkerError error);
        void onOcrFinished();
    }

}
