/*
 * Contract for turning an input stream of a given MIME type into plain text written to a Writer,
 * and for reporting the charset it used.
 */
package com.garleza.filemanager.reader.parser.rtf;

import com.garleza.filemanager.reader.parser.rtf.exception.PlainTextExtractorException;

import java.io.InputStream;
import java.io.Writer;

public interface SpecificPlainTextExtractor {

	   public void extract(InputStream in, Writer out, String mimetype) throws PlainTextExtractorException;
	   public String getUsedEncoding();
}
