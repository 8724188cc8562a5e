package com.garleza.extrazoom.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garleza.ui.BufferedImageView;

/**
 * Defines the type of object to draw.
 * 
 */
public enum MovingStuffType // NO_UCD
{
	/**
	 * Draws a symbol type 1 (circle fill like icon).
	 */
	CIRCLE_FILL(1) // NO_UCD
	{
		// Fills a disc of diameter maxSize, then strokes a ring in borderColor one eighth of the
		// radius wide. For maxSize 64: center 32, radius 32, border 4, and the ring is drawn at
		// radius 28.
		@Override
		public void drawStuff(Canvas canvas, Paint paint, int maxSize, int mainColor, int borderColor)
		{
			int center = maxSize >> 1;
			int radius = center;
			// Below maxSize 16 the border is 0, which Android draws as a one pixel hairline
			// stroke, and the ring sits on the outer edge.
			int border = radius >> 3;

			paint.setColor(mainColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center, center, radius, paint);

			radius -= border;

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			canvas.drawCircle(center, center, radius, paint);
		}
	},
	
	/**
	 * Draws a symbol type 2 (circle all border like icon).
	 */
	CIRCLE_EMPTY(0) // NO_UCD
	{
		// Draws three stroked rings, each inset by border from the one before. The middle ring is
		// twice as wide and in borderColor, so it overlaps both main-color rings, and the drawing
		// order decides which color shows. For maxSize 64 the radii are 28, 24 and 20, with widths
		// 4, 8 and 4.
		@Override
		public void drawStuff(Canvas canvas, Paint paint, int maxSize, int mainColor, int borderColor)
		{
			int center = maxSize >> 1;
			int radius = center;
			int border = radius >> 3;

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			paint.setColor(mainColor);
			radius -= border;
			canvas.drawCircle(center, center, radius, paint);
			radius -= border;
			paint.setStrokeWidth(border << 1);
			paint.setColor(borderColor);
			canvas.drawCircle(center, center, radius, paint);
			radius -= border;
			paint.setStrokeWidth(border);
			paint.setColor(mainColor);
			canvas.drawCircle(center, center, radius, paint);
		}
	},
	
	/**
	 * Draws a square with symbol type 1.
	 */
	SQUARE_FILL(3)  // NO_UCD
	{
		// Same layout as CIRCLE_FILL, using squares of half-side radius in place of circles.
		@Override
		public void drawStuff(Canvas canvas, Paint paint, int maxSize, int mainColor, int borderColor)
		{
			int center = maxSize >> 1;
			int radius = center;
			int border = radius >> 3;

			paint.setColor(mainColor);
			paint.setStyle(Paint.Style.FILL);
			drawRectCenter(canvas, center, center, radius, paint);

			radius -= border;

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			drawRectCenter(canvas, center, center, radius, paint);
		}
	},
	
	/**
	 * Draws a square with symbol type 2.
	 */
	SQUARE_EMPTY(2) // NO_UCD
	{
		// Same ring sequence as CIRCLE_EMPTY, drawn as squares.
		@Override
		public void drawStuff(Canvas canvas, Paint paint, int maxSize, int mainColor, int borderColor)
		{
			int center = maxSize >> 1;
			int radius = center;
			int border = radius >> 3;

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			paint.setColor(mainColor);
			radius -= border;
			drawRectCenter(canvas, center, center, radius, paint);
			radius -= border;
			paint.setStrokeWidth(border << 1);
			paint.setColor(borderColor);
			drawRectCenter(canvas, center, center, radius, paint);
			radius -= border;
			paint.setStrokeWidth(border);
			paint.setColor(mainColor);
			drawRectCenter(canvas, center, center, radius, paint);
		}
	};

	/**
	 * The constant that identifies the movement type. Must be unique.
	 */
	private final int order;

	/**
	 * Obtains the movement type from the specified constant.
	 * 
	 * @param order
	 *            The movement type constant.
	 * @return The movement type to obtain, <b>null</b> if not found.
	 */
	public static MovingStuffType getMovingStuffType(int order)
	{
		// Scans in declaration order and returns the first match, so orders must stay unique.
		// Returns null when no order matches.
		MovingStuffType returnable = null;

		for (MovingStuffType movingStuffType : values())
		{
			if (movingStuffType.order == order)
			{
				returnable = movingStuffType;
				break;
			}
		}

		return returnable;
	}

	/**
	 * Obtains the first moving stuff type defined in the enumerated.
	 * 
	 * @return The first the moving stuff to obtain.
	 */
	public static MovingStuffType getFirstMovingStuffType()
	{
		// Returns the constant with the lowest order, not the first one declared; with the orders
		// here that is CIRCLE_EMPTY. Needs at least one constant.
		MovingStuffType[] movingStuffTypes = values();
		MovingStuffType firstMovingStuffType = movingStuffTypes[0];

		for (MovingStuffType movingStuffType : movingStuffTypes)
		{
			if (movingStuffType.order < firstMovingStuffType.order)
				firstMovingStuffType = movingStuffType;
		}

		return firstMovingStuffType;
	}

