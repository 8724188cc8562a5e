/*
 * Holds path points chosen by an area and moves them together in place. collectPoints adds a
 * path's points that lie inside the area, and translate and rotate change those same Point2D
 * objects, so the path they came from changes with them.
 */
package com.garleza.ui.animation.vectorial;

import java.util.ArrayList;
import java.util.List;

public class GroupPoint2D
{
    private Object information;
    private Area area;
    private final List<Point2D> points;
    
    public GroupPoint2D(final Area area)
    {
        super();
        
        if (area == null)
            throw new NullPointerException("area MUSN'T be null !");
        
        this.area = area;
        
        this.points = new ArrayList<>();
    }
    
    public Object getInformation()                      { return this.information; }
    public void setInformation(final Object parameter)  { this.information = parameter; }
    
    public void clearPoints()
    {
        synchronized (this.points)
        {
            this.points.clear();
        }
    }
    
    /**
     * Adds without clearing; PathElement skips points already listed, so collecting twice from one
     * path adds nothing new.
     */
    public void collectPoints(final Path path)
    {
        synchronized (this.points)
        {
            path.collectPointsInisde(this.area, this.points);
        }
    }
    
    public void translate(final double x,
                          final double y)
    {
        synchronized (this.points)
        {
            for (Point2D p : this.points)
            {
                p.x = p.x + x;
                p.y = p.y + y;
            }
        }
    }
    
    public void rotate(final double x,
                       final double y,
                       final double radians)
    {
        synchronized (this.points)
        {
            // tx and ty fold the pivot in, so each point becomes pivot plus the rotation of point
            // minus pivot; (1, 0) about (0, 0) by PI / 2 gives (0, -1). tmp keeps the old x
            // because p.x is overwritten first.
            final double cos = Math.cos(radians),
                         sin = Math.sin(radians),
                         tx = (cos * x) + (sin * y) - x,
                         ty = (cos * y) - (sin * x) - y;
                         
            // | cos sin |
            // |-sin cos |
            double tmp;
            for (Point2D p : this.points)
            {
                tmp = p.x;
                p.x = cos * tmp + sin * p.y - tx;
                p.y = cos * p.y - sin * tmp - ty;
            }
        }
    }
    
}
