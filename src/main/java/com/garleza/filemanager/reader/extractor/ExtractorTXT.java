/*
 * Reads a plain-text file through TXTParser and returns the parsed content, or the first
 * parsing-error string on an IOException.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;
import com.garleza.filemanager.reader.parser.TXTParser;

import java.io.FileInputStream;
import java.io.IOException;

public class ExtractorTXT implements ExtractorDocuments {

    private static final String TAG = ExtractorTXT.class.getSimpleName();

    @Override
    public String extractText(String filename, Resources res, ExtractorListener listener) {


        TXTParser parser=new TXTParser();
        // checkEncoding runs on the same parser instance, using the file name, before parse reads
        // the stream.
        parser.checkEncoding(filename);
        String parsedText;
        try {
            FileInputStream input=new FileInputStream(filename);
            parsedText = parser.parse(input);
            // The stream is closed only when parse succeeds; if parse throws, control jumps
            // straight to the catch.
            input.close();
        } catch (IOException e) {
            Log.d(TAG,"extractText : Error occured !", e);
            return res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        }

        return parsedText;
    }

    @Override
    public void cancel() {

    }
}
