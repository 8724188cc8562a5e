/*
 * Immutable record of one element found by the parser: the tag name, its text (null for levels and
 * paragraphs), and the 1-based level counter, or -1 for non-level entries.
 */
package com.garleza.audioreader.fragments.displaynimas.utilities;

public class NimasElements {

	private final String element;
	private final String textValue;
	private final int levelIndex;
	
	public NimasElements(String element ,String textValue, int levelIndex) {
		this.element = element;
		this.textValue = textValue;
		this.levelIndex = levelIndex;
	}
	
	/**
	 * get element type
	 */
	public String getElement() {
		return element;
	}
	
	/**
	 * get text value
	 */
	public String getTextValue() {
		return textValue;
	}
	
	/**
	 * getLevelIndex
	 */
	public int getLevelIndex() {
		return levelIndex;
	}
}
