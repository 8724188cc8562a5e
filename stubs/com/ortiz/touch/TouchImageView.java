/*
 * Replacement for the outside zoomable ImageView "com.ortiz.touch.TouchImageView" (not on Maven
 * Central). The app's own pinch-zoom view, com.garleza.customComponents.TouchImageView, does the
 * work under this name too.
 */
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;

public class TouchImageView extends com.garleza.customComponents.TouchImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
