/*
 * Tracks a pinch-zoom scale across ScaleGestureDetector events, keeps it between minScale and
 * maxScale, and hands it to the callback only on every callEachTime-th event.
 */
package com.garleza.launcher.gridlauncher.utils;

import android.view.ScaleGestureDetector;

/**
 * Manage scale listener callback.
 * The callback is only called once every callEachTime scale events.
 *
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private float scale = 1f;
    private int callEachTime = 1;
    /**
     * Counts scale events since the callback last ran; it is reset to 0 each time the callback is
     * called.
     */
    private int onScaleCounter = 0;
    private float minScale = 1f;
    private float maxScale = 5f;


    public interface ScaleListenerCallback {
        boolean onScale(ScaleGestureDetector detector, float scaleMeasured);
    }

    private ScaleListenerCallback scaleListenerCallback;

    public ScaleListener(ScaleListenerCallback scaleListenerCallback, int callEachTime, float minScale, float maxScale, float currentScale) {
        this.scaleListenerCallback = scaleListenerCallback;
        this.callEachTime = callEachTime;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.scale = currentScale;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply into the running scale: starting at 2 with factors 1.1 and 1.1 gives
        // 2.2 and then 2.42, which a maxScale of 2.4 clamps to 2.4.
        scale *= detector.getScaleFactor();
        scale = Math.max(minScale, Math.min(scale, maxScale));
        onScaleCounter = onScaleCounter + 1;
        boolean result = false;
        // With callEachTime 3, the callback runs on the third, sixth and later events, and events
        // in between return false.
        if (scaleListenerCallback != null && onScaleCounter >= callEachTime) {
            onScaleCounter = 0;
            result = scaleListenerCallback.onScale(detector, scale);
        }
        return result;
    }
}