	/**
	 * Obtains the moving stuff type defined in the enumerated for the next
	 * moving stuff type.
	 * 
	 * @param currentMovingStuffType
	 *            The current moving stuff type.
	 * @return The next moving stuff to obtain. Null is returned if there are no
	 *         more moving stuff in the enumerated.
	 */
	public static MovingStuffType getNextMovingStuffType(MovingStuffType currentMovingStuffType)
	{
		// Steps to order + 1, so a walk from the first type visits 0, 1, 2, 3 and stops at the
		// first missing number. A gap in the orders hides every type after it.
		if (currentMovingStuffType == null)
			return null;
		else
			return getMovingStuffType(currentMovingStuffType.order + 1);
	}

	/**
	 * Class constructor.
	 * 
	 * @param order
	 *            The movement type constant.
	 */
	private MovingStuffType(int order)
	{
		this.order = order;
	}

	/**
	 * Draws the symbol in the specified BufferedImageView.
	 * 
	 * @param biv
	 *            View where the symbol is to be drawn in.
	 * @param mainColor
	 *            Color for drawing the inside of the symbol.
	 * @param borderColor
	 *            Color for drawing the borders in the symbol.
	 */
	public final void drawStuff(BufferedImageView biv, int mainColor, int borderColor)
	{
		// Uses the smaller view side and draws from the canvas origin, without centering.
		drawStuff(biv.getCanvasBuffer(), biv.getPaintBuffer(), Math.min(biv.getWidth(), biv.getHeight()), mainColor, borderColor);
	}

	/**
	 * Draws the symbol in the specified BufferedImageView, in the center of it.
	 * 
	 * @param biv
	 *            View in which it is to be drawn.
	 * @param maxSize
	 *            Maximum size of the symbol. Where it is less than zero, it
	 *            covers the entire view.
	 * @param mainColor
	 *            Color for drawing the inside of the symbol.
	 * @param borderColor
	 *            Color for drawing the borders of the symbol.
	 */
	public final void drawStuffAtCenter(BufferedImageView biv, int maxSize, int mainColor, int borderColor)
	{
		Canvas canvas = biv.getCanvasBuffer();
		int width = biv.getWidth();
		int height = biv.getHeight();
		int actualRadius;
		int transX;
		int transY;

		// A negative maxSize fills the smaller side of the view. For a 200x100 view: actualRadius
		// 100, transX 50, transY 0.
		if (maxSize < 0)
			actualRadius = Math.min(width, height);
		else
			actualRadius = maxSize;

		transX = (width - actualRadius) / 2;
		transY = (height - actualRadius) / 2;

		// Save and restore keep the translation from affecting later drawing on the shared canvas.
		canvas.save();
		canvas.translate(transX, transY);
		// Implementations change the shared paint's color, style and stroke width and leave them
		// set.
		drawStuff(canvas, biv.getPaintBuffer(), actualRadius, mainColor, borderColor);
		canvas.restore();
	}

	/**
	 * Draw a square with the paint specified at the point determined by
	 * the parameters cx and cy with a radius of r in the canvas buffer.
	 * 
	 * @param canvas
	 *            External canvas buffer in which the rectangle is to be drawn.
	 * @param cx
	 *            X coordinate of the center of the rectangle, starting at 0.
	 * @param cy
	 *            Y coordinate of the center of the rectangle, starting at 0.
	 * @param r
	 *            Radius of the rectangle to be drawn
	 * @param paint
	 *            External paint buffer to be used in the drawing.
	 */
	public void drawRectCenter(final Canvas canvas, final int cx, final int cy, final int r, final Paint paint)
	{
		// Draws a square of side 2r centered on (cx, cy).
		canvas.drawRect(cx - r, cy - r, cx + r, cy + r, paint);
	}

	/**
	 * Gets the movement type defined as the following after
	 * <code>this</code>.
	 * 
	 * @return The next moving stuff type.
	 */
	public MovingStuffType getNextMovingStuffType()
	{
		return getNextMovingStuffType(this);
	}

	/**
	 * Gets the constant that identifies the movement type.
	 * 
	 * @return The ID of the movement type.
	 */
	public int getOrder()
	{
		return order;
	}

	/**
	 * Draw the figure in the canvas buffer with the specified parameters.
	 * 
	 * @param canvas
	 *            External canvas buffer in which the figure is to be drawn.
	 * @param paint
	 *            External paint buffer to use in the drawing.
	 * @param maxSize
	 *            The maximum size in pixels for drawing.
	 * @param mainColor
	 *            Color to be used for the inside of the figure.
	 * @param borderColor
	 *            Color to be used for the border of the figure.
	 */
	public abstract void drawStuff(Canvas canvas, Paint paint, int maxSize, int mainColor, int borderColor);
}
