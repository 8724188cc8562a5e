/*
 * Callback that receives extraction progress as a percent string such as "40%".
 */
package com.garleza.filemanager.reader.extractor;

public interface ExtractorListener {
    void ListenProgress(String Percent);
}
