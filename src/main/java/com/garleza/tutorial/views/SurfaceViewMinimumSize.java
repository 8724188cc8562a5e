package com.garleza.tutorial.views;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView with a minimum size of 100x100
 *
 */
public class SurfaceViewMinimumSize extends SurfaceView {
	
	/**
	 * The view keeps any size up to 10000 on each side and reports 100 wherever the spec gives
	 * less, for example 100 for an UNSPECIFIED spec of 0.
	 */
	public SurfaceViewMinimumSize(Context context) {
		super(context);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

                // Get the width measurement
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Get the height measurement
                height = MeasureSpec.getSize(heightMeasureSpec);
        
        // Set a minimum size
        width = Math.max(100, width);
        height = Math.max(100, height);

        // Sizes above 10000 fall back to 100 rather than being clamped to 10000.
        if (width > 10000) width = 100;
        if (height > 10000) height = 100;
        
        // MUST call this to store the measurements
        this.setMeasuredDimension(width, height);
    }

}
