package com.garleza.ui.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Frame-driven drawing unit. Animator calls initialize before each loop, then animate every frame
 * until all animations return false.
 */
public interface Animation 
{
	/** Called when the animation is started*/
	public void initialize();
	
	/** Called to draw the animation
	 * 
	 * @param frame : the frame to draw
	 * @param canvas : the canvas on which to draw
	 * @param paint : the paint to use
	 * @param width : the width of the canvas
	 * @param height : the height of the canvas
	 * @return true: if the animation is not over, false otherwise
	 */
	public boolean animate(double frame, Canvas canvas, Paint paint, int width, int height);
}
