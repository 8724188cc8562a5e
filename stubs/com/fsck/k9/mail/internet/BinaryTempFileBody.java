package com.fsck.k9.mail.internet;

import java.io.File;

/** K-9 Mail replacement (stubs/): holds the folder where attachment copies are written. */
public class BinaryTempFileBody {
    private static File sTempDirectory;

    public static void setTempDirectory(File directory) {
        sTempDirectory = directory;
    }

    public static File getTempDirectory() {
        return sTempDirectory != null ? sTempDirectory : new File(System.getProperty("java.io.tmpdir"));
    }
}
