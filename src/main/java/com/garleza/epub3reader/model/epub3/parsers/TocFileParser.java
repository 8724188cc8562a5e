/*
 * Builds a TableOfContents from the EPUB 3 nav document, using only the nav element whose type
 * attribute is "toc". A stack mirrors the nesting of ol and li: the first one found becomes a
 * virtual root, each li pushes a child of the section on top, and each nested ol pushes a virtual
 * parent for the li elements inside it. The href of each a element goes to the section on top, and
 * its text is appended to that section's title until the a closes. When the nav closes, the root
 * becomes the toc and parsing stops.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import com.garleza.epub3reader.model.BookTocSection;
import com.garleza.epub3reader.model.TableOfContents;
import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

class TocFileParser extends XmlFileParser {

	private enum StateParse {

		INIT, IN_TOC_NAV, IN_A_SECTION, FOUND_TEXT
	}

	private TableOfContents toc = null;
	private StateParse state = StateParse.INIT;
	/**
	 * The top of the stack is the section that new li and ol children are attached to; the bottom
	 * entry is the root.
	 */
	private final Stack<BookTocSection> tocSectionStack;

	public TocFileParser() throws XmlPullParserException, IOException {
		tocSectionStack = new Stack<BookTocSection>();
	}

	@Override
	public Object getResult() {
		return toc;
	}

	private BookTocSection getCurrentTocSection() {
		return tocSectionStack.isEmpty() ? null : tocSectionStack.peek();
	}

	@Override
	protected boolean isExcludedElement(String elementName) {
		return false;
	}

	@Override
	protected void processEndElement(String elementName) {

		switch (state) {
		case IN_TOC_NAV: {
			if (isTitleElement(elementName)) {

				BookTocSection section = popTocSection();
				if (section != null) {
					String title = section.getSectionTitle();
					// collapse line breaks and repeated whitespace into single spaces
					String replaceregex = "\n\n*|\\s\\s+";
					// Whitespace runs are collapsed, so "Chapter\n\n  One" becomes "Chapter One".
					section.setSectionTitle(title.replaceAll(replaceregex, " "));
				}

			} else if (isNavElement(elementName)) {
				// The root section is still on the stack here because ol end tags never pop the
				// last entry.
				toc = new TableOfContents(popTocSection());
				finishParsing();
			} else if (isParentSectionElement(elementName)) {
				// Keeps the bottom entry so that the closing nav can pop it as the root; for nav >
				// ol > li > ol > li, the inner ol pops its virtual parent, while the outer ol
				// finds a stack of size 1 and leaves it.
				if (tocSectionStack.size() > 1)
					popTocSection();
			}
			break;
		}
		case FOUND_TEXT:

			// Tags nested inside the a, such as span, are ignored while their text is still added
			// to the title; only the closing a leaves FOUND_TEXT.
			if (isHrefElement(elementName)) {
				state = StateParse.IN_TOC_NAV;
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void processStartElement(String elementName) {

		switch (state) {

		case IN_TOC_NAV: {
			if (isTitleElement(elementName)) {

				addNewTocSection(false);

			}

			/*
			 * <a> tag actually represent a text section(preceding by an href in general), not
			 * a parent section
			 */
			else if (isHrefElement(elementName)) {
				state = StateParse.FOUND_TEXT;
				// The href includes any fragment; the Epub3BookResources repair step strips the
				// fragment later when it matches sections to the spine.
				getCurrentTocSection().setHref(getElementAttributeValue("href"));

			} else if (isParentSectionElement(elementName)) {
				addNewTocSection(true);
			}
			break;
		}
		case INIT: {

			if (isNavElement(elementName)
					&& "toc".equals(getElementAttributeValue("type"))) {
				state = StateParse.IN_TOC_NAV;
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Add new TocSection for a "li", virtual or not
	 * virtual is true when it is not a text section / has no href, it use for adding a
	 * parent
	 * section
	 * 
	 * @param virtual whether the new section is a virtual parent section
	 */
	private void addNewTocSection(boolean virtual) {
		if (tocSectionStack.isEmpty()) {
			// Whatever element arrives first, usually the top ol, becomes a virtual root, whatever
			// the virtual argument says.
			tocSectionStack.push(new BookTocSection(true));
		} else {
			BookTocSection current = tocSectionStack.peek();
			if (current != null) {
				BookTocSection section = new BookTocSection(virtual);
				current.addChildSection(section);
				tocSectionStack.push(section);
			}

		}
	}

	private BookTocSection popTocSection() {
		return tocSectionStack.pop();
	}

	@Override
	protected void processText(String text) {
		// Text events come in as separate pieces, so each one is appended; empty pieces are
		// skipped.
		if (state == StateParse.FOUND_TEXT) {
			BookTocSection section = getCurrentTocSection();
			if (section != null && !text.isEmpty())
				section.setSectionTitle(section.getSectionTitle() + text);
		}
	}

	private boolean isTitleElement(String elementName) {
		return "li".equals(elementName);
	}

	private boolean isHrefElement(String elementName) {
		return "a".equals(elementName);
	}

	private boolean isParentSectionElement(String elementName) {
		return "ol".equals(elementName);
	}

	private boolean isNavElement(String name) {
		return "nav".equals(name);
	}

}
