/*
 * Loads a whole text file into memory for reading. The constructor does all the work and
 * getOriginalText hands back the result. A missing path, a directory or a read error each leave
 * the text empty.
 */
package com.garleza.audioreader.fragments.txt.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextExtractor {

    /**
     * Original Text in the file
     */
    private StringBuilder originalText;

    /**
     * Reads the whole file line by line, using the given charset when it is set and supported.
     *
     * @throws FileNotFoundException
     */
    public TextExtractor(String file_path, String charset) throws FileNotFoundException {
        // Starts empty, so every early exit below still leaves a usable, empty text.
        this.originalText = new StringBuilder();
        File f = new File(file_path);
        if ((f.exists()) && (f.isFile())) {
            FileInputStream fis = new FileInputStream(f);
            InputStreamReader isr;
            try {
                // A null charset, or one the platform does not support, falls back to the default
                // charset.
                if (charset != null)
                    isr = new InputStreamReader(fis, charset);
                else
                    isr = new InputStreamReader(fis);
            } catch (UnsupportedEncodingException e) {
                isr = new InputStreamReader(fis);
            }
            BufferedReader in = new BufferedReader(isr);
            try {
                String toRead = in.readLine();
                while (toRead != null) {
                    // A '\n' is appended after each line, so CR-LF and CR endings become LF. Any
                    // non-empty file therefore ends with a newline.
                    originalText.append(toRead);
                    originalText.append('\n');
                    toRead = in.readLine();
                }
                in.close();
            } catch (IOException e) {
                // A read error discards the lines already read, so callers see either the full
                // text or none.
                originalText = new StringBuilder("");
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @return the original text of the file
     */
    public StringBuilder getOriginalText() {
        // Returns the stored builder itself, so changes made by a caller change this extractor's
        // text.
        return originalText;
    }

}
