/*
 * Replaces picture taking on Robolectric's camera: takePicture calls the shutter callback, then
 * hands the static JPEG to the jpeg callback along with the real camera; the raw callback is never
 * called.
 */
package com.garleza.ocrion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, whose picture is the page a test puts in front of it. */
@Implements(Camera.class)
public class PageCamera extends ShadowCamera {
    /**
     * Static, so one page serves every camera until a test sets another.
     */
    static byte[] picture = new byte[0];
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
