package com.garleza.ui.span;

import android.text.style.ImageSpan;

/**
 * An image span showing a {@link GarlezaImageDrawable} on the text baseline, so an inline icon
 * takes the size the drawable gives it from the text size.
 */
public class GarlezaImageSpan extends ImageSpan
{
	public GarlezaImageSpan(GarlezaImageDrawable drawable)
	{
		super(drawable, ImageSpan.ALIGN_BASELINE);
	}
}
