/*
 * Runs one end-to-end reading session on a plain text book written into the library folder. The
 * reader is opened and starts playing, key one adds a bookmark, and the menu sets a 15-minute
 * sleep timer. The main looper is then moved forward by that same amount of virtual time. Every
 * check reads the rows of the list screen currently shown through the Books helpers.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garleza.Host;
import com.garleza.audioreader.fragments.txt.FragmentDisplayTxtV2;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Key 1 adds a bookmark, which the bookmark list shows; leaving the book keeps its last position (play resumes from it); the sleep timer shows in the menu until it runs out. */
    @Test
    public void bookmarksLastPositionAndSleepTimer() throws Exception {
        Books.write(new File(Books.library(), "Diary.txt"), "Monday was calm. Tuesday was busy.", StandardCharsets.UTF_8);
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Diary");
        Books.tap(reader, "Play (from the start)");
        Books.waitFor(reader, FragmentDisplayTxtV2.class);
        // Key one, pressed while the text display is shown, adds the bookmark that the bookmark
        // list shows below.
        Shell.key(reader, KeyboardEventEnum.ONE);

        Shell.key(reader, KeyboardEventEnum.MENU);
        Books.tap(reader, "Sleep timer");
        Books.tap(reader, "15 minutes");
        Shell.key(reader, KeyboardEventEnum.MENU);
        assertTrue(Books.rows(reader).contains("Sleep timer (15 min)"));
        Books.tap(reader, "Bookmarks");
        // The comparison is exact, including the doubled spaces between the words in the row text.
        assertEquals(List.of("Page 1, paragraph 1 Monday  was  calm."), Books.rows(reader));
        Shell.key(reader, KeyboardEventEnum.NO);

        // Moving virtual time forward by exactly the chosen 15 minutes runs the timer out, so the
        // menu row loses its "(15 min)" suffix.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Shell.key(reader, KeyboardEventEnum.MENU);
        assertTrue(Books.rows(reader).toString(), Books.rows(reader).contains("Sleep timer"));
        // Two NO presses leave the menu and the book, back to the list where the book can be
        // tapped again.
        Shell.key(reader, KeyboardEventEnum.NO, KeyboardEventEnum.NO);

        Books.tap(reader, "Diary");
        assertTrue(Books.rows(reader).toString(), Books.rows(reader).contains("Play (from the bookmark)"));
    }
}
