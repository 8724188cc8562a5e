/*
 * Extracts text from a legacy PowerPoint file with Apache POI's PowerPointExtractor in two steps:
 * build the extractor from the stream, then call getText. A failure in the first step (Exception)
 * or in getText (Exception or Error) returns the first parsing-error string.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;

import java.io.InputStream;

import org.apache.poi.hslf.extractor.PowerPointExtractor;

public class ExtractorWindowFilesPPT extends ExtractorWindowFiles {
    private static final String TAG = ExtractorWindowFilesPPT.class.getSimpleName();


    @Override
    public String extractText (InputStream fileInputStream,Resources res, ExtractorListener listener){
        String ParsedText="";
        PowerPointExtractor powerPointExtractor;
        try {
            // Only Exception is caught here; an Error thrown while the extractor is built
            // propagates to the caller.
            powerPointExtractor = new PowerPointExtractor( fileInputStream );
        } catch (Exception exception) {
            Log.e(TAG, "extractText : Failed to construct/parse PowerPointExtractor", exception);

            ParsedText=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return  ParsedText;
        }
        Log.d(TAG, "extractText : Parsing Document OK");
        try {
            // Any failure here overwrites ParsedText, so no partial slide text is returned.
            ParsedText = powerPointExtractor.getText();
        } catch (Exception error) {
            Log.e(TAG, "extractText : Failed getText PowerPointExtractor", error);

            ParsedText=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        } catch (Error error) {
            Log.e(TAG, "extractText : Failed getText PowerPointExtractor", error);

            ParsedText=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
        }
        return ParsedText;
    }
}
