/*
 * Contract for extractors that turn a file path into displayable text.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;

public interface ExtractorDocuments {
    String extractText(String filename,Resources res,ExtractorListener listener);
    void cancel();
}
