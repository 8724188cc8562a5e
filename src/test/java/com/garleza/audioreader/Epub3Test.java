package com.garleza.audioreader;

import com.garleza.Host;
import com.garleza.audioreader.fragments.epub3.FragmentEpub3Display;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Epub3Test {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Job 5: an EPUB 3 book plays its media overlay's clips (inside the EPUB) through the sound service, chapter after chapter; star shows the text. */
    @Test
    public void playsTheMediaOverlayChapterAfterChapterThenShowsTheText() throws Exception {
        Books.epub3(new File(Books.library(), "Talking.epub"), "Talking book");
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Talking");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentEpub3Display.class);
        Books.waitForText(reader, "Two");

        Shell.key(reader, KeyboardEventEnum.STAR);
        Books.waitForText(reader, "The second chapter follows.");
    }
}
