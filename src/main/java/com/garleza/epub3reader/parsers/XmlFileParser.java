/*
 * Runs an XML pull parser over a UTF-8 stream and turns its events into callbacks that a subclass
 * implements. It keeps only the flags needed to skip unwanted elements and to stop early. parse
 * sets the input, loops over the events in processDocument, then marks the parser as parsed. The
 * subclass chooses which element names to skip through isExcludedElement and builds its own value
 * for getResult.
 */
package com.garleza.epub3reader.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlFileParser {
    private String currentExcludingElementName;

    protected boolean parsed = false;
    protected final XmlPullParser xmlPullParser;
    private boolean isEnd;
    private boolean excluding = false;

    public XmlFileParser() throws XmlPullParserException, IOException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName return local names, so subclasses compare names
        // without prefixes.
        factory.setNamespaceAware(true);
        xmlPullParser = factory.newPullParser();
    }

    public XmlFileParser parse(InputStream inputStream) throws XmlPullParserException, IOException {
        // The stream is decoded as UTF-8 here, whatever encoding the document declares.
        xmlPullParser.setInput(new InputStreamReader(inputStream, "UTF-8"));
        processDocument();
        // Set only if the whole event loop returns without throwing.
        parsed = true;

        return this;
    }

    protected String getElementAttributeValue(String attributeName) {
        return xmlPullParser.getAttributeValue(null, attributeName);
    }

    public abstract Object getResult();
    protected abstract void processStartElement(String elementName);
    protected abstract void processEndElement(String elementName);
    protected abstract void processText(String text);
    protected abstract boolean isExcludedElement(String elementName);

    protected void processDocument() throws XmlPullParserException, IOException {
        // Right after setInput this is START_DOCUMENT, which the switch ignores before the first
        // next().
        int eventType = xmlPullParser.getEventType();
        do {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // While excluding, start tags and text are dropped, and end tags are only
                    // checked for the one that ends the exclusion.
                    if (! excluding) {
                        final String elementName = xmlPullParser.getName();
                        if (isExcludedElement(elementName)) {
                            excludeElement(elementName);
                        } else {
                            processStartElement(elementName);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    final String elementName = xmlPullParser.getName();
                    if (excluding) {
                        endExcludeElement(elementName);
                    } else {
                        processEndElement(elementName);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (! excluding) {
                        final String text = xmlPullParser.getText();
                        processText(text);
                    }
                    break;
            }

            eventType = xmlPullParser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT && ! isEnd);
    }

    protected void finishParsing() {
        isEnd = true;
    }

    /**
     * Only one excluded name is held, and exclusion ends at the first end tag with that name. The
     * excluded element's own start and end tags never reach the subclass.
     */
    private void excludeElement(final String elementname) {
        currentExcludingElementName = elementname;
        excluding = true;
    }

    private void endExcludeElement(final String elementname) {
        if (currentExcludingElementName != null && currentExcludingElementName.equals(elementname)) {
            currentExcludingElementName = null;
            excluding = false;
        }
    }

}
