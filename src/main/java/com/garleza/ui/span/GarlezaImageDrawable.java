/*
 * Wraps another drawable as a square sized from the portrait text size setting, so it can sit
 * inline with text and grow with a zoom factor. The constructor and updateSize push a square
 * through the overridden setBounds, which records width and height. The intrinsic size getters
 * report those numbers, and draw hands them to the wrapped drawable shifted upward. Alpha and
 * color filter requests are ignored.
 */
package com.garleza.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.UtilityBox;

public class GarlezaImageDrawable extends Drawable
{
	/// ----------------------------------------------------------------------------------
	GarlezaImageDrawable(Context context, Drawable drawable) 
	{
		this.context = context;
		this.drawable = drawable;
		// Placeholder size only; updateSize in the next step replaces it through setBounds.
		this.width = 1;
		this.height = 1;		
		
		updateSize(1.0f);
	}
	
	/// ----------------------------------------------------------------------------------
	void updateSize(float zoomFactor)
	{
		// Square of 90% of the portrait text size, scaled by the zoom factor
		int dimension = (int) Math.ceil(UtilityBox.dpiToPixels(context, ParametersInstance.TEXTSIZE_PORTRAIT(context)) * zoomFactor * 0.9);
        // Goes through the overridden setBounds so width and height follow; for example 40 pixels
        // at zoom 1.5 gives ceil(40 * 1.5 * 0.9) = 54, a 54 by 54 square.
        setBounds(0, 0, dimension, dimension);
	}
	
	/// ===================================================================================
    @Override
    public void draw(Canvas canvas) 
    {
    	// Raise the image by an eighth of its height
    	int baseval = height >> 3;
        // With height 55, baseval is 6 (55 >> 3), so the wrapped drawable spans -6 to 49
        // vertically; the offset is measured from the canvas origin, not from this drawable's own
        // bounds.
        drawable.setBounds(0, -baseval, width, height - baseval);
        drawable.draw(canvas);
    }    

    /// ----------------------------------------------------------------------------------
    @Override
    public void setAlpha (int alpha)
    {

    }

    /// ----------------------------------------------------------------------------------
    @Override
    public void setColorFilter (ColorFilter cf)
    {

    }

    /// ----------------------------------------------------------------------------------
    @Override
    public int getOpacity ()
    {
    	// Reported as translucent whatever the wrapped drawable's own opacity is.
    	return PixelFormat.TRANSLUCENT;
    }

    /// ----------------------------------------------------------------------------------
    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
    	// Both edge coordinates are counted, so bounds 0..54 give 55; draw and the intrinsic
    	// getters use these values.
    	width = right - left + 1;
    	height = bottom - top + 1;
    	super.setBounds(left, top, right, bottom);    	
    }
    
    /// ----------------------------------------------------------------------------------
    @Override
    public int getIntrinsicWidth ()
    {
            // Reflects the last bounds set, so it changes after each updateSize call.
            return width;
    }

    /// ----------------------------------------------------------------------------------
    @Override
    public int getIntrinsicHeight ()
    {
            return height;
    }

    /// ===================================================================================
    private final Context context;
    private final Drawable drawable;
    private int width;
    private int height;    
}
