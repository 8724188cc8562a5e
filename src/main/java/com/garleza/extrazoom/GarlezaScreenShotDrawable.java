/*
 * Draws one rectangle of the shared screenshot, scaled into a drawable whose bounds and intrinsic
 * size equal that rectangle's width and height. Each draw asks SharedInformation to paint the
 * rectangle; if no screenshot bitmap can be loaded, it fills the same area with a fixed solid
 * color instead.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GarlezaScreenShotDrawable extends Drawable {
    private Paint paint;
    private SharedInformation sharedInformation;
    private Rect source;
    private Rect destination;
    private int width;
    private int height;
    public GarlezaScreenShotDrawable(Context context, Rect screenShotArea) {
    	sharedInformation = new SharedInformation(context);
        this.width = screenShotArea.width();
        this.height = screenShotArea.height();
        // The source keeps the area's screen coordinates, while the destination starts at the
        // origin, so the captured area always appears at the drawable's top-left corner.
        source = screenShotArea;
        destination = new Rect(0, 0, width, height);
        paint = new Paint();
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
    	if (!sharedInformation.drawScreenshot(canvas, paint, source, destination)) {
			// The fallback reuses the paint that was passed for the bitmap, so after one failed
			// draw this paint keeps the fill color and style.
			paint.setColor(0xcafeface);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(destination, paint);
    	}
    }
    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public int getIntrinsicWidth() {
    	return width;
    }
    @Override
    public int getIntrinsicHeight() {
    	return height;
    }
}
