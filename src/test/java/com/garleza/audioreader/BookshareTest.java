/*
 * Checks account logins against a local web server that serves files from a temporary folder.
 * setUp points the checker's static API base URL at that server. check() sends the login with the
 * MD5 of the password and collects the asynchronous answer into a list. It then polls at most 100
 * times, sleeping 20 ms each time and draining the main looper, so the wait is bounded to about
 * two seconds.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;

import com.garleza.audioreader.downloader.utils.BookshareAccountInformation;
import com.garleza.audioreader.downloader.utils.BookshareUtils;
import com.garleza.audioreader.downloader.workers.BookshareLoginChecker;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookshareTest {
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        // API_URL is static, so it is set again before each test, to the server's base followed by
        // a slash.
        BookshareUtils.API_URL = server.baseUrl() + "/";
    }

    @After
    public void tearDown() {
        server.close();
    }

    private boolean check(String login, String password) throws Exception {
        List<Boolean> result = new ArrayList<Boolean>();
        BookshareLoginChecker.isValidAccountAsync(RuntimeEnvironment.getApplication(), result::add, login, BookshareAccountInformation.md5(password));
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If no answer arrived, get(0) throws and fails the test.
        return result.get(0);
    }

    /** An account is valid when the server's account page names it with its downloads left; an unknown account or another page is not. The password goes as its MD5 in a POST. */
    @Test
    public void checksAnAccountAgainstTheServer() throws Exception {
        // The file's path, query string included, mirrors the request the checker makes for this
        // account, so the server answers that request with this page.
        Books.write(new File(data.getRoot(), "user/info/display/for/ann@example.org/format/xml?api_key=YOUR_BOOKSHARE_API_KEY"),
                "<bookshare><user><string>User account information for ann@example.org</string><downloads-remaining>12</downloads-remaining></user></bookshare>",
                StandardCharsets.UTF_8);
        Books.write(new File(data.getRoot(), "user/info/display/for/bob@example.org/format/xml?api_key=YOUR_BOOKSHARE_API_KEY"),
                "<bookshare><messages><string>Invalid password</string></messages></bookshare>", StandardCharsets.UTF_8);

        assertEquals(true, check("ann@example.org", "secret"));
        // The first request recorded by the server is a POST.
        assertEquals("POST", server.requests().get(0).method);
        assertEquals(false, check("bob@example.org", "secret"));
        // No file exists for this login, so the server has no page for it and the check answers
        // false.
        assertEquals(false, check("eve@example.org", "secret"));
    }
}
