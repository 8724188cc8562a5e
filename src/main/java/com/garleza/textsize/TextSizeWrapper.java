/*
 * Keeps one process-wide text size in static fields: a base size, and a zoomed size equal to the
 * base times a zoom coefficient. Changing either input recomputes the zoomed size that getTextSize
 * returns. saveAndResetTextSize makes the zoomed size the new base at coefficient 1.
 */
package com.garleza.textsize;

@SuppressWarnings("UnusedDeclaration")
public class TextSizeWrapper
{
	protected static float originalTextSize;
	protected static float zoomedTextSize;

	protected static float zoomCoefficient = 1f;

	public static final void changeOriginalTextSize(float newOriginalTextSize)
	{
		originalTextSize = newOriginalTextSize;
		zoomedTextSize = zoomCoefficient * originalTextSize;
	}

	public static final void saveAndResetTextSize()
	{
		zoomCoefficient = 1f;
		originalTextSize = zoomedTextSize;
	}

	public static final void changeZoomCoefficient(float newCoefficient)
	{
		zoomCoefficient = newCoefficient;
		zoomedTextSize = zoomCoefficient * originalTextSize;
		// Only zoom changes are clamped to 15..300; e.g. coefficient 2 on base 200 gives 400,
		// stored as 300.
		zoomedTextSize = Math.max(Math.min(zoomedTextSize, 300f), 15f);
	}

	public static final float getTextSize()
	{
		return zoomedTextSize;
	}

	@Deprecated
	public static final float getTextSize(int fallbackTextSize)
	{
		return zoomedTextSize == 0f ? fallbackTextSize : zoomedTextSize;
	}
}
