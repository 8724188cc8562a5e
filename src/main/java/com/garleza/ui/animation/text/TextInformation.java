/*
 * Holds the text an AnimationText draws, which must not be null, and the flag choosing
 * luminance-based or part-by-part colour blending. Both are set in the constructor and only read
 * afterwards.
 */
package com.garleza.ui.animation.text;

/**
 * Object to animate containing only the text
 *
 */
public class TextInformation
{
	private String text;
	private boolean interpolateColorByLuminance;
	
	public TextInformation(String text, boolean interpolateColorByLuminance)
	{
		super();
		
		if(text == null)
			throw new NullPointerException("text MUSN'T be null !");
		
		this.text = text;

		this.interpolateColorByLuminance = interpolateColorByLuminance;
	}

	public String getText()
	{
		return text;
	}

	public boolean isInterpolateColorByLuminance()
	{
		return this.interpolateColorByLuminance;
	}
}
