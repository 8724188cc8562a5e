/*
 * Straight segment of a vectorial path with a single end point; it starts wherever the Android
 * path currently is.
 */
package com.garleza.ui.animation.vectorial;

import com.garleza.utilities.Debug;

public class LineTo extends PathElement
{
    public LineTo()
    { super(1); }
    
    public LineTo(double x, double y)
    {
        this();
        this.endPoint(x, y);
    }
    
    public Point2D endPoint()                   { return point(0); }
    public void    endPoint(double x, double y) { point(0, x, y); }
    
    /**
     * Converts the fractional end point to pixels, so y 0.25 on a 400-pixel-high image gives 100,
     * and draws a line to it.
     */
    @Override
    public void appendToAndroidPath(final android.graphics.Path path,
                                    final int imageWidth,
                                   final int imageHeight)
    {
        final Point2D p2 = this.endPoint();
                      
        final float x2 = (float)(p2.x * imageWidth),
                    y2 = (float)(p2.y * imageHeight);
        
        path.lineTo(x2, y2);
    }
    

    @Override
    public void printPath()
    {
        final Point2D p2 = this.endPoint();
                      
        Debug.println("\nthis.path.lineTo(", p2.x, ", ", p2.y, ");");
    }
}
