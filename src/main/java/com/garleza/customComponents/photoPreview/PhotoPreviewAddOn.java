package com.garleza.customComponents.photoPreview;

import android.graphics.Canvas;

/**
 * Something drawn over the camera preview (PhotoPreviewGarleza), after the preview itself.
 */
public interface PhotoPreviewAddOn {

    /**
     * @param width  width of the preview view in pixels
     * @param height height of the preview view in pixels
     */
    void draw(Canvas canvas, int width, int height);
}
