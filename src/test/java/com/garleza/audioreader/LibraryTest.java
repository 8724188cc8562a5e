/*
 * Checks the book library list. One test has it scan a folder that holds several book types plus
 * an unsupported file, then sort and filter the rows by typed text. The other deletes a book
 * through its menu after a confirmation.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.Host;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.display.Shell;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** The home's books item opens the reader; the scan lists the books of the library, sorted, and a typed word prefix filters them. */
    @Test
    public void homeOpensTheLibraryWhichListsAndFiltersTheBooks() throws Exception {
        File library = Books.library();
        Books.write(new File(library, "Tales of spring.txt"), "Once upon a time.", StandardCharsets.UTF_8);
        Books.daisyFolder(library, "Daisy story");
        // An unsupported extension: the expected rows below have no entry for it.
        new File(library, "notes.doc").createNewFile();
        Books.zip(new File(library, "zipped.zip"), "inner/", Books.daisyFiles("Zipped daisy"));
        Books.epub2(new File(library, "Epub story.epub"), "Epub story", new String[] {"One", "Text."});
        java.nio.file.Files.write(new File(library, "Song.mp3").toPath(), Books.silence(10));
        // A folder holding an MP3 is expected to be listed once, as the folder, and not as its
        // track.
        new File(library, "Album").mkdir();
        java.nio.file.Files.write(new File(library, "Album/01.mp3").toPath(), Books.silence(10));
        Books.nimas(new File(library, "school"), "Atlas");

        GarlezaAudioReaderActivity reader = Books.openFromHome("Books");
        FragmentListBooks list = (FragmentListBooks) Shell.screen(reader);
        // Each row is the book name without its extension, then its type. The rows are sorted by
        // name, with the folder's marked row first. The NIMAS book appears by its title Atlas, not
        // by its folder name school.
        assertEquals(List.of("\u2663Album", "Atlas NIMAS 1.1", "Daisy story Daisy 2.02", "Epub story EPUB 2", "Song MP3",
                "Tales of spring TXT", "Zipped daisy Daisy 2.02"), Books.rows(reader));

        // The filter matches the start of a word: "st" keeps "Daisy story" and "Epub story", but
        // drops "Tales of spring", whose words begin "Ta", "of" and "sp".
        list.onText("st");
        // Runs the pending work so the list has redrawn before its rows are read.
        Shell.settle();
        assertEquals(List.of("Daisy story Daisy 2.02", "Epub story EPUB 2"), Books.rows(reader));
    }

    /** A book's menu deletes the book, after a yes, from the card and from the list. */
    @Test
    public void deletesABookFromTheCardAndTheList() throws Exception {
        File library = Books.library();
        File diary = Books.write(new File(library, "Diary.txt"), "Monday.", StandardCharsets.UTF_8);
        Books.write(new File(library, "Letters.txt"), "Dear friend.", StandardCharsets.UTF_8);
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Diary");
        Books.tap(reader, "Delete the book");
        Shell.key(reader, com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES);
        Books.waitFor(reader, FragmentListBooks.class);
        assertEquals(List.of("Letters TXT"), Books.rows(reader));
        // The file itself is gone from storage, not only its row in the list.
        assertTrue(!diary.exists());
    }
}
