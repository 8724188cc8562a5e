/*
 * Callbacks an RTF parser uses to report document bounds, group nesting, control words, styles and
 * text.
 */
package com.garleza.filemanager.reader.parser.rtf;

import java.util.List;

public interface RTFParserDelegate {

    /**
     * A separate String instance, so it can be told apart from other empty strings by reference.
     */
    String NO_STYLE = new String();

    // To fill up style table.
    void styleList( List styles);

    void startDocument();

    void endDocument();

    void openGroup(int groupLevel);

    void closeGroup(int groupLevel);

    void controlWord(String controlWord, int groupLevel, int paragraphAlignment);

    void controlSymbol(String bracketedText, int groupLevel);

    void text(String text, String style, int docPosition);
}
