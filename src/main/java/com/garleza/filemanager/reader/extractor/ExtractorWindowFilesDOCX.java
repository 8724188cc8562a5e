/*
 * Extracts text from a DOCX by reading the zip stream up to the word/document.xml entry and
 * pull-parsing that XML. Text inside t elements is appended, and a newline is added at the end of
 * each p element. The loop stops at the end of the document, or when cancel clears isAlive, and
 * then returns the text gathered so far. A failure in the zip, in parser setup or in parsing
 * returns the first parsing-error string instead.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExtractorWindowFilesDOCX extends ExtractorWindowFiles {
    private static final String TAG = ExtractorWindowFilesDOCX.class.getSimpleName();


    @Override
    public String extractText (InputStream fileInputStream,Resources res,ExtractorListener listener){

        String text="";
        ZipInputStream docx=new ZipInputStream(fileInputStream);
        ZipEntry entry=null;
        try {
            entry = docx.getNextEntry();
        } catch (IOException e) {
            Log.w(TAG,"IOEXception");
            text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return text;
        }
        // Entries are skipped in zip order. If no entry is named word/document.xml, entry ends as
        // null and parsing goes on over the exhausted stream.
        while (entry != null && !(entry.getName().equals("word/document.xml")))  {
            Log.d(TAG, "extractText : file >" + entry.getName() + "<");
            try {
                entry = docx.getNextEntry();
            } catch (IOException e) {
                Log.w(TAG,"IOEXception");
                text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
                return text;
            }
        }
        if (entry != null) {
            Log.d(TAG, "extractText : file >" + entry.getName() + "<");
            Log.d(TAG, "extractText : file found");
        }
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns local names, so w:t and w:p match "t" and "p".
            factory.setNamespaceAware(true); // namespace prise ne compte
        }
        catch(XmlPullParserException e) {
            e.printStackTrace();
            text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return text;
        }
        XmlPullParser xpp =null;
        int eventType;
        try {
            xpp = factory.newPullParser();
            // ZipInputStream reads only the bytes of the current entry, so the parser sees just
            // document.xml.
            xpp.setInput(docx, "UTF-8"); // On met le fichier en question en entrée avec l'encodage
            eventType = xpp.getEventType();// On recupére le premier evenement
        }
        catch(XmlPullParserException e) {
            e.printStackTrace();
            text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return text;
        }
        // Set by a t start tag and cleared once the next TEXT event is appended, so only the first
        // text chunk after each t start is kept. The flag stays set until some TEXT event arrives.
        boolean isText=false;
        // On boucle sur tous les evenements du document xml
        while ((eventType != XmlPullParser.END_DOCUMENT) && isAlive ){

            //Bloc de parsing du fichier xml

            if ( eventType == XmlPullParser.TEXT && isText){
                java.lang.String texte=xpp.getText();
                Log.w(TAG,"TEXT >"+texte+"<");
                text=text+xpp.getText();
                isText=false;
            }
            if ( eventType == XmlPullParser.START_TAG && xpp.getName().equals("t")){
                isText=true;
                Log.w(TAG,"Bon tag trouvé");
            }
            if ( eventType == XmlPullParser.END_TAG &&  xpp.getName().equals("p") ){
                text=text+"\n";
            }
            try {
                // A failure partway through the document replaces all text collected so far with
                // the error string.
                eventType=xpp.next();
            }  catch (Exception e) {
                e.printStackTrace();
                text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
                return text;
            }
        }
        return text;
    }
}
