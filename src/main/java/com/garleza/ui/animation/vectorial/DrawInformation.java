/*
 * Drawing settings for one path, copied onto an Android Paint by applyToPaint before drawing.
 */
package com.garleza.ui.animation.vectorial;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class DrawInformation
{
    private Paint.Style style;
    private float strokeWidth;
    private int color,
                pointColor;
    private Shader shader;
    
    /**
     * Defaults are stroke style, width 1, a blue line and a transparent point colour; the shader
     * stays null.
     */
    public DrawInformation()
    {
        super();
        this.style = Paint.Style.STROKE;
        this.strokeWidth = 1;
        this.color = Color.BLUE;
        this.pointColor = Color.TRANSPARENT;
    }

    public void applyToPaint(final Paint paint)
    {
        paint.setColor(this.color);
        paint.setStyle(this.style);
        paint.setStrokeWidth(this.strokeWidth);
        // With the shader null, this removes any shader the Paint already had.
        paint.setShader(this.shader);
    }
    
    public void setStrokeWidth(final float width) { this.strokeWidth = width; }
    public void setColor(final int color)         { this.color = color; }
    public int getPointColor()                    { return this.pointColor; }
}
