/*
 * Extracts text from a legacy Word binary document with Apache POI HWPF and joins the paragraph
 * texts in order. Any exception or Error while parsing returns the first parsing-error string. The
 * static isDocExtensionButRtf probe detects a .doc file whose content HWPF rejects with an
 * IllegalArgumentException, and that file is treated as RTF.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

public class ExtractorWindowFilesDOC  extends ExtractorWindowFiles {
    private static final String TAG = ExtractorWindowFilesDOC.class.getSimpleName();

    @Override
    public String extractText (InputStream fileInputStream,Resources res,ExtractorListener listener){

        String[] fileData;
        WordExtractor msWordExtractor;
        String s;
        StringBuilder fullText = new StringBuilder();
        Log.d(TAG, "extractText : DOC PARSING");
        try {
            // When reached through the file-based extractText, this reads from the
            // progress-wrapping stream, so the listener sees progress while the document loads.
            HWPFDocument document = new HWPFDocument(fileInputStream);
            msWordExtractor = new WordExtractor(document);
            fileData = msWordExtractor.getParagraphText();


            for(int x = 0; x<fileData.length; x++) {
                // Null paragraphs are skipped, and the others are appended with no separator added
                // here.
                if (fileData[x]!=null) fullText.append(fileData[x]);
            }
        } catch (IOException e) {
            Log.e(TAG, "extractText : new WordExtractor failed", e);
            return res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        }catch (Exception e) {

            Log.e(TAG, "extractText : new WordExtractor failed", e);
            return res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        } catch (Error e) {
            Log.e(TAG, "extractText : new WordExtractor failed", e);
            return res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        }

        s = new String(fullText.toString());
        return s;
    }
    /**
     * Opens its own stream by file name, separate from extractText. It returns true only on an
     * IllegalArgumentException, and false on an IOException or a successful parse. Other runtime
     * exceptions propagate to the caller.
     */
    public static boolean isDocExtensionButRtf(String fileName){
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileName);
            HWPFDocument document = new HWPFDocument(fileInputStream);
            WordExtractor msWordExtractor = new WordExtractor(document);
            // Pas une erreur => Pas un RTF
        } catch (IllegalArgumentException ile) {
            Log.e("bastien", "isDocExtensionButRtf: ", ile);
            // Fichier RTF
            return true;
        } catch (IOException e) {
            Log.e("bastien", "isDocExtensionButRtf: ", e);
            return false;
        }
        finally{
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "isDocExtensionButRtf: ",e);
            }
        }

        return false;
    }

}
