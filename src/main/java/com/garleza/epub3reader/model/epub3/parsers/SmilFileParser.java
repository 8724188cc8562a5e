/*
 * Gathers the par groups of a SMIL media overlay into a BookSmilFile. Outside a par, elements are
 * skipped. A par start tag begins a builder that holds the par's id, and each element inside it is
 * added with its attributes. When the outer par closes, the group is built and stored, and the
 * parser looks for the next one. A depth counter keeps nested pars inside their enclosing group.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import com.garleza.epub3reader.model.BookSmilFile;
import com.garleza.epub3reader.model.SmilParElement;
import com.garleza.epub3reader.model.XmlElement;
import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class SmilFileParser extends XmlFileParser {

	private enum StateParse {
		INIT, PAR
	}

	private StateParse state = StateParse.INIT;
	private final BookSmilFile smilfile;
	private SmilParElement.Builder currentParBuilder;
	/**
	 * Number of par elements open inside the current outer par; it must return to 0 before the
	 * outer closing tag can end the group.
	 */
	private int nestedParDepth = 0;

	public SmilFileParser() throws XmlPullParserException, IOException {
		smilfile = new BookSmilFile();
	}

	@Override
	public Object getResult() {
		return smilfile;
	}

	/**
	 * create XmlElement using the current state of the parser and return it
	 * 
	 * @return the new element
	 */
	private XmlElement createCurrentElement() {
		final XmlElement current = new XmlElement(xmlPullParser.getName());
		final int nbAttr = xmlPullParser.getAttributeCount();
		for (int i = 0; i < nbAttr; i++) {
			current.addAttribute(xmlPullParser.getAttributeName(i),
					xmlPullParser.getAttributeValue(i));
		}
		return current;
	}

	@Override
	protected void processEndElement(String elementName) {

		switch (state) {

		case PAR: {
			// End tags of children, nested pars included, are ignored. Only the closing outer par
			// stores the group and returns to INIT.
			if ("par".equals(elementName) && nestedParDepth > 0) {
				nestedParDepth--;
			} else if ("par".equals(elementName) && currentParBuilder != null) {
				// Groups are appended in document order, so the SmilFile keeps the order of the
				// pars in the SMIL.
				smilfile.addParElement(currentParBuilder.build());
				currentParBuilder = null;
				state = StateParse.INIT;
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void processStartElement(String elementName) {

		switch (state) {
		case PAR: {
			// Every child, nested par included, is stored as an element of the outer group, so a
			// nested par does not produce a separate group.
			currentParBuilder.addElement(createCurrentElement());
			if ("par".equals(elementName)) {
				nestedParDepth++;
			}
			break;
		}
		case INIT: {
			// The par's id is read with a null namespace, meaning only an unprefixed id attribute
			// is found.
			if ("par".equals(elementName)) {
				state = StateParse.PAR;
				currentParBuilder = new SmilParElement.Builder();
				currentParBuilder.setParId(xmlPullParser.getAttributeValue(null,
						"id"));
			}
		}
		default:
			break;
		}

	}

	@Override
	protected void processText(String text) {

	}

	@Override
	protected boolean isExcludedElement(String elementName) {
		return false;
	}

}
