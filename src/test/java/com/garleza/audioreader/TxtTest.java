/*
 * Writes a 40-line text file in Windows-1252 into the library, opens it through the reader's list
 * screens, and checks which lines the text screen shows before and after key 3 then DOWN. The
 * Books and Shell helpers drive the activity. Host.closeAll runs after each test.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garleza.Host;
import com.garleza.audioreader.fragments.txt.FragmentDisplayTxtV2;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxtTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** A Windows-1252 text file is decoded as such, cut into pages of about 1024 characters, and key 3 then DOWN turns to the next page. */
    @Test
    public void readsALatin1TextPageByPage() throws Exception {
        StringBuilder text = new StringBuilder();
        // Each line has several accented letters, so the expected text only appears if the file is
        // decoded as windows-1252 rather than UTF-8.
        for (int i = 1; i <= 40; i++) {
            text.append("Phrase numéro ").append(i).append(" : l'été était très animé à côté du café.\n");
        }
        Books.write(new File(Books.library(), "Journal.txt"), text.toString(), Charset.forName("windows-1252"));
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Journal");
        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentDisplayTxtV2.class);
        Books.waitForText(reader, "Phrase numéro 1 : l'été était très animé à côté du café.");
        assertFalse(Books.shown(reader).contains("numéro 40 "));

        Shell.key(reader, KeyboardEventEnum.THREE, KeyboardEventEnum.DOWN);
        Books.waitForText(reader, "Phrase numéro 25 : l'été");
        assertFalse(Books.shown(reader).contains("numéro 1 "));
    }
}
