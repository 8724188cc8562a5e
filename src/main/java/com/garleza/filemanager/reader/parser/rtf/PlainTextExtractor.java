package com.garleza.filemanager.reader.parser.rtf;

import com.garleza.filemanager.reader.parser.rtf.exception.PlainTextExtractorException;

import java.io.InputStream;
import java.io.Writer;

/**
 * Picks the extractor for a MIME type and writes the document's plain text. Only RTF
 * (application/rtf, text/rtf) is known.
 */
public class PlainTextExtractor {

    public void extract(InputStream in, String mimeType, Writer out)
            throws UnsupportedMimeTypeException, PlainTextExtractorException {
        if (mimeType == null || !(mimeType.equals("application/rtf") || mimeType.equals("text/rtf"))) {
            throw new UnsupportedMimeTypeException(mimeType);
        }
        new RTFPlainTextExtractor().extract(in, out, mimeType);
    }
}
