package com.garleza.customComponents.photoPreview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A filled circle drawn over the camera preview, its centre placed in percent of the preview
 * width and height. Two circles with the same id are the same add-on.
 */
public class PhotoPreviewAddonCircle implements PhotoPreviewAddOn {

    private final int id;
    private final int xPercent;
    private final int yPercent;
    private final Paint paint;
    private final float radius;

    public PhotoPreviewAddonCircle(int id, int xPercent, int yPercent, Paint paint, float radius) {
        this.id = id;
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.paint = paint;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.drawCircle(width * xPercent / 100f, height * yPercent / 100f, radius, paint);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoPreviewAddonCircle && ((PhotoPreviewAddonCircle) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
