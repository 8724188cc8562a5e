/* Replacement for the DAISY reader library's model (not served by any registry): where a book's files are read from. */
package org.androiddaisyreader.model;

import java.io.IOException;
import java.io.InputStream;

public interface BookContext {
	/** Opens a file of the book, named relative to the folder of its NCC. */
	InputStream getResource(String uri) throws IOException;

	/** The book's folder, or its zip file. */
	String getBaseUri();
}
