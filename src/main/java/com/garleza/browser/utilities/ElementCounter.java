/*
 * Tallies page elements by HTML tag name into four counters that callers read through getters;
 * resetCounts sets them back to zero for a new pass.
 */
package com.garleza.browser.utilities;

import com.garleza.browser.GarlezaConstants;

public class ElementCounter implements GarlezaConstants
{
	private int linkCount;
	private int editTextCount;
	private int buttonCount;
	private int titleCount;
	
	void resetCounts()
	{
		linkCount = 0;
		editTextCount = 0;
		buttonCount = 0;
		titleCount = 0;
	}

	public void add(ElementHTML element)
	{
		String type = element.getType();
		
		// Only A, BUTTON, INPUT or TEXTAREA, and H1 to H3 are counted; H4 to H6 and any other tag
		// leave every count unchanged.
		if("A".equals(type)) linkCount++;
		else if("BUTTON".equals(type)) buttonCount++;
		else if("INPUT".equals(type) || "TEXTAREA".equals(type)) editTextCount++;
		else if("H1".equals(type) || "H2".equals(type) || "H3".equals(type)) titleCount++;
	}
	
	public int getButtonCount()
	{
		return buttonCount;
	}
	
	public int getEditTextCount()
	{
		return editTextCount;
	}
	
	public int getLinkCount()
	{
		return linkCount;
	}
	
	public int getTitleCount()
	{
		return titleCount;
	}
}
