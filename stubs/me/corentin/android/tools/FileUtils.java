/* Stand-in for the "me.corentin.android.tools" helper library: file name helpers the file manager calls. */
package me.corentin.android.tools;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /** The text after the last dot of the name, or null when it has none. */
    public static String retrieveExtension(String fileName) {
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : null;
    }

    public static String getMimeType(File file) {
        String ext = retrieveExtension(file.getName());
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }
}
