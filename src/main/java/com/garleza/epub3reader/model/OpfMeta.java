/*
 * Keeps the property, the refined id and the text of one OPF meta element as read, unchanged after
 * construction.
 */
package com.garleza.epub3reader.model;

/**
 * An EPUB 3 OPF &lt;meta property=".." refines="#id"&gt;text&lt;/meta&gt; element.
 */
public class OpfMeta {
	private final String property;
	private final String refines;
	private final String text;

	public OpfMeta(String property, String refines, String text) {
		this.property = property;
		this.refines = refines;
		this.text = text;
	}

	public String getProperty() {
		return property;
	}

	public String getRefines() {
		return refines;
	}

	public boolean hasRefines() {
		// False both for a missing and for an empty refines value.
		return refines != null && refines.length() > 0;
	}

	public String getText() {
		return text;
	}
}
