/*
 * Extracts text from a PDF with iText, page by page, and reports progress to the listener after
 * each page. Each page is parsed with a simple extraction strategy and the pages are joined with
 * newlines. re_arrange then reflows the result so that only lines ending in a dot keep their line
 * break. A failure while opening the file or parsing any page returns the first string of the
 * parsing-error array instead of partial text. cancel does nothing, so an extraction that has
 * started runs to the end.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.garleza.filemanager.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtractorPDF implements ExtractorDocuments {

    private static final String TAG = ExtractorPDF.class.getSimpleName();

    @Override
    public String extractText(String filename,Resources res,ExtractorListener listener) {


        // Holds the text gathered so far; it starts empty, so a document with no pages reflows to
        // an empty string.
        String parsedText="";
        PdfReader reader;
        Log.w("FILE","encore avant");
        try {

            // Opening can fail with an IOException or an Error, and both are mapped to the same
            // error text.
            reader = new PdfReader(filename);

        } catch (IOException exception) {
            Log.e(TAG, "extractText : Failed to construct pdfReader", exception);

            // Change Text
            parsedText     =  res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return parsedText;
        } catch (Error error) {
            Log.e(TAG, "extractText : Fatal Error Out Of Memory", error);

            // Change Text
            parsedText     =  res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return parsedText;
        }

        Log.d(TAG, "extractText : Start to create PdfReaderContentParser");
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        Log.d(TAG, "extractText : PdfReaderContentParser OK");

        TextExtractionStrategy strategy;
        // iText numbers pages from 1, so the loop runs from 1 up to and including
        // getNumberOfPages.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            try{
                strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
            } catch (Exception exception) {
                Log.e(TAG, "extractText : Failed com.garleza.filemanager.parser.rtf.parser.processContent on page " + String.valueOf(i), exception);
                // The reader is closed before the error text is returned, and the text from
                // earlier pages is dropped.
                reader.close();

                // Change Text
                parsedText     =  res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
                return parsedText;
            }

            // Integer percentage of pages done: page 3 of 4 gives 3*100/4 = 75, sent as "75%". The
            // last page always gives 100%.
            listener.ListenProgress(String.valueOf(i * 100 / reader.getNumberOfPages()) + "%");

            Log.d(TAG, "extractText : Page: " + String.valueOf(i) + " Parsing OK");
            parsedText=parsedText + strategy.getResultantText() + "\n";


        }
        reader.close();
        parsedText=re_arrange(parsedText);
        return parsedText;

    }

    // Joins the non-empty trimmed lines with a space, keeping a line break only after lines ending with a dot
    private String re_arrange(String s){

        // "Hello\n world\n\nEnd." becomes "Hello world End." followed by a newline.
        StringBuilder newS = new StringBuilder();

        String[] spl=s.split("\n");
        List<String> Ts=new ArrayList<String>();
        for(String spll : spl){
            String p= spll.trim();
            if(p!=null && p.length()>0){
                Ts.add(p);
            }
        }
        for(String s2 : Ts){
            newS.append(s2);
            if(s2!=null){
                // True only when the trimmed, non-empty line ends in a dot: "End." has its dot at
                // index 3, which equals length-1.
                if(s2.lastIndexOf(".") == (s2.length() - 1)){
                    newS.append("\n");
                } else {
                    newS.append(" ");
                }
            }

        }
        return newS.toString();
    }

    @Override
    public void cancel() {

    }

}
