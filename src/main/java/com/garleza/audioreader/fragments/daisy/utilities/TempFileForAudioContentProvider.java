/*
 * Tells whether a book's content is a zip archive by checking, ignoring case, whether its base URI
 * ends in ".zip".
 */
package com.garleza.audioreader.fragments.daisy.utilities;

import org.androiddaisyreader.model.BookContext;

public class TempFileForAudioContentProvider {

	private BookContext context;

	public TempFileForAudioContentProvider(BookContext context) {
		this.context=context;
	}

	public boolean doesContentNeedUnzipping() {
		return (context.getBaseUri().toLowerCase().endsWith(".zip"));
	}
}
