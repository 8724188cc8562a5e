/* Replacement for the DAISY reader library's model: a SMIL <par>, its text snippets and audio clips. */
package org.androiddaisyreader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Part implements Navigable {
	final List<Snippet> snippets = new ArrayList<Snippet>();
	final List<Audio> audioElements = new ArrayList<Audio>();

	public List<Snippet> getSnippets() {
		return snippets;
	}

	public List<Audio> getAudioElements() {
		return audioElements;
	}

	@Override
	public List<Navigable> getChildren() {
		return Collections.emptyList();
	}
}
