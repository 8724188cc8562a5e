package com.garleza.epub3reader.controller;

/**
 * A book that can't be read. The error code indexes R.array.garleza_audioreader_epub3_error_message:
 * 1 for a malformed book (missing OPF, manifest or spine), 2 for a file that can't be opened.
 */
public class BadFormatedException extends Exception {
	private final int errorCode;

	public BadFormatedException(int errorCode) {
		super("bad formatted book, error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
