package com.garleza.ui.animation.vectorial;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of elements, drawn in list order. Every access locks the list so adding and
 * iterating cannot interleave.
 */
public class Path
{

    /** fill with all the elements of the path */
    private final List<PathElement> path;
    
    public Path()
    {
        super();
        
        this.path = new ArrayList<>();
    }
    
    /** allows to add a pathElement to the Path
     * @param pathElement must not be <code>null</code>
     * 
     * @return void */
    public void addPathElement(final PathElement pathElement)
    {
        if (pathElement == null)
            throw new NullPointerException("pathElement MUSN'T be null !");
        
        synchronized (this.path)
        {
            this.path.add(pathElement);
        }
    }
    
    public void moveTo(final double x, final double y) { addPathElement(new MoveTo(x, y)); }
    public void lineTo(final double x, final double y) { addPathElement(new LineTo(x, y)); }
    
    public void quadricTo(final double x1, final double y1,
                          final double x2, final double y2)
    {
        addPathElement(new QuadricTo(x1, y1, x2, y2));
    }
    
    public void cubicTo(final double x1, final double y1,
                        final double x2, final double y2,
                        final double x3, final double y3)
    {
        addPathElement(new CubicTo(x1, y1, x2, y2, x3, y3));
    }
    
    /** Collect all the points inside a <code>Area</code>.
     * @param area must not be <code>null</code>
     * @param collector
     * 
     * @return void*/
    public final void collectPointsInisde(final Area area,
                                          final List<Point2D> collector)
    {
        synchronized (this.path)
        {
            // Elements do not share point objects; a segment's start is implicit in the previous
            // element's end.
            for (PathElement pe : this.path)
                pe.collectPointsInisde(area, collector);
        }
    }
    
    /** allows convertion to an Android Path with the image in parameters
     * @param imageWidth
     * @param imageHeight
     * 
     * @return an Android Path based on the current Path/Image */
    public android.graphics.Path convertToAndroidPath(final int imageWidth,
                                                      final int imageHeight)
    {
        // A new Android path is built on every call, with coordinates multiplied by the image
        // size.
        final android.graphics.Path path = new android.graphics.Path();
        
        synchronized (this.path)
        {
            for (PathElement pe : this.path)
                pe.appendToAndroidPath(path, imageWidth, imageHeight);
        }
        
        return path;
    }
    
    /**
     * @param canvas
     * @param paint
     * @param imageWidth
     * @param imageHeight
     * 
     * @return void */
    public void draw(final Canvas canvas,
                     final Paint paint,
                     final int imageWidth,
                     final int imageHeight)
    {
        // The Android path is rebuilt on each draw, so point changes show up immediately.
        final android.graphics.Path path = this.convertToAndroidPath(imageWidth, imageHeight);
        canvas.drawPath(path, paint);
    }
    
    /** Draw the points of the Path
     * @param canvas
     * @param paint
     * @param imageWidth
     * @param imageHeight
     * 
     * @return void */
    public final void drawPoints(final Canvas canvas,
                                 final Paint paint,
                                 final int imageWidth,
                                 final int imageHeight)
    {
        synchronized (this.path)
        {
            for (PathElement pe : this.path)
                pe.drawPoints(canvas, paint, imageWidth, imageHeight);
        }
    }
    
    
    /**
     * x and y are in pixels. Returns the first hit in path order, or null if none is hit.
     */
    public Point2D pointUnder(final double x, final double y,
                              final int imageWidth, final int imageHeight)
    {
        synchronized (this.path)
        {
            Point2D tmpPoint;
            for (PathElement pe : this.path)
            {
                tmpPoint = pe.pointUnder(x, y, imageWidth, imageHeight);
                
                if (tmpPoint != null)
                    return tmpPoint;
            }
        }
        
        return null;
    }
    
    public void printPath()
    {
        Debug.println("---PATH---");
        
        synchronized (this.path)
        {
            for (PathElement pe : this.path)
                pe.printPath();
        }
        
        Debug.println("--- ** ---");
    }
}
