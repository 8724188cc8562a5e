/*
 * Holds the fill, gradient and border colors of one memory-game button and turns them into a
 * background drawable through GarlezaKeyboardTheme.createShape, with fixed values 4.0 and 2.0 and
 * the display metrics.
 */
package com.garleza.minigames.memory;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.garleza.utilities.GarlezaKeyboardTheme;

public class ButtonTheme {

	protected int neutralBackgroundColor = 0;
	protected int neutralBackgroundColorGradient = 0;
	protected int borderColor = 0;
	
	public ButtonTheme(int neutralBackgroundColor, int neutralBackgroundColorGradient, int borderColor){
		super();
		this.neutralBackgroundColor = neutralBackgroundColor;
		this.neutralBackgroundColorGradient = neutralBackgroundColorGradient;
		this.borderColor = borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	/**
	 * Each call builds a new drawable, so a setBorderColor change only appears in drawables built
	 * after it.
	 */
	public Drawable buildDrawable(DisplayMetrics displayMetrics){
		Drawable newBackgroundStateDrawable = GarlezaKeyboardTheme.createShape(4.0f, 2.0f, this.neutralBackgroundColor, this.neutralBackgroundColorGradient, this.borderColor, displayMetrics);
		
		return newBackgroundStateDrawable;
	}
}
