/*
 * Checks that the file-manager launch action opens a FragmentListFiles on the storage root, shows
 * a folder and a file with its size, and speaks the storage name.
 */
package com.garleza.filemanager;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.display.Shell;
import com.garleza.filemanager.main.views.FragmentListFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The home's file manager item lists the card, with names and sizes shown and spoken. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends FilesTestBase {
    @Test
    public void listsTheCardAndSpeaksNamesAndSizes() throws Exception {
        new File(card, "Books").mkdirs();
        // 3000 bytes must appear as "2.9 KB": 3000 / 1024 ≈ 2.93. The size is therefore shown in
        // 1024-byte units with one decimal.
        Files.write(new File(card, "notes.txt").toPath(), new byte[3000]);
        GarlezaAttachmentsReader reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.LAUNCH_FILE_MANAGER"));
        assertTrue(screen(reader) instanceof FragmentListFiles);
        String shown = shown(reader);
        assertTrue(shown, shown.contains("Books") && shown.contains("notes.txt") && shown.contains("2.9 KB"));
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Internal memory"));
    }
}
