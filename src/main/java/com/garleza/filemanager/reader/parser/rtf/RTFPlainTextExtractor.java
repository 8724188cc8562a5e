/*
 * Acts as the parser's delegate: text and a few control words (paragraph, line, row, tab, cell,
 * unicode, hex escapes, non-breaking space) are written to the writer, while a group opened by a
 * listed destination or by "\*" is skipped up to its closing brace. The code page from \ansicpg
 * decides how hex escapes are decoded. Write failures are kept in a field and rethrown once
 * parsing ends, since the delegate methods cannot throw.
 */
package com.garleza.filemanager.reader.parser.rtf;

import com.garleza.filemanager.reader.parser.rtf.constants.Constants;
import com.garleza.filemanager.reader.parser.rtf.exception.PlainTextExtractorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * RTF to plain text: keeps the document's text, drops the tables and destinations
 * (fonts, colours, styles, info, pictures, "\*" groups), turns paragraphs and line breaks into EOL.
 */
public class RTFPlainTextExtractor implements SpecificPlainTextExtractor, RTFParserDelegate {

    private static final List<String> DESTINATIONS = Arrays.asList("fonttbl", "colortbl", "stylesheet",
            "info", "pict", "header", "footer", "headerl", "headerr", "footerl", "footerr", "listtable",
            "listoverridetable", "revtbl", "rsidtbl", "generator", "object", "themedata", "datastore");

    private Writer out;
    private IOException failure;
    private Charset charset = Charset.forName("windows-1252");
    private boolean groupStart;
    /**
     * Depth of the group being skipped, or Integer.MAX_VALUE when none; events at that depth or
     * deeper are ignored until closeGroup of that depth.
     */
    private int skipLevel = Integer.MAX_VALUE;
    private int unicodeSkip = 1;
    private int toSkip;

    @Override
    public void extract(InputStream in, Writer out, String mimetype) throws PlainTextExtractorException {
        this.out = out;
        try {
            new RTFParser(in).parse(this);
            if (failure != null) throw failure;
            out.flush();
        } catch (IOException e) {
            throw new PlainTextExtractorException(e);
        }
    }

    @Override
    public String getUsedEncoding() {
        return charset.name();
    }

    private boolean skipping(int groupLevel) {
        return groupLevel >= skipLevel;
    }

    private void write(String s) {
        if (toSkip > 0) {
            int n = Math.min(toSkip, s.length());
            toSkip -= n;
            s = s.substring(n);
        }
        try {
            out.write(s);
        } catch (IOException e) {
            failure = e;
        }
    }

    @Override
    public void styleList(List styles) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void openGroup(int groupLevel) {
        // Marks that the next event is the first in the group, the only place where a destination
        // word or "*" starts skipping.
        groupStart = true;
    }

    @Override
    public void closeGroup(int groupLevel) {
        groupStart = false;
        if (groupLevel == skipLevel) skipLevel = Integer.MAX_VALUE;
    }

    @Override
    public void controlWord(String controlWord, int groupLevel, int paragraphAlignment) {
        boolean first = groupStart;
        groupStart = false;
        if (skipping(groupLevel)) return;
        // Splits off the numeric parameter: "ansicpg1252" gives "ansicpg" and "1252", "fs-20"
        // gives "fs" and "-20".
        String name = controlWord.replaceAll("-?\\d+$", "");
        String param = controlWord.substring(name.length());
        if (first && DESTINATIONS.contains(name)) {
            skipLevel = groupLevel;
        } else if (name.equals("ansicpg") && param.length() > 0) {
            try {
                charset = Charset.forName("windows-" + param);
            } catch (RuntimeException e) {
                // unknown code page: keep windows-1252
            }
        } else if (name.equals("uc") && param.length() > 0) {
            unicodeSkip = Integer.parseInt(param);
        } else if (name.equals("u") && param.length() > 0) {
            int code = Integer.parseInt(param);
            write(String.valueOf((char) (code < 0 ? code + 65536 : code)));
            toSkip = unicodeSkip;
        } else if (name.equals("par") || name.equals("line") || name.equals("row")) {
            write(Constants.EOL);
        } else if (name.equals("tab") || name.equals("cell")) {
            write("\t");
        }
    }

    @Override
    public void controlSymbol(String bracketedText, int groupLevel) {
        boolean first = groupStart;
        groupStart = false;
        if (skipping(groupLevel)) return;
        if (first && bracketedText.equals("*")) {
            skipLevel = groupLevel;
        } else if (bracketedText.startsWith("'")) {
            try {
                // The two hex digits become one byte decoded with the current code page.
                byte b = (byte) Integer.parseInt(bracketedText.substring(1), 16);
                write(new String(new byte[]{b}, charset));
            } catch (NumberFormatException e) {
                // malformed escape: dropped
            }
        } else if (bracketedText.equals("~")) {
            write(" ");
        }
    }

    @Override
    public void text(String text, String style, int docPosition) {
        groupStart = false;
        // Text carries no depth, so it is written only when no group is being skipped.
        if (skipLevel == Integer.MAX_VALUE) write(text);
    }
}
