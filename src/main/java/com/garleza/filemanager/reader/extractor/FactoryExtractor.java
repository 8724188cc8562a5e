/*
 * Chooses a text extractor for a file from its MIME type, creating one on first use and caching it
 * in a static map keyed by that type. Files typed as msword are probed by content, and any that
 * HWPF rejects are served by the RTF extractor instead. A null or unknown type returns null and is
 * not cached.
 */
package com.garleza.filemanager.reader.extractor;

import android.util.Log;

import java.util.HashMap;

public class FactoryExtractor {
    /**
     * Shared across all calls: each MIME type maps to one extractor instance, so for the Office
     * extractors the listener and isAlive state are shared as well.
     */
    private static final HashMap<String, ExtractorDocuments> EXTRACTORS = new HashMap<String, ExtractorDocuments>();
    private static final String TAG = FactoryExtractor.class.getSimpleName();

    public static ExtractorDocuments obtainExtractorDocuments(String filename,String mType){
        Log.d(TAG, "obtainExtractorDocuments : Entry with file >" + filename + "<");

        int ext_index  = filename.lastIndexOf('.');
        Log.d(TAG, "obtainExtractorDocuments : "+ String.valueOf(ext_index));
        ExtractorDocuments extractorDoc= null;

        // Va t on créér un nouveau extractor ou récupérer en cache ?
        extractorDoc = EXTRACTORS.get(mType);
        if (extractorDoc != null && "application/msword".equals(mType) && ExtractorWindowFilesDOC.isDocExtensionButRtf(filename)) {
            // The recursive call with "application/rtf" returns the cached or a new RTF extractor,
            // and the msword entry stays in the map.
            return obtainExtractorDocuments(filename, "application/rtf");
        }
        Log.d(TAG, "obtainExtractorDocuments : file type >" + mType + "<" + extractorDoc);
        if( extractorDoc==null){
            if(mType != null && mType.equals("application/pdf")){
                extractorDoc = new ExtractorPDF();
            }
            else if (mType != null && mType.equals("application/msword")) {
                // This probe runs when no Word extractor is cached yet; once one is cached, the same
                // probe runs right after the cache lookup.
                boolean isRtf = ExtractorWindowFilesDOC.isDocExtensionButRtf(filename);
                if(isRtf) {
                    // Not cached under the msword type: the next .doc may be a real Word file
                    extractorDoc = obtainExtractorDocuments(filename,"application/rtf");
                    return extractorDoc;
                }
                else {
                    extractorDoc = new ExtractorWindowFilesDOC();
                }
            }
            else if (mType != null && mType.equals("application/vnd.ms-excel")) {
                extractorDoc = new ExtractorWindowFilesXLS();
            }
            else if (mType != null &&  mType.equals("application/vnd.ms-powerpoint")) {
                extractorDoc = new ExtractorWindowFilesPPT();
            }
            else if (mType != null && mType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                extractorDoc = new ExtractorWindowFilesDOCX();
            }
            else if (mType != null && (mType.equals("application/rtf") || mType.equals("text/rtf"))) {
                // "application/rtf" and "text/rtf" are separate cache keys, so each one gets its
                // own ExtractorRTF instance.
                extractorDoc = new ExtractorRTF();
            }
            else if (mType != null && mType.equals("text/plain")) {
                extractorDoc = new ExtractorTXT();
            }
            else {
                // Nothing is cached for an unsupported type, so that type goes through the whole
                // chain again on every call.
                return null;
            }
            EXTRACTORS.put(mType,extractorDoc);

        }
        return extractorDoc;

    }
}
