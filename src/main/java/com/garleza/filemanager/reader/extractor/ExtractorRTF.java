/*
 * Extracts plain text from an RTF file by streaming it through PlainTextExtractor into a
 * StringWriter. A missing or unreadable file, an unsupported type or an extraction failure each
 * produce the first parsing-error string. Once extraction has been attempted, the input stream is
 * closed in a finally block. cancel does nothing.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;
import com.garleza.filemanager.reader.parser.rtf.PlainTextExtractor;
import com.garleza.filemanager.reader.parser.rtf.UnsupportedMimeTypeException;
import com.garleza.filemanager.reader.parser.rtf.exception.PlainTextExtractorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

public class ExtractorRTF implements ExtractorDocuments{

    private static final String TAG = ExtractorRTF.class.getSimpleName();

    @Override
    public String extractText(String filename,Resources res,ExtractorListener listener) {

        FileInputStream fileInputStream;
        try {
            // If the file cannot be opened, the method returns the error text before any parser is
            // created.
            fileInputStream = new FileInputStream(filename);
        }
        catch (IOException e) {
            Log.d(TAG,"extractText : Error occured !", e);
            return res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        }

        PlainTextExtractor parser = new PlainTextExtractor();

        String parsedText  = null;
        try
        {
            StringWriter stringreader = new StringWriter();

            // The type passed is always "application/rtf", even when the factory chose this class
            // for "text/rtf".
            parser.extract( fileInputStream, "application/rtf", stringreader );

            parsedText = stringreader.getBuffer().toString();

        } catch (UnsupportedMimeTypeException e) {
            e.printStackTrace();

            // Change Text
            parsedText     =  res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        } catch (PlainTextExtractorException e) {
            e.printStackTrace();

            // Change Text
            parsedText     =  res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        } finally {
            // The stream is closed whether or not extraction succeeded; a failure to close is only
            // logged and does not change the returned text.
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Log.d(TAG,"extractText : Error closing stream", e);
            }
        }
        return  parsedText;
    }

    @Override
    public void cancel() {

    }

}
