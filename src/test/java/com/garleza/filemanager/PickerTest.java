/*
 * Tests the two pick modes that other apps start: the file-explorer action with an extension
 * filter, and the folder-explorer action. Both navigate by clicking rows found with indexOf in the
 * adapter's File list. They then check the result code and the FILE_URI extra the activity sets
 * before finishing.
 */
package com.garleza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garleza.filemanager.main.views.FragmentListFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Another app picks a file (as mail does for an attachment, with an extension filter) or a folder. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends FilesTestBase {
    /**
     * Joins the listed names with ';' so an assertion message shows the whole list.
     */
    private static String names(FragmentListFiles list) {
        StringBuilder sb = new StringBuilder();
        for (File f : list.getAdapter().getList()) {
            sb.append(f.getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void filePickerFiltersAndReturnsAFileUri() throws Exception {
        File docs = new File(card, "Docs");
        docs.mkdirs();
        Files.write(new File(docs, "cv.PDF").toPath(), new byte[10]);
        Files.write(new File(docs, "song.mp3").toPath(), new byte[10]);
        GarlezaAttachmentsReader reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.FILE_EXPLORER_ACTION")
                .putExtra("com.garleza.extra.FILE_EXTENSION_FILTER", new String[]{"PDF", "txt"}));
        FragmentListFiles list = (FragmentListFiles) screen(reader);
        // indexOf matches by File equality, so the File must be built from the same card path; a
        // missing row gives -1.
        click(reader, list.getAdapter().getList().indexOf(docs));
        assertTrue(names(list), names(list).contains("cv.PDF") && !names(list).contains("song.mp3"));
        click(reader, list.getAdapter().getList().indexOf(new File(docs, "cv.PDF")));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("file://" + new File(docs, "cv.PDF").getAbsolutePath(),
                shadowOf(reader).getResultIntent().getStringExtra("com.garleza.extra.FILE_URI"));
    }

    @Test
    public void folderPickerReturnsTheChosenFolder() throws Exception {
        File music = new File(card, "Music");
        new File(music, "Jazz").mkdirs();
        GarlezaAttachmentsReader reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.FOLDER_EXPLORER_ACTION"));
        FragmentListFiles list = (FragmentListFiles) screen(reader);
        click(reader, list.getAdapter().getList().indexOf(music));
        // The "Choose this folder" entry is a row whose File name is that text. The loop keeps the
        // last matching index, and -1 means the entry is absent.
        int choose = -1;
        for (int i = 0; i < list.getAdapter().getList().size(); i++) {
            if (list.getAdapter().getList().get(i).getName().equals("Choose this folder")) {
                choose = i;
            }
        }
        assertTrue(names(list), choose >= 0 && names(list).contains("Jazz"));
        click(reader, choose);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals(music.getAbsolutePath(), shadowOf(reader).getResultIntent().getStringExtra("com.garleza.extra.FILE_URI"));
    }
}
