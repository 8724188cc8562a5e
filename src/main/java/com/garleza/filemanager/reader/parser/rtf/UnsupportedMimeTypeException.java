/*
 * Checked exception with an optional message for an unsupported MIME type.
 */
package com.garleza.filemanager.reader.parser.rtf;

public class UnsupportedMimeTypeException extends Exception {

	public  UnsupportedMimeTypeException() {
		super();
	}
	
	public UnsupportedMimeTypeException(String msg) {
		super(msg);
	}
}
