/* Replacement for the DAISY reader library's model: a DAISY 2.02 book as read from its NCC. */
package org.androiddaisyreader.model;

import java.util.ArrayList;
import java.util.List;

public class Daisy202Book {
	String title;
	String totalTime;
	String language;
	final List<Section> children = new ArrayList<Section>();

	public String getTitle() {
		return title;
	}

	/** ncc:totalTime, as h:mm:ss. */
	public String getTotalTime() {
		return totalTime;
	}

	/** dc:language. */
	public String getLanguage() {
		return language;
	}

	/** The top-level headings. */
	public List<Section> getChildren() {
		return children;
	}
}
