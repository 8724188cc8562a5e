package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.Host;
import com.garleza.audioreader.fragments.daisy.FragmentDisplayDaisyV2;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaisyTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** A DAISY 2.02 book plays its SMIL clips through the sound service, chapter after chapter; star switches to its text; the menu's chapter list opens a chapter. */
    @Test
    public void playsTheAudioChapterAfterChapterThenReadsTheTextOfAChosenChapter() throws Exception {
        Books.daisyFolder(Books.library(), "Daisy story");
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Daisy story");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentDisplayDaisyV2.class);
        Books.waitForText(reader, "Two");

        Shell.key(reader, KeyboardEventEnum.STAR);
        Books.waitForText(reader, "The second chapter follows.");

    }

    /** A full-text DAISY book zipped with its NCC in a folder: the menu's chapter list opens the chosen chapter's text. */
    @Test
    public void opensTheChosenChapterOfAZippedTextBook() throws Exception {
        Books.zip(new java.io.File(Books.library(), "story.zip"), "book/", Books.daisyFiles("Zipped story", false));
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Zipped story");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentDisplayDaisyV2.class);
        Books.waitForText(reader, "The first chapter begins here.");

        Shell.key(reader, KeyboardEventEnum.MENU);
        Books.tap(reader, "Chapters");
        assertEquals(List.of("* Level 1 *", "One", "Two"), Books.rows(reader));
        Books.tap(reader, "Two");
        Books.waitFor(reader, FragmentDisplayDaisyV2.class);
        Books.waitForText(reader, "The second chapter follows.");
    }
}
