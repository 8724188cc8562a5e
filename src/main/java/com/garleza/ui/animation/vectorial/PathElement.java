package com.garleza.ui.animation.vectorial;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * Holds a fixed number of points, allocated once and never replaced. point(index) returns the live
 * object, so changing it changes the path.
 */
public abstract class PathElement
{
    public final int numberOfPoints;
    
    /** fill with all the poins for the path element */
    private final Point2D[] points;
    
    public PathElement(final int numberOfPoints)
    {
        super();
        
        this.numberOfPoints = numberOfPoints;
        
        this.points = new Point2D[this.numberOfPoints];
        for (int i = 0; i < this.numberOfPoints; i++)
            this.points[i] = new Point2D();
    }
    
    
    /**
     * Valid indices are 0 to numberOfPoints - 1. Anything else throws IllegalArgumentException.
     */
    private void checkIndex(final int index)
    {
        if (index < 0 || index >= this.numberOfPoints)
            throw new IllegalArgumentException("index MUST be in [0, " + this.numberOfPoints + "[");
    }
    
    
    /** Ask from a <code>Point2D</code> through his index.
     * @param index from 0 to (<code>numberOfPoints</code> - 1)
     * 
     * @return the <code>Point2D</code> at the <code>index</code>
     *         */
    public final Point2D point(final int index)
    {
        this.checkIndex(index);
        
        return this.points[index];
    }
    
    /** Set the value of a <code>Point2D</code> through his index.
     * @param index from 0 to (<code>numberOfPoints</code> - 1)
     * @param x value matched with the index
     * @param y value matched with the index
     * 
     * @return void */
    public final void point(final int index,
                            final double x,
                            final double y)
    {
        this.checkIndex(index);
        
        this.points[index].x = x;
        this.points[index].y = y;
    }
    
    /** Collect all the points inside a <code>Area</code>.
     * @param area must not be <code>null</code>
     * @param collector
     * 
     * @return void*/
    public final void collectPointsInisde(final Area area,
                                          final List<Point2D> collector)
    {
        // Point2D has no equals override, so contains compares identity. It skips points already
        // collected, and because it scans the list each time, the cost grows with the list size.
        for (Point2D p : this.points)
        {
            if (area.inside(p.x, p.y)
            &&  !collector.contains(p))
            {
                collector.add(p);
            }
        }
    }
    
    /** allows adding an element to an <code>android.graphics.Path</code>.
     * @param path
     * @param imageWidth
     * @param imageHeight
     * 
     * @return void */
    public abstract void appendToAndroidPath(final android.graphics.Path path,
                                             final int imageWidth,
                                             final int imageHeight);
    
    /** Draw the points of the path element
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
        synchronized (this.points)
        {
            for (Point2D p : this.points)
                p.draw(canvas, paint, imageWidth, imageHeight);
        }
    }
    
    /**
     * x and y are in pixels. Returns the first point hit, or null.
     */
    public Point2D pointUnder(final double x,
                              final double y,
                              final int imageWidth,
                              final int imageHeight)
    {
        synchronized (this.points)
        {
            for (Point2D p : this.points)
            {
                if (p.isOver(x, y, imageWidth, imageHeight))
                    return p;
            }
        }
        
        return null;
    }
    
    
    
    
    public abstract void printPath();
}
