package com.garleza.ui.animation.vectorial;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * x and y are fractions of the image size, not pixels.
 */
public class Point2D
{
    public double x, y;
    
    /**
     * Half-size of a point handle. For an 800×600 image it is 600 >> 5 = 18 pixels. Images under
     * 32 pixels give 0.
     */
    private int relative(final int imageWidth, final int imageHeight)
    { return Math.min(imageWidth, imageHeight) >> 5; }
    
    /** draw the <code>Point2D</code>
     * @param canvas
     * @param paint
     * @param imageWidth
     * @param imageHeight
     * 
     * @return void */
    public final void draw(final Canvas canvas,
                           final Paint paint,
                           final int imageWidth,
                           final int imageHeight)
    {
        final int relative = relative(imageWidth, imageHeight);
        
        final float finalX = (float)(this.x * imageWidth),
                    finalY = (float)(this.y * imageHeight);
        
        canvas.drawRect(finalX - relative, finalY - relative, 
                        finalX + relative, finalY + relative,
                        paint);
    }
    
    /** Test if the given coordinates are above the <code>Point2D</code>
     * @param localX 
     * @param localY
     * @param imageWidth
     * @param imageHeight
     * 
     * @return <code>true</code> if the coordinates are above the <code>Point2D</code>,
     *         otherwise <code>false</code> */
    public boolean isOver(final double localX, final double localY,
                          final int imageWidth, final int imageHeight)
    {
        // The hit test is a square with inclusive edges, and localX and localY are in pixels.
        final int relative = relative(imageWidth, imageHeight);
        
        if (Math.abs(this.x * imageWidth - localX) <= relative
        &&  Math.abs(this.y * imageHeight - localY) <= relative)
            return true;
        else
            return false;
    }
}
