/*
 * Cubic Bezier segment of a vectorial path, with two control points and an end point in slots 0, 1
 * and 2 of its PathElement array. Coordinates are fractions of the image and become pixels only
 * when appended to an Android path.
 */
package com.garleza.ui.animation.vectorial;

import com.garleza.utilities.Debug;

public class CubicTo    extends PathElement
{
    
    /**
     * Allocates the three points; the six-argument constructor then sets them.
     */
    public CubicTo()
    { super(3); }
    
    public CubicTo(final double x1, final double y1, 
                   final double x2, final double y2,
                   final double x3, final double y3)
    {
        this();
        
        this.firstControlPoint(x1, y1);
        this.secondControlPoint(x2, y2);
        this.endPoint(x3, y3);
    }
    
    public Point2D firstControlPoint()                  { return point(0); }
    public void    firstControlPoint(double x, double y){ point(0, x, y); }
    
    public Point2D secondControlPoint()                 { return point(1); }
    public void    secondControlPoint(double x, double y){ point(1, x, y); }
    
    public Point2D endPoint()                           { return point(2); }
    public void    endPoint(double x, double y)         { point(2, x, y); }
    
    /**
     * Scales each fraction by the image width or height before the float cast, so x 0.5 on an
     * 800-pixel-wide image becomes 400; the curve starts at the Android path's current point.
     */
    @Override
    public void appendToAndroidPath(final android.graphics.Path path,
                                    final int imageWidth,
                                   final int imageHeight)
    {
        final Point2D p1 = this.firstControlPoint(),
                      p2 = this.secondControlPoint(),
                      p3 = this.endPoint();
        
        final float x1 = (float)(p1.x * imageWidth),
                    y1 = (float)(p1.y * imageHeight),
                    x2 = (float)(p2.x * imageWidth),
                    y2 = (float)(p2.y * imageHeight),
                    x3 = (float)(p3.x * imageWidth),
                    y3 = (float)(p3.y * imageHeight);
        
        path.cubicTo(x1, y1, x2, y2, x3, y3);
    }
    
    /**
     * Hands Debug.println the pieces of a line shaped like this.path.cubicTo(x1, y1 , x2, y2 , x3,
     * y3); using the raw fractional coordinates.
     */
    @Override
    public void printPath()
    {
        final Point2D p1 = this.firstControlPoint(),
                      p2 = this.secondControlPoint(),
                      p3 = this.endPoint();
        
        Debug.println("\nthis.path.cubicTo(", p1.x, ", ", p1.y, " , ",
                                              p2.x, ", ", p2.y, " , ",
                                              p3.x, ", ", p3.y, ");");
    }
}
