/*
 * Decodes a text file into a String in two steps: checkEncoding detects the file's charset with a
 * UniversalDetector and stores it in the shared encoding field. parse then reads a stream line by
 * line in that charset. Call checkEncoding before parse, because encoding starts out null.
 */
package com.garleza.filemanager.reader.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.universalchardet.UniversalDetector;

public class TXTParser {

    // Logging
    private static final String TAG = TXTParser.class.getSimpleName();

    /**
     * Holds the charset name set by checkEncoding, or UTF-8 when detection finds nothing or the
     * file cannot be read.
     */
    String encoding = null;


    public String parse (InputStream myStream) throws IOException {

        String result = "";
        BufferedReader myReader = new BufferedReader (new InputStreamReader(myStream,this.encoding));

        String aDataRow;
        while( (aDataRow = myReader.readLine()) != null)
        {
            // Every line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
            result = result + aDataRow + "\n";
        }
        myReader.close();

        return result;

    }

    public void checkEncoding (String fileName) {
        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);


            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // Feeds the file in 4096-byte chunks until it ends or the detector has reached a
            // decision.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            this.encoding = detector.getDetectedCharset();
            if (this.encoding == null) {
                this.encoding = "UTF-8";
            }

            detector.reset();

        } catch (IOException e) {
            this.encoding = "UTF-8";
        }
        finally {
            try {
                // If the FileInputStream constructor threw, fis is still null here, and the
                // resulting exception is caught and logged below.
                fis.close();
            }
            catch (Exception e) {
                Log.e(TAG, "checkEncoding : NULL", e);
            }
        }
    }


}
