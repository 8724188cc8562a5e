/*
 * Tests the user guides download. A LocalWebServer serves a zip from a temporary folder, the
 * download fragment's static URL is pointed at that server, and blind mode is switched on before
 * the reader opens on its book list. Each test puts the list cursor on the last row and answers
 * the screens with YES or NO keys. The tests check the message the download screen ends on and the
 * rows the list shows afterwards. tearDown closes the host's objects and, if one was started, the
 * server.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garleza.Host;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.userguides.FragmentDownloadUserGuides;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.downloadmanager.GarlezaDownloadService;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserGuidesTest {
    /**
     * The folder's root is the web server's document root, and JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    /**
     * Stays null unless openWithGuidesServed ran, which is why tearDown checks it before closing.
     */
    private LocalWebServer server;

    @After
    public void tearDown() {
        Host.closeAll();
        if (server != null) server.close();
    }

    /** Serves the user guides zip locally and opens the reader in blind mode on its book list. */
    private GarlezaAudioReaderActivity openWithGuidesServed() throws Exception {
        server = new LocalWebServer(data.getRoot());
        new File(data.getRoot(), "en").mkdir();
        // The zip sits under en/ so the request for the guides of the phone's language finds it.
        // It holds one text entry, which the list later shows as "Phone guide TXT".
        Books.zip(new File(data.getRoot(), "en/userguides_latest.zip"), "", List.<String[]>of(new String[] {"Phone guide.txt", "How to call."}));
        // This is a static field, so the app requests the zip from the local server instead of the
        // address set in the code.
        FragmentDownloadUserGuides.USER_GUIDES_URL = server.baseUrl() + "/";
        // commit() writes synchronously, so blind mode is already stored when Books.open starts
        // the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("BLIND_MODE", true).commit();
        Host.bindable(GarlezaDownloadService.class);
        Books.library();
        return Books.open();
    }

    /** In blind mode the list's last row downloads the user guides of the phone's language; they are unzipped into the library and listed. */
    @Test
    public void downloadsTheUserGuidesIntoTheLibrary() throws Exception {
        GarlezaAudioReaderActivity reader = openWithGuidesServed();
        FragmentListBooks list = (FragmentListBooks) Shell.screen(reader);
        // getRealCount() - 1 is the last row, the one that offers the download.
        list.setIndexCursor(list.getRealCount() - 1);
        Shell.key(reader, KeyboardEventEnum.YES);
        Books.waitFor(reader, FragmentDownloadUserGuides.class);
        Shell.key(reader, KeyboardEventEnum.YES);
        Books.waitForText(reader, "They are now in your books.");
        Shell.key(reader, KeyboardEventEnum.YES);
        Books.waitFor(reader, FragmentListBooks.class);
        // The unzipped guide is listed before the download row, which stays last.
        assertEquals(List.of("Phone guide TXT", "Download the user guides"), Books.rows(reader));
    }

    /** After a first download screen was left, a second download that fails tells the user so. */
    @Test
    public void tellsOfAFailedDownloadAfterAFirstDownloadScreenWasLeft() throws Exception {
        GarlezaAudioReaderActivity reader = openWithGuidesServed();
        // The first pass is expected to succeed. Its zip is deleted after the screen is left, so
        // the second pass must end on the failure message.
        String[] ends = {"They are now in your books.", "The user guides could not be downloaded."};
        for (String end : ends) {
            FragmentListBooks list = (FragmentListBooks) Shell.screen(reader);
            list.setIndexCursor(list.getRealCount() - 1);
            Shell.key(reader, KeyboardEventEnum.YES);
            Books.waitFor(reader, FragmentDownloadUserGuides.class);
            Shell.key(reader, KeyboardEventEnum.YES);
            Books.waitForText(reader, end);
            // NO leaves the download screen, so the second pass starts again from the book list.
            Shell.key(reader, KeyboardEventEnum.NO);
            // Once the file is gone, the server has nothing to answer the next request with.
            new File(data.getRoot(), "en/userguides_latest.zip").delete();
            Books.waitFor(reader, FragmentListBooks.class);
        }
    }
}
