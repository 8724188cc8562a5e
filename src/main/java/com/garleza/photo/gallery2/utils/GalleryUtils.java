/*
 * Returns the pixel size of the device's default display.
 */
package com.garleza.photo.gallery2.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * This class provides gallery helpers related to the display.
 */
public class GalleryUtils {

    public GalleryUtils() {
    }

    public static Point getScreenSize(Context context) {
        // The application context is used to fetch the DisplayManager, so the service lookup does
        // not depend on the caller's activity.
        Display display = ((DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        Point screenSize = new Point();
        display.getSize(screenSize);
       return screenSize;
    }

}
