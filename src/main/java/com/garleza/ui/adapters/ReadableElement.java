/*
 * Declares an element that supplies its read text as a String.
 */
package com.garleza.ui.adapters;

public abstract interface ReadableElement
{
	public abstract String getReadText();
}
