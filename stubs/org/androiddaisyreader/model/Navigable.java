/* Replacement for the DAISY reader library's model: a node of a book's navigation tree. */
package org.androiddaisyreader.model;

import java.util.List;

public interface Navigable {
	/** The nodes under this one, never null. */
	List<? extends Navigable> getChildren();
}
