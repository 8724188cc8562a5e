package com.garleza.audioreader;

import static org.junit.Assert.assertFalse;

import com.garleza.Host;
import com.garleza.audioreader.fragments.epub.FragmentDisplayEpubV2;
import com.garleza.display.Shell;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpubTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Job 4: an EPUB 2 book shows its first chapter's text (entities decoded, markup gone); its chapter list opens another chapter. */
    @Test
    public void readsAnEpubAndOpensAChosenChapter() throws Exception {
        Books.epub2(new File(Books.library(), "Voyage.epub"), "Voyage",
                new String[] {"Departure", "We left at dawn &amp; sailed <em>west</em>."},
                new String[] {"Arrival", "The island came into sight."});
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Voyage");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentDisplayEpubV2.class);
        Books.waitForText(reader, "We left at dawn & sailed west.");
        assertFalse(Books.shown(reader).contains("island"));

        Shell.key(reader, com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU);
        Books.tap(reader, "Chapters");
        Books.tap(reader, "Arrival");
        Books.waitFor(reader, FragmentDisplayEpubV2.class);
        Books.waitForText(reader, "The island came into sight.");
    }
}
