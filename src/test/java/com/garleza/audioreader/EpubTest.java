/*
 * Drives the reader through an EPUB 2 book from the library list to its chapter list, and also
 * checks the chapter text extractor alone with a Latin-1 chapter. Each test closes the host in
 * tearDown, so the next one starts fresh.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garleza.Host;
import com.garleza.audioreader.fragments.common.objects.AbstractSection;
import com.garleza.audioreader.fragments.epub.FragmentDisplayEpubV2;
import com.garleza.display.Shell;

import java.io.File;
import java.nio.charset.StandardCharsets;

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

    /** An EPUB 2 book shows its first chapter's text (entities decoded, markup gone); its chapter list opens another chapter. */
    @Test
    public void readsAnEpubAndOpensAChosenChapter() throws Exception {
        Books.epub2(new File(Books.library(), "Voyage.epub"), "Voyage",
                new String[] {"Departure", "We left at dawn &amp; sailed <em>west</em>."},
                new String[] {"Arrival", "The island came into sight."});
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Voyage");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentDisplayEpubV2.class);
        // The first chapter's HTML holds &amp; and an em tag, so this exact text proves that the
        // entity is decoded and that the tag is dropped while its word is kept.
        Books.waitForText(reader, "We left at dawn & sailed west.");
        // The word island occurs only in the second chapter, so its absence shows that just the
        // first chapter is on screen before one is chosen.
        assertFalse(Books.shown(reader).contains("island"));

        Shell.key(reader, com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU);
        Books.tap(reader, "Chapters");
        Books.tap(reader, "Arrival");
        Books.waitFor(reader, FragmentDisplayEpubV2.class);
        Books.waitForText(reader, "The island came into sight.");
    }

    /** A chapter stored in ISO-8859-1 keeps its accented letters. */
    @Test
    public void readsALatin1ChapterWithItsAccents() throws Exception {
        // In ISO-8859-1 each é is a single byte, and a lone byte of that kind is not valid UTF-8,
        // so the accents survive only if the bytes are read as Latin-1, as both the declaration
        // and the charset argument say.
        byte[] chapter = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><html><body><p>L'été au café.</p></body></html>".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("L'été au café.", AbstractSection.getContentFromHTML(chapter, "ISO-8859-1"));
    }
}
