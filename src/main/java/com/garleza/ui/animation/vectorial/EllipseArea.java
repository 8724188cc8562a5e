/*
 * Area test for the ellipse inscribed in a box given by its left, top, right and bottom edges.
 */
package com.garleza.ui.animation.vectorial;

public class EllipseArea implements Area
{
    public double left,
                  top,
                  right, 
                  bottom;
    
    public EllipseArea() { }
    
    public EllipseArea(double l, double t, double r, double b)
    {
        this.left = l;    this.top = t;
        this.right = r;   this.bottom = b;
    }
    
    /**
     * Maps the point into the box as 0..1, shifts it to -0.5..0.5 and tests x*x + y*y < 0.25. For
     * box (0, 0, 2, 2) the point (1.5, 1) gives 0.25 and 0, so 0.0625, which is inside. A box of
     * zero or negative width or height contains nothing.
     */
    @Override
    public boolean inside(double x, double y)
    {
        boolean is = true;
        
        { // W
            double w = this.width();
            if (w <= 0) is = false;
            else
            {   // [0 - 1]
                x = (x - this.left) / w;
                
                // -0.5 | 0.5
                x -= 0.5;
            }
        }
        
        if (is)
        {   // h
            double h = this.height();
            if (h <= 0) is = false;
            else
            {
                y = (y - this.top) / h;
                y -= 0.5;
                
                // ellipse area
                is  = x*x + y*y < 0.25;
            }
        }
        
        return is;
    }
    
    public double width() {
        return this.right - this.left;
    }
    
    public double height() {
        return this.bottom - this.top;
    }
    
}
