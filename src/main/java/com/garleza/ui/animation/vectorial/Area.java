package com.garleza.ui.animation.vectorial;

/**
 * Region used to select path points, given in the same coordinates as the points.
 */
public interface Area
{

    /** Test if a point is inside the area.
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     * 
     * @return <code>true</code> if the point is inside the area,
     *         otherwise <code>false</code>.*/
    public boolean inside(final double x,
                   final double y);
                   
}
