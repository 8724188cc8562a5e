package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;

import com.garleza.Host;
import com.garleza.audioreader.fragments.epub3.FragmentEpub3Display;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.epub3reader.model.SmilParElement;
import com.garleza.epub3reader.model.XmlElement;
import com.garleza.epub3reader.model.externeClass.MalformedXMLInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    /** An EPUB 3 book plays its media overlay's clips (inside the EPUB) through the sound service, chapter after chapter; star shows the text. */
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

    /** A chapter line with an empty attribute, then a quoted phrase, passes the XML repair unchanged. */
    @Test
    public void keepsAnEmptyAttributeBeforeAQuotedPhrase() throws Exception {
        String line = "<p class=\"\">He said \"yes\".</p>";
        InputStream in = new MalformedXMLInputStream(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        assertEquals(line, out.toString("UTF-8"));
    }

    /** A media overlay's par holding a text child and no audio child builds, with no audio and no duration. */
    @Test
    public void buildsAParThatHoldsTextAlone() {
        SmilParElement par = new SmilParElement.Builder().setParId("p1").addElement(new XmlElement("text")).build();
        assertEquals(null, par.getAudioSegment());
        assertEquals(0, par.getDurationInMillic());
    }
}
