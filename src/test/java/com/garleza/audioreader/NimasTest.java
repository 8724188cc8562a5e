package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garleza.Host;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.displaynimas.FragmentDisplayNimas;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NimasTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** A NIMAS book's reading speed is kept on its row of the book list (the list's database); the book shows its first level's text, and its chapter list lists its levels. */
    @Test
    public void keepsTheSpeedOfANimasBookAndReadsIt() throws Exception {
        Books.nimas(Books.library(), "Atlas");
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Atlas");
        Books.tap(reader, "Reading speed");
        Shell.key(reader, KeyboardEventEnum.UP, KeyboardEventEnum.YES);
        try (Cursor row = new DatabaseHelperV2(reader).getReadableDatabase().rawQuery("select tspeed from booklist where name = ?", new String[] {"Atlas"})) {
            assertTrue(row.moveToFirst());
            assertEquals(1.1f, row.getFloat(0), 0.001f);
        }

        Books.tap(reader, "Play  (");
        Books.waitFor(reader, FragmentDisplayNimas.class);
        Books.waitForText(reader, "The first part opens.");

        // the book is written on one line: its chapter list still lists the levels
        Shell.speechReady();
        Shell.key(reader, KeyboardEventEnum.MENU);
        Books.tap(reader, "Chapters");
        assertEquals(java.util.List.of("* Level 2 *", "First part", "A detail", "Second part"), Books.rows(reader));
    }

    /** Read by page, a NIMAS book whose page numbers carry no page attribute (the DTBook default, "normal") shows its first page's text. */
    @Test
    public void readsANimasBookByPage() throws Exception {
        Books.nimas(Books.library(), "Atlas");
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("readerpref", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("ispagemode", true).commit();
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Atlas");
        Books.tap(reader, "Play  (");
        Books.waitFor(reader, FragmentDisplayNimas.class);
        Books.waitForText(reader, "The first part opens.");
    }
}
