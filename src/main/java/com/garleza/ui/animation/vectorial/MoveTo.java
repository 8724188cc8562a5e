/*
 * Path element that starts a new subpath at one point, drawing nothing from the previous position.
 */
package com.garleza.ui.animation.vectorial;

import com.garleza.utilities.Debug;

public class MoveTo extends PathElement
{
    
    public MoveTo()
    { super(1); }
    
    public MoveTo(double x, double y)
    {
        this();
        this.position(x, y);
    }
    
    public Point2D position()                   { return point(0); }
    public void    position(double x, double y) { point(0, x, y); }
    
    /**
     * Scales the fractional position by the image size, so x 0.1 on a 1000-pixel-wide image moves
     * to 100.
     */
    @Override
    public void appendToAndroidPath(final android.graphics.Path path,
                                    final int imageWidth,
                                   final int imageHeight)
    {
        final Point2D p = this.position();
                      
        final float x = (float)(p.x * imageWidth),
                    y = (float)(p.y * imageHeight);
        
        path.moveTo(x, y);
    }
    

    /**
     * Prints the raw fractional position in the form this.path.moveTo(x, y);.
     */
    @Override
    public void printPath()
    {
        final Point2D p = this.position();
                      
        Debug.println("\nthis.path.moveTo(", p.x, ", ", p.y, ");");
    }
}
