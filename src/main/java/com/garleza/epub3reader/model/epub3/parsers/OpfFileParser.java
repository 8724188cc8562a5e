/*
 * Reads an OPF package document with a small state machine and collects its manifest and spine
 * entries into a BookOpfFile builder. The top-level metadata, manifest and spine start tags switch
 * the state. While in manifest or spine, each start element is recorded with all of its
 * attributes, and the matching end tag returns the parser to INIT. Metadata children are passed
 * over. The builder's result is only available after parsing.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import com.garleza.epub3reader.model.BookOpfFile;
import com.garleza.epub3reader.model.XmlElement;
import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class OpfFileParser extends XmlFileParser {

	/**
	 * INIT covers everything outside the three sections; METADATA is entered and left, but nothing
	 * in it is kept.
	 */
	private enum StateParse {
		INIT, METADATA, MANIFEST, SPINE
	}

	private StateParse state = StateParse.INIT;
	private final BookOpfFile.OpfManifestBuilder opfManifestBuilder;
	private XmlElement currentElment;

	public OpfFileParser() throws XmlPullParserException, IOException {
		opfManifestBuilder = new BookOpfFile.OpfManifestBuilder();
	}

	@Override
	public Object getResult() {
		// parsed comes from the base parser; asking for a result before parse throws
		// IllegalAccessError rather than returning an empty package.
		if (!parsed)
			throw new IllegalAccessError("no parse, no result!");
		return opfManifestBuilder.build();
	}

	/**
	 * create XmlElement using the current state of the parser, set it to
	 * currentElement field, and return
	 * it
	 * 
	 * @return the currentElment field
	 */
	private XmlElement createCurrentElement() {
		final XmlElement current = new XmlElement(xmlPullParser.getName());
		final int nbAttr = xmlPullParser.getAttributeCount();
		for (int i = 0; i < nbAttr; i++) {
			current.addAttribute(xmlPullParser.getAttributeName(i),
					xmlPullParser.getAttributeValue(i));
		}
		currentElment = current;
		return currentElment;
	}

	@Override
	protected void processEndElement(String elementName) {

		switch (state) {

		// With no break, this case falls into the next one, so a closing metadata tag also returns
		// the state to INIT.
		case METADATA:
		// currently doesn't create metadata element
		{
			currentElment = null;
		}
		case MANIFEST:
		case SPINE: {
			if ("metadata".equals(elementName) || "manifest".equals(elementName)
					|| "spine".equals(elementName)) {
				state = StateParse.INIT;
			}
			;
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void processStartElement(String elementName) {

		switch (state) {

		case MANIFEST: {
			// Each start element inside the manifest, usually an item, becomes a manifest entry;
			// the manifest tag itself is not added, because it is handled in INIT.
			opfManifestBuilder.addManifestItem(createCurrentElement());
			break;
		}
		case SPINE: {
			opfManifestBuilder.addSpineItem(createCurrentElement());
			break;
		}
		// Any other top-level element, such as package, leaves the state at INIT.
		case INIT: {
			if ("metadata".equals(elementName)) {
				state = StateParse.METADATA;
			} else if ("manifest".equals(elementName)) {
				state = StateParse.MANIFEST;
			} else if ("spine".equals(elementName)) {
				state = StateParse.SPINE;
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
