/*
 * Callbacks the camera preview view raises on camera failure and after each preview start.
 */
package com.garleza.customComponents;

public interface  PhotoPreviewGarlezaListener {
    void onCameraError();

    void onPreviewStarted();
}
