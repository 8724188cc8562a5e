/*
 * Keyframe animation of one string, whose values carry colour, size and x and y positions. Size is
 * a fraction of the shorter side of the drawing area, and x and y are fractions of its width and
 * height. Colour is blended by luminance or part by part, depending on the flag in
 * TextInformation.
 */
package com.garleza.ui.animation.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.garleza.ui.animation.keyFrame.AnimationKeyFrame;
import com.garleza.ui.animation.util.UtilAnimation;

/**
 * Animate text
 *
 */
public class AnimationText extends AnimationKeyFrame<TextInformation, TextValue>
{
	public AnimationText(String text)
	{
		// Uses luminance-based colour blending by default.
		this(text, true);
	}
	
	public AnimationText(String text, boolean interpolateColorByLuminance)
	{
		super(new TextInformation(text, interpolateColorByLuminance));
	}

	@Override
	protected TextValue interpolate(TextInformation object, TextValue value1,
			TextValue value2, double factor)
	{
		int color;
		if(object.isInterpolateColorByLuminance())
			color = UtilAnimation.interpolateColorByLuminance(value1.getTextColor(), value2.getTextColor(), factor);
		else
			color = UtilAnimation.interpolateColorByPart(value1.getTextColor(), value2.getTextColor(), factor);
		
		float size = UtilAnimation.interpolate(value1.getTextSize(), value2.getTextSize(), factor);
		float x = UtilAnimation.interpolate(value1.getX(), value2.getX(), factor);
		float y = UtilAnimation.interpolate(value1.getY(), value2.getY(), factor);
		
		return new TextValue(color, size, x, y);
	}

	@Override
	protected TextValue defaultValueFor(TextInformation object)
	{
		// Used before the first key: colour -1 (all ARGB bits set, opaque white), size 0.1 and
		// position at the centre.
		return new TextValue(-1,0.1F,0.5F,0.5F);
	}

	@Override
	protected void draw(TextInformation object, TextValue animationValue, Canvas canvas, Paint paint,
			int width, int height)
	{
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Paint.Style.FILL);
		// E.g. a 600 by 400 area with size 0.1 gives 40-pixel text.
		paint.setTextSize(Math.min(width, height)*animationValue.getTextSize());
		paint.setColor(animationValue.getTextColor());
		
		String text = object.getText();
		Rect bounds = new Rect();
		// Measured after the typeface and size are set, so the bounds match what drawText draws.
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Subtracting the bounds' centres places the centre of the text's ink on the point, e.g. x
		// 0.5 on width 400 aims at 200.
		float x = animationValue.getX()*width - bounds.centerX();
		float y = animationValue.getY()*height - bounds.centerY();
		
		canvas.drawText(text, x, y, paint);
	}

}
