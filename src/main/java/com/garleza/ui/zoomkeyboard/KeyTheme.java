/*
 * Holds the visual settings for one key state in a map keyed by the Field enum and turns them into
 * a layered rounded-rectangle background. Callers set values through the constructor or the typed
 * setters, can fill gaps from another theme with fillMissingProperties, and then call
 * buildDrawable. Any field that is unset reads back as Integer 0. In buildDrawable a colour of 0
 * counts as "no colour", so a zero background or border colour leaves out that layer.
 */
package com.garleza.ui.zoomkeyboard;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class KeyTheme {
	public enum Field {
		TextColor,
		BackgroundColor,
		BackgroundColorEnd,
		BorderColor,
		BorderSize,
		CornerRadius
	}

	/**
	 * Stores only the fields that were set explicitly. A key that is absent means "unset", and
	 * isSet and fillMissingProperties rely on that distinction.
	 */
	protected HashMap<Field, Object> values = null;

	// Constructors
	public KeyTheme(DisplayMetrics metrics, Integer textColor, Integer backgroundColor, Integer backgroundColorEnd, Integer borderColor, Float borderSize, Float cornerRadius) {
		values = new HashMap<Field, Object>();
		if (textColor != null)
			setTextColor(textColor);
		if (backgroundColor != null)
			setBackgroundColor(backgroundColor);
		if (backgroundColorEnd != null)
			setBackgroundColorEnd(backgroundColorEnd);
		if (borderColor != null)
			setBorderColor(borderColor);
		if (borderSize != null)
			setBorderSize(metrics != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderSize , metrics) : borderSize);
		if (cornerRadius != null)
			setCornerRadius(metrics != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius , metrics) : cornerRadius );
	}

	public KeyTheme(KeyTheme keyTheme) {
		if (keyTheme != null)
			values = new HashMap<Field, Object>(keyTheme.values);
	}

	public KeyTheme() {
		this(null, null, null, null, null, null, null);
	}

	// Access
	public boolean isSet(Field field) {
		return values.containsKey(field);
	}
	public Object getField(Field field) {
		// Unset fields return Integer 0 and are not stored, so every getter yields 0 for them. The
		// float getters cast through Number because this default, and values copied in by
		// fillMissingProperties, can be Integer rather than Float.
		return values.containsKey(field) ? values.get(field) : Integer.valueOf(0);
	}
	public void setField(Field field, Object value) {
		values.put(field, value);
	}
	public int getTextColor() {
		return (Integer)getField(Field.TextColor);
	}
	public void setTextColor(int textColor) {
		setField(Field.TextColor, textColor);
	}
	public int getBackgroundColor() {
		return (Integer)getField(Field.BackgroundColor);
	}
	public void setBackgroundColor(int backgroundColor) {
		setField(Field.BackgroundColor, backgroundColor);
	}
	public int getBackgroundColorEnd() {
		return (Integer)getField(Field.BackgroundColorEnd);
	}
	public void setBackgroundColorEnd(int backgroundColorEnd) {
		setField(Field.BackgroundColorEnd, backgroundColorEnd);
	}
	public int getBorderColor() {
		return (Integer)getField(Field.BorderColor);
	}
	public void setBorderColor(int borderColor) {
		setField(Field.BorderColor, borderColor);
	}
	public float getBorderSize() {
		// unset fields default to Integer 0
		return ((Number)getField(Field.BorderSize)).floatValue();
	}
	public void setBorderSize(float borderSize) {
		setField(Field.BorderSize, borderSize);
	}
	public float getCornerRadius() {
		return ((Number)getField(Field.CornerRadius)).floatValue();
	}
	public void setCornerRadius(float cornerRadius) {
		setField(Field.CornerRadius, cornerRadius);
	}

	/**
	 * Copies each field this theme lacks from the source. Because getField returns Integer 0 for
	 * the source's unset fields, every field is set once this returns, possibly to 0.
	 */
	public void fillMissingProperties(KeyTheme sourceKeyTheme) {
		for (Field field : Field.values()) {
			if (!isSet(field))
				setField(field, sourceKeyTheme.getField(field));
		}
	}

	public Drawable buildDrawable() {
		// Init
		ArrayList<Drawable> drawableList = new ArrayList<Drawable>();
		float cornerRadius = getCornerRadius();
		// RoundRectShape takes eight radii, an x and a y for each of the four corners, so all
		// eight get the same value.
		float[] corner = new float[8];
		Arrays.fill(corner, cornerRadius);

		// Main background
		int backgroundColor = getBackgroundColor();
		int backgroundColorEnd = getBackgroundColorEnd();
		// Zero means "no background", so an unset background colour adds no layer.
		if (backgroundColor != 0) {
			Drawable viewDrawable;
			// A non-zero end colour switches to a gradient that starts with backgroundColor at the
			// bottom and ends with backgroundColorEnd at the top.
			if (backgroundColorEnd != 0) {
				viewDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {backgroundColor, backgroundColorEnd});
				// radius specified in pixel value
				((GradientDrawable)viewDrawable).setCornerRadius(cornerRadius);
			}
			else {
				// no inner rect ==> no border
				RoundRectShape viewShape = new RoundRectShape(corner, null, corner);
				viewDrawable = new ShapeDrawable(viewShape);
				((ShapeDrawable)viewDrawable).getPaint().setColor(backgroundColor);
			}
			drawableList.add(viewDrawable);
		}

		// Background border
		float borderSize = getBorderSize();
		int borderColor  = getBorderColor();
		// The border is a ring: the outer rounded rect minus an inner rect inset by borderSize on
		// every side, painted in borderColor. It is added after the background, so it draws on
		// top. With neither layer the result is an empty LayerDrawable.
		if (borderSize > 0 && borderColor != 0) {
			RectF borderRect = new RectF(borderSize, borderSize, borderSize, borderSize);
			RoundRectShape borderShape = new RoundRectShape(corner, borderRect, corner);
			ShapeDrawable borderDrawable = new ShapeDrawable(borderShape);
			borderDrawable.getPaint().setColor(borderColor);
			drawableList.add(borderDrawable);
		}

		// Aggregate all layer
		return new LayerDrawable(drawableList.toArray(new Drawable[drawableList.size()]));
	}
}
