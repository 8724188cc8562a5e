/*
 * Fills a database made with the old helper, closes it, and then opens the reader, whose first
 * start must carry those rows into the new database. The checks read the new schema directly. They
 * cover the booklist speeds matched by path, the bookmark type and offset, the EPUB retype, and
 * each bookmark's spine index resolved inside its own book.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garleza.Host;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.database.DatabaseHelperV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** A book row of the old database. */
    private static ContentValues oldBook(String name, File file, String type) {
        // One old booklist row at position zero. Its url holds the absolute path that the new
        // table's path column is later matched on.
        ContentValues book = new ContentValues();
        book.put("name", name);
        book.put("url", file.getAbsolutePath());
        book.put("booktype", type);
        book.put("lastposition", "0");
        book.put("total", 0);
        return book;
    }

    /** On the first start, the books and bookmarks of the old database move to the new one (speed kept, an added mark stays an added mark at its position). */
    @Test
    public void movesTheOldBooksAndBookmarksToTheNewDatabase() throws Exception {
        File diary = Books.write(new File(Books.library(), "diary.txt"), "Monday was calm.", StandardCharsets.UTF_8);
        SQLiteDatabase old = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues book = oldBook("Old diary", diary, "TXT");
        // The old single tempo of this text book must come out as tspeed 1.3. The audio speed has
        // no old source and is expected at 1.
        book.put("tempo", 1.3f);
        long id = old.insert("booklist", null, book);
        ContentValues mark = new ContentValues();
        // Links the bookmark to its book by the row id that insert returned.
        mark.put("id_booklist", id);
        mark.put("chapiter", 0);
        mark.put("file", diary.getAbsolutePath());
        mark.put("title", "Calm");
        mark.put("position", 7);
        mark.put("total", 0);
        // Old tag "0" is expected below to become the ADD bookmark type, with position 7 kept as
        // offset 7.
        mark.put("booktag", "0");
        old.insert("bookmark", null, mark);
        // Closed before the reader starts, so the migration opens a database that this test no
        // longer holds.
        old.close();

        GarlezaAudioReaderActivity reader = Books.open();
        // The book keeps its old name and type in the new list.
        assertEquals(List.of("Old diary TXT"), Books.rows(reader));
        SQLiteDatabase db = new DatabaseHelperV2(reader).getReadableDatabase();
        try (Cursor row = db.rawQuery("select tspeed, aspeed from booklist where path = ?", new String[] {diary.getAbsolutePath()})) {
            assertTrue(row.moveToFirst());
            assertEquals(1.3f, row.getFloat(0), 0.001f);
            assertEquals(1f, row.getFloat(1), 0.001f);
        }
        try (Cursor row = db.rawQuery("select title, type, offset from bookmark", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Calm", row.getString(0));
            assertEquals(com.garleza.audioreader.fragments.common.fragments.TextBook.BOOKMARK_TYPE.ADD.value, row.getInt(1));
            assertEquals(7, row.getInt(2));
        }
    }

    /** A book of an old library typed "EPUB" is retyped "EPUB 2" on the first start, and it opens. */
    @Test
    public void anOldLibrarysEpubBookIsRetypedAndOpens() throws Exception {
        File voyage = Books.epub2(new File(Books.library(), "Voyage.epub"), "Voyage", new String[] {"Departure", "We left at dawn."});
        SQLiteDatabase old = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only the type differs from a current row: "EPUB" rather than "EPUB 2".
        old.insert("booklist", null, oldBook("Voyage", voyage, "EPUB"));
        old.close();

        GarlezaAudioReaderActivity reader = Books.open();
        assertEquals(List.of("Voyage EPUB 2"), Books.rows(reader));
        Books.tap(reader, "Voyage");
        Books.tap(reader, "Play (");
        // Reaching the EPUB 2 screen shows that the retyped row is opened as that type.
        Books.waitFor(reader, com.garleza.audioreader.fragments.epub.FragmentDisplayEpubV2.class);
        Books.waitForText(reader, "We left at dawn.");
    }

    /** Bookmarks of two EPUB books that share a title each find their chapter in their own book. */
    @Test
    public void sameTitledBookmarksOfTwoEpubBooksKeepTheirOwnChapter() throws Exception {
        File atlas = Books.epub2(new File(Books.library(), "Atlas.epub"), "Atlas", new String[] {"Maps", "The maps are old."});
        File voyage = Books.epub2(new File(Books.library(), "Voyage.epub"), "Voyage", new String[] {"Departure", "We left at dawn."}, new String[] {"Arrival", "We came home."});
        SQLiteDatabase old = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // insert returns the new row id as a long. It is kept as text beside each mark's chapter
        // file and parsed back in the loop.
        String[][] marks = {{String.valueOf(old.insert("booklist", null, oldBook("Atlas", atlas, "EPUB 2"))), "c0.xhtml"},
                {String.valueOf(old.insert("booklist", null, oldBook("Voyage", voyage, "EPUB 2"))), "c1.xhtml"}};
        for (String[] m : marks) {
            ContentValues mark = new ContentValues();
            mark.put("id_booklist", Long.parseLong(m[0]));
            mark.put("chapiter", 0);
            // The file is a bare chapter name, c0.xhtml for Atlas and c1.xhtml for Voyage, so it
            // resolves only when looked up in the marked book's own spine.
            mark.put("file", m[1]);
            // Both marks share this title, so a lookup by title alone could not tell them apart.
            mark.put("title", "Last read");
            mark.put("position", 0);
            mark.put("total", 0);
            mark.put("booktag", "0");
            old.insert("bookmark", null, mark);
        }
        old.close();

        GarlezaAudioReaderActivity reader = Books.open();
        SQLiteDatabase db = new DatabaseHelperV2(reader).getReadableDatabase();
        // Voyage's c1.xhtml is its second spine item, index 1. Atlas has a single chapter, so
        // resolving the mark in the wrong book would not give 1.
        try (Cursor row = db.rawQuery("select bookmark.indexSpine from bookmark join booklist on bookmark.id_book = booklist.id where booklist.name = ?", new String[] {"Voyage"})) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }
}
