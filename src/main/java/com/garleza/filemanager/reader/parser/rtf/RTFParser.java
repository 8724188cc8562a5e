/*
 * Scans the stream one character at a time, gathering plain characters into a text run that is
 * flushed to the delegate before each brace or backslash, and keeps a group depth that it passes
 * with the events. One character of look-ahead can be pushed back so the character that ends a
 * control word is read again.
 */
package com.garleza.filemanager.reader.parser.rtf;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads RTF from a stream and reports groups, control words, control symbols and text runs to an
 * RTFParserDelegate. A hex escape (\'hh) is reported as a control symbol "'hh".
 */
public class RTFParser {

    private final InputStream in;
    private int pushedBack = -1;

    public RTFParser(InputStream in) {
        this.in = in;
    }

    private int read() throws IOException {
        if (pushedBack >= 0) {
            int c = pushedBack;
            pushedBack = -1;
            return c;
        }
        return in.read();
    }

    public void parse(RTFParserDelegate delegate) throws IOException {
        int level = 0;
        int position = 0;
        StringBuilder text = new StringBuilder();
        delegate.startDocument();
        for (int c = read(); c >= 0; c = read()) {
            if (c != '{' && c != '}' && c != '\\') {
                // Raw line breaks are not content in RTF and are dropped; position counts only the
                // characters already reported.
                if (c != '\r' && c != '\n') text.append((char) c);
                continue;
            }
            if (text.length() > 0) {
                delegate.text(text.toString(), RTFParserDelegate.NO_STYLE, position);
                position += text.length();
                text.setLength(0);
            }
            if (c == '{') {
                // openGroup gets the depth after the increase and closeGroup the depth before the
                // decrease, so both braces of a top-level group report 1.
                delegate.openGroup(++level);
            } else if (c == '}') {
                delegate.closeGroup(level--);
            } else {
                int n = read();
                if (Character.isLetter(n)) {
                    StringBuilder word = new StringBuilder();
                    while (n >= 0 && Character.isLetter(n)) {
                        word.append((char) n);
                        n = read();
                    }
                    if (n == '-' || Character.isDigit(n)) {
                        do {
                            word.append((char) n);
                            n = read();
                        } while (Character.isDigit(n));
                    }
                    // A single space ends the word and is consumed; any other character is pushed
                    // back, so "\fs24 Hello" gives controlWord "fs24" then text "Hello".
                    if (n != ' ') pushedBack = n;
                    delegate.controlWord(word.toString(), level, 0);
                } else if (n == '\'') {
                    delegate.controlSymbol("'" + (char) read() + (char) read(), level);
                } else if (n == '\\' || n == '{' || n == '}') {
                    // Escaped braces and backslashes become literal text.
                    text.append((char) n);
                } else if (n == '\r' || n == '\n') {
                    // A backslash before a line break is a paragraph mark.
                    delegate.controlWord("par", level, 0);
                } else if (n >= 0) {
                    delegate.controlSymbol(String.valueOf((char) n), level);
                }
            }
        }
        if (text.length() > 0) delegate.text(text.toString(), RTFParserDelegate.NO_STYLE, position);
        delegate.endDocument();
    }
}
