package com.fsck.k9.helper;

import java.io.File;
import java.util.Arrays;

/** K-9 Mail replacement (stubs/): small array and file-name helpers. */
public class Utility {
    public static String[] copyOf(String[] original, int newLength) {
        return Arrays.copyOf(original, newLength);
    }

    /** Replaces characters that are unsafe in a file name with '_'. */
    public static String sanitizeFilename(String filename) {
        return filename.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /** A file in the directory named `filename`, or "name-1.ext", "name-2.ext"... when taken. */
    public static File createUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        int dot = filename.lastIndexOf('.');
        String base = dot > 0 ? filename.substring(0, dot) : filename;
        String ext = dot > 0 ? filename.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(directory, base + "-" + i + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }
}
