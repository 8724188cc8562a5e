/*
 * Checked exception that wraps the underlying cause of a text extraction failure.
 */
package com.garleza.filemanager.reader.parser.rtf.exception;

public class PlainTextExtractorException extends Exception {

	public PlainTextExtractorException(Throwable e) {
		super(e);
	}
	
}
