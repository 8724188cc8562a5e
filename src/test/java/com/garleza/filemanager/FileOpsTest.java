/*
 * Drives the file-manager list as a user would and checks the result on the card. It touches rows
 * by file name, long-touches them for the file menu, chooses menu rows by method name and types
 * into the edit screen. The helpers re-read the screen fragment at each call because almost every
 * step replaces it. In the long test each step starts in the folder and on the screen the previous
 * step left, so steps cannot be reordered freely.
 */
package com.garleza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.filemanager.main.views.FragmentListFiles;
import com.garleza.filemanager.reader.fragments.FragmentDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A chosen file opens by its type; copy, cut, paste, rename, delete and new folder. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest extends FilesTestBase {
    private GarlezaAttachmentsReader reader;

    /**
     * Fetched anew at each call because navigation replaces the screen fragment.
     */
    private FragmentListFiles list() {
        return (FragmentListFiles) screen(reader);
    }

    /**
     * Scans the adapter rows for a file with this exact name and skips rows that carry no file.
     * The error names the current path, so a failure shows which folder was listed.
     */
    private int row(String name) {
        for (int i = 0; i < list().getAdapter().getRealCount(); i++) {
            if (list().getAdapter().getFile(i) != null && list().getAdapter().getFile(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed in " + list().getAdapter().getCurrentPath());
    }

    private void touch(String name) {
        click(reader, row(name));
    }

    /**
     * Calls the long-click handler directly with null views, then settles so the file menu is on
     * screen before choose looks for it.
     */
    private void longTouch(String name) {
        int i = row(name);
        list().onItemLongClick(null, null, i, i);
        Shell.settle();
    }

    /**
     * The cast fails unless the edit screen is showing. The text is set directly and YES confirms
     * it.
     */
    private void type(String text) {
        ((FragmentScreenScrollEditText) screen(reader)).setTextContent(text);
        key(reader, KeyboardEventEnum.YES);
    }

    @Test
    public void opensEachKindOfFileItsOwnWay() throws Exception {
        // The upper-case extension must still send the file to the photo app.
        Files.write(new File(card, "holiday.JPG").toPath(), new byte[10]);
        Files.write(new File(card, "list.txt").toPath(), "eggs and flour".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(card, "novel.epub").toPath(), new byte[10]);
        reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.LAUNCH_FILE_MANAGER"));

        touch("holiday.JPG");
        // Images are not opened in this activity. The next started activity carries the photo
        // action and the file's absolute path as an extra.
        Intent photo = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_PHOTO", photo.getAction());
        assertEquals(new File(card, "holiday.JPG").getAbsolutePath(), photo.getStringExtra("com.garleza.extra.IMAGE_FILEPATH"));

        touch("novel.epub");
        // A type with no handler only speaks a message.
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("This file cannot be opened"));

        touch("list.txt");
        assertTrue(await(() -> screen(reader) instanceof FragmentDisplay && shown(reader).contains("eggs and flour")));
    }

    @Test
    public void opensATextFileWhoseNameHasAPlus() throws Exception {
        Files.write(new File(card, "tea+cake.txt").toPath(), "two spoons of sugar".getBytes(StandardCharsets.UTF_8));
        reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.LAUNCH_FILE_MANAGER"));

        touch("tea+cake.txt");
        assertTrue(await(() -> screen(reader) instanceof FragmentDisplay && shown(reader).contains("two spoons of sugar")));
    }

    @Test
    public void copiesCutsPastesRenamesDeletesAndMakesFolders() throws Exception {
        File docs = new File(card, "Docs");
        File music = new File(card, "Music");
        docs.mkdirs();
        music.mkdirs();
        // A 5000-byte file lets the length check at the destination show that the whole content
        // was copied.
        Files.write(new File(docs, "a.txt").toPath(), new byte[5000]);
        Files.write(new File(docs, "b.txt").toPath(), "bee".getBytes(StandardCharsets.UTF_8));
        reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.LAUNCH_FILE_MANAGER"));

        touch("Docs");
        longTouch("a.txt");
        choose(reader, "copyFile");
        // The ".." row goes to the parent folder.
        touch("..");
        touch("Music");
        key(reader, KeyboardEventEnum.MENU);
        choose(reader, "pasteFile");
        // Pasting runs in the background, so the test polls for the full length and the "File
        // pasted" message. A copy leaves the source in place.
        assertTrue(await(() -> new File(music, "a.txt").length() == 5000 && shown(reader).contains("File pasted")));
        assertTrue(new File(docs, "a.txt").exists());
        key(reader, KeyboardEventEnum.NO);

        // Cut: the source goes once the paste is done.
        touch("..");
        touch("Docs");
        longTouch("b.txt");
        choose(reader, "cutFile");
        touch("..");
        touch("Music");
        key(reader, KeyboardEventEnum.MENU);
        choose(reader, "pasteFile");
        assertTrue(await(() -> new File(music, "b.txt").exists() && !new File(docs, "b.txt").exists()));
        key(reader, KeyboardEventEnum.NO);

        // Rename keeps the extension; a name already taken is refused.
        longTouch("a.txt");
        choose(reader, "renameFile");
        // b.txt is already in this folder after the cut. Because the extension is kept, "b"
        // becomes b.txt and is refused, and the edit screen stays open so that "song" can be typed
        // next.
        type("b");
        assertTrue(Shell.said("A file with this name already exists"));
        type("song");
        assertTrue(await(() -> new File(music, "song.txt").exists() && !new File(music, "a.txt").exists()));

        Shell.settle();
        longTouch("song.txt");
        choose(reader, "deleteFile");
        // The first YES confirms deletion, which runs in the background. The second YES answers
        // the screen shown afterwards so that the menu key reaches the list.
        key(reader, KeyboardEventEnum.YES);
        assertTrue(await(() -> !new File(music, "song.txt").exists()));
        key(reader, KeyboardEventEnum.YES);

        key(reader, KeyboardEventEnum.MENU);
        choose(reader, "createDirectory");
        type("Letters");
        // Folder creation is checked without polling, so it completes while the YES key is
        // handled, and the edit screen is gone afterwards.
        assertTrue(new File(music, "Letters").isDirectory());
        assertFalse(screen(reader) instanceof FragmentScreenScrollEditText);

        // A folder is deleted with what it holds.
        Files.write(new File(music, "Letters/mum.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        key(reader, KeyboardEventEnum.NO);
        longTouch("Letters");
        choose(reader, "deleteFile");
        key(reader, KeyboardEventEnum.YES);
        // The folder still holds mum.txt, so the delete has to remove the contents as well.
        assertTrue(await(() -> !new File(music, "Letters").exists()));
    }
}
