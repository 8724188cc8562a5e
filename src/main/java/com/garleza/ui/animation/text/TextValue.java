package com.garleza.ui.animation.text;

/**
 * One key frame value of an {@link AnimationText}: the text colour (ARGB), the text size as a
 * fraction of the smaller side, and the position of the text centre as fractions of the width and
 * the height.
 */
public class TextValue
{
	private final int textColor;
	private final float textSize;
	private final float x;
	private final float y;

	public TextValue(int textColor, float textSize, float x, float y)
	{
		this.textColor = textColor;
		this.textSize = textSize;
		this.x = x;
		this.y = y;
	}

	public int getTextColor()
	{
		return this.textColor;
	}

	public float getTextSize()
	{
		return this.textSize;
	}

	public float getX()
	{
		return this.x;
	}

	public float getY()
	{
		return this.y;
	}
}
