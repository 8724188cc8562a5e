/*
 * Turns the body of an XHTML document into plain text, one indented line per block element.
 * XmlFileParser feeds start tags, end tags and text to the callbacks here, and nothing is kept
 * until <body> opens. Inside the body, each listed block or inline element pushes its own
 * ParagraphStringBuilder onto a stack, and text goes to the top entry. Closing an inline element
 * hands its text to the entry beneath it, while closing a block element cleans its text and
 * appends it to the shared result. The stack therefore depends on start and end tags arriving
 * properly nested.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import com.garleza.epub3reader.model.ParagraphStringBuilder;
import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

class XhtmlFileUltimateParser extends XmlFileParser {

    private static final String[] PARAGRAPH_ELEMENTS = {
            "p", "div", "h1", "h2", "h3", "h4", "h5", "tr", "li", "article", "text"
    };

    private static final String[] SPAN_ELEMENTS = {
            "span", "a", "td", "tspan"
    };

    private static final String[] EXCLUDED_ELEMENTS = {
            "video", "style"
    };

    private static final String[] NEXTLINE_ELEMENTS = {
            "br"
    };

    private static final String[] EXCLUDED_CHARS = {
        Character.toString((char) 160)
    };

    /**
     * Built once from EXCLUDED_CHARS, which must stay declared above this line: static fields
     * initialize in textual order, so moving that array below would make the builder read null.
     */
    private static final String CLEAN_EXCLUDED_CHAR_REGX = getCleanExcludedCharRegx();


    /**
     * True only between the body start tag and its end tag; tags and text outside that range are
     * ignored.
     */
    private boolean startParsing;
    private final StringBuilder finalResultText = new StringBuilder();
    /**
     * One entry per open listed element inside the body. Unlisted elements push nothing, so their
     * text lands in the nearest listed ancestor, and text with no such ancestor is dropped.
     */
    private final Stack<ParagraphStringBuilder> paragraphStack = new Stack<>();

    public XhtmlFileUltimateParser() throws XmlPullParserException, IOException {
        super();
    }

    @Override
    protected void processStartElement(String elementName) {
        if (!startParsing) {
            if ("body".equals(elementName)) {
                startParsing = true;
            }
        } else if (isParagraphElement(elementName)) {
            // The enclosing entry records the nested block before the new entry becomes the top of
            // the stack.
            final ParagraphStringBuilder parentElement = getLastParagraphInStack();
            if (parentElement != null) {
                parentElement.updateHasParagraphElement();
            }
            paragraphStack.push(new ParagraphStringBuilder());
        } else if (isSpanElement(elementName)) {
            final ParagraphStringBuilder parentElement = getLastParagraphInStack();
            if (parentElement != null) {
                parentElement.updateCount();
            }
            paragraphStack.push(new ParagraphStringBuilder());
        }
    }

    @Override
    protected void processEndElement(String elementName) {
        if (startParsing) {
            if ("body".equals(elementName)) {
                startParsing = false;
            } else if (isParagraphElement(elementName)) {
                // A block's text goes straight into the result, never into its parent, so nested
                // blocks come out before the rest of their parent. Example: <div>A<p>B</p>C</div>
                // yields "   B\n" and then "   AC\n".
                final ParagraphStringBuilder lastParagraphText = popLastParagraphInStack();
                if (lastParagraphText != null) {
                    String finalParagraphText = lastParagraphText.toString();
                    if (!finalParagraphText.isEmpty()) {
                        // Emptiness is checked again after cleaning, because cleaning can remove
                        // everything, for example text made only of excluded characters, which
                        // trim keeps.
                        finalParagraphText = cleanText(finalParagraphText.trim());
                        if (!finalParagraphText.isEmpty()) {
                            finalResultText.append("   " + finalParagraphText);
                            finalResultText.append("\n");
                        }
                    } else if (!lastParagraphText.hasDivElement()
                            && lastParagraphText.getNbSubElement() > 0) {
                        finalResultText.append("\n");
                    }
                }
            } else if (isSpanElement(elementName)) {
                // Inline text is passed up uncleaned. It is cleaned later with its enclosing
                // block, or goes into the result as it is when no entry remains.
                final ParagraphStringBuilder lastSpanText = popLastParagraphInStack();
                if (lastSpanText != null) {
                    final String finalSpanText = lastSpanText.toString();
                    if (!finalSpanText.isEmpty()) {
                        final ParagraphStringBuilder parentElement = getLastParagraphInStack();
                        if(parentElement != null) {
                            parentElement.append(finalSpanText);
                        } else {
                            finalResultText.append(finalSpanText);
                        }
                    }
                }
            } else if (isNextlineElement(elementName)) {
                // Only the end tag is handled; the pull parser also reports one for an empty
                // <br/>. Inside an entry, the marker survives cleanText's newline removal and only
                // then becomes a newline. Outside any entry, a newline is written directly.
                final ParagraphStringBuilder parentElement = getLastParagraphInStack();
                if (parentElement != null) {
                    parentElement.append("<EL>");
                } else {
                    finalResultText.append("\n");
                }
            }
        }
    }

    @Override
    protected void processText(String text) {
        if (startParsing && !text.isEmpty()) {
            final ParagraphStringBuilder lastStringBuilder = getLastParagraphInStack();
            if (lastStringBuilder != null) {
                lastStringBuilder.append(text);
            }
        }
    }

    /**
     * The order matters. Every newline, and every run of two or more spaces or tabs, is deleted
     * first. Only then do the <EL> markers become newlines, and finally runs of excluded
     * characters go. Example: "a\n\nb<EL>c" becomes "ab<EL>c" and then "ab\nc". Runs of spaces are
     * deleted, not collapsed, so "x  y" becomes "xy".
     */
    private String cleanText(String orginText) {
        return orginText.replaceAll("  +|\\t\\t+|\n\n*", "")
                .replaceAll("<EL>", "\n")
                .replaceAll(CLEAN_EXCLUDED_CHAR_REGX, "");
    }

    private ParagraphStringBuilder getLastParagraphInStack() {
        return paragraphStack != null && ! paragraphStack.isEmpty() ? paragraphStack.peek() : null;
    }

    private ParagraphStringBuilder popLastParagraphInStack() {
        return paragraphStack != null && ! paragraphStack.isEmpty() ? paragraphStack.pop() : null;
    }

    @Override
    public Object getResult() {
        // The text holds one "   text\n" line per non-empty block, plus newlines and loose inline
        // text written wherever no entry was open.
        return finalResultText != null ? finalResultText.toString() : null;
    }

    /**
     * Exact, case-sensitive match. Names arrive without a namespace prefix because the base parser
     * is namespace aware.
     */
    private boolean isParagraphElement(String elementName) {
        boolean found = false;
        for (String element : PARAGRAPH_ELEMENTS) {
            if (element.equals(elementName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    private boolean isSpanElement(String elementName) {
        boolean found = false;
        for (String element : SPAN_ELEMENTS) {
            if (element.equals(elementName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    private boolean isNextlineElement(String elementName) {
        boolean found = false;
        for (String element : NEXTLINE_ELEMENTS) {
            if (element.equals(elementName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    protected boolean isExcludedElement(String elementName) {
        boolean found = false;
        for (String element : EXCLUDED_ELEMENTS) {
            if (element.equals(elementName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Appends "+" after each excluded character and separates the entries with "|": one character
     * c gives "c+", and two give "c+|d+".
     */
    private static String getCleanExcludedCharRegx() {
        String cleanRegx = new String();
        for (int i=0; i<EXCLUDED_CHARS.length; i++) {
            cleanRegx += EXCLUDED_CHARS[i] + "+";
            if (i+1 < EXCLUDED_CHARS.length) {
                cleanRegx += "|";
            }
        }

        return cleanRegx;
    }
}
