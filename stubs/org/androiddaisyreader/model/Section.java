/* Replacement for the DAISY reader library's model: a heading of the NCC (h1..h6) and the SMIL it points at. */
package org.androiddaisyreader.model;

import java.util.ArrayList;
import java.util.List;

public class Section implements Navigable {
	protected String href;
	protected String title;
	protected int level;
	protected final List<Section> children = new ArrayList<Section>();

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public List<Section> getChildren() {
		return children;
	}
}
