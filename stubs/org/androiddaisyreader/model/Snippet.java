/* Replacement for the DAISY reader library's model: the text that a SMIL <text> element points at. */
package org.androiddaisyreader.model;

public class Snippet {
	private final String text;

	public Snippet(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
