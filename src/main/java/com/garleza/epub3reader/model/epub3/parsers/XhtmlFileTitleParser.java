/*
 * Gets the text of an XHTML document's title element, stopping early so the body is never read. A
 * title start tag sets a flag, the next text event is taken as the title, and parsing ends there
 * or at the close of head, whichever comes first. An empty string is returned when no title is
 * found.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class XhtmlFileTitleParser extends XmlFileParser {

	/**
	 * Set by a title start tag and cleared by the first text event after it.
	 */
	private boolean isTitle = false;
	private String resultatTitle = new String();

	public XhtmlFileTitleParser() throws XmlPullParserException, IOException {

	}

	@Override
	public Object getResult() {
		return resultatTitle;
		

	}

	@Override
	protected void processEndElement(String elementName) {
		if ("head".equals(elementName)) {
			finishParsing();
		}

	}

	@Override
	protected void processStartElement(String elementName) {
		if ("title".equals(elementName)) {
			isTitle = true;
		}
	}

	@Override
	protected void processText(String text) {
		if (isTitle) {
			// Only the first text event after the title tag is kept; parsing then stops, so no
			// later text can overwrite it.
			isTitle = false;
			resultatTitle = text;
			finishParsing();
		}

	}

	@Override
	protected boolean isExcludedElement(String elementName) {
		return false;
	}

}
