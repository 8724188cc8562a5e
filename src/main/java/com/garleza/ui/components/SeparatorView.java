/*
 * Draws a separator as one filled bar: horizontal when the view is wider than tall, otherwise
 * vertical, inset from one edge by the padding. When a dimension is unconstrained or AT_MOST,
 * onMeasure sizes it to the bar thickness plus padding on both sides. The setters for padding and
 * size clamp their input and trigger a new layout and redraw.
 */
package com.garleza.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Draw separator view depending on the padding and depending on the orientation
 * 
 */
public class SeparatorView extends View {
	/**
	 * Gap before the bar, and also counted after it when measuring; setPadding keeps it at least
	 * 0.
	 */
	private int padding;
	private int color;
	private int size;
	
	private Paint paint;
	
	public SeparatorView(final Context context) {
		super(context);
		this.initialize();
	}
	
	/*
	 * private methods
	 */
	
	private void initialize() {
		this.padding = 1;
		this.color = 1;
		this.size = 3;
		
		this.paint = new Paint();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With the defaults (size 3, padding 1) this is 3 + (1 << 1) = 5 pixels.
		final int size = this.size + (this.padding << 1);
		
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				width = size;
				break;
			case MeasureSpec.AT_MOST:
				// Falls through to the EXACTLY break, so under AT_MOST the result is the separator
				// thickness, capped by the available space.
				width = Math.min(width, size);
			case MeasureSpec.EXACTLY:
				break;
		}
		
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				height = size;
				break;
			// Same fall-through as for the width above.
			case MeasureSpec.AT_MOST:
				height = Math.min(height, size);
			case MeasureSpec.EXACTLY:
				break;
		}
		
		this.setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		final int width = this.getWidth();
		final int height = this.getHeight();
		
		// 0 and 1 select theme colors, any other value is used as the color itself
		switch (this.color) {
			case 0:
				this.paint.setColor(GarlezaThemeUtils.getLinkColor(this.getContext()));
				break;
			case 1:
				this.paint.setColor(GarlezaThemeUtils.getForegroundColor(this.getContext()));
				break;
			default:
				this.paint.setColor(this.color);
				break;
		}
		
		this.paint.setStyle(Paint.Style.FILL);
		
		// With the defaults, a horizontal bar covers y from 1 to 4, leaving one pixel free on each
		// side.
		if (width > height)
			canvas.drawRect(0, this.padding, width, this.size + this.padding, this.paint);
		else
			canvas.drawRect(this.padding, 0, this.size + this.padding, height, this.paint);
	}
	
	/*
	 * public methods
	 */
	
	public void setPadding(final int padding) {
		this.padding = Math.max(0, padding);
		
		// Layout is requested as well, because the measured size depends on padding.
		this.postInvalidate();
		this.requestLayout();
	}
	
	public int getPadding() {
		return this.padding;
	}
	
	public void setColor(final int color) {
		// Takes effect on the next draw.
		this.color = color;
	}
	
	public int getColor() {
		return this.color;
	}
	
	public void setSize(final int size) {
		// Thickness is at least 1 pixel.
		this.size = Math.max(1, size);
		
		this.postInvalidate();
		this.requestLayout();
	}
	
	public int getSize() {
		return this.size;
	}
}
