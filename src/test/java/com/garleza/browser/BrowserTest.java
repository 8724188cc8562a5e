package com.garleza.browser;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.gecko.Tabs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Rule public TemporaryFolder site = new TemporaryFolder();
    private LocalWebServer server;
    private Browser browser;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(site.getRoot());
        write("index.html", "<html><head><title>Garden news</title></head><body><h1>Roses</h1>"
                + "<p>Roses like the sun.</p><a href=\"tulips.html\">Tulips</a><h2>Soil</h2>"
                + "<form action=\"find.html\"><input type=\"text\" name=\"q\" placeholder=\"Search the garden\"></form></body></html>");
        write("tulips.html", "<html><head><title>Tulips</title></head><body><p>Tulips come in spring.</p></body></html>");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        browser = new Browser();
    }

    @After
    public void tearDown() {
        browser.close();
        server.close();
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(site.getRoot(), name).toPath(), text);
    }

    private String url(String page) {
        return server.baseUrl() + "/" + page;
    }

    /** LAUNCH_BROWSER with an address, as the app's link screens send it. */
    private void open(String page) throws Exception {
        Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER")
                .setClassName(RuntimeEnvironment.getApplication(), GarlezaBrowserManagerActivity.class.getName())
                .putExtra("com.garleza.extra.URL", url(page));
        browser.deliver(intent);
    }

    private static String savedTabs() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TabsInformation");
        return file.exists() ? Files.readString(file.toPath()) : "";
    }

    @Test
    public void b1OpensTheAddressInATabAndKeepsItsTitle() throws Exception {
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        assertTrue(savedTabs().replace("\\/", "/").contains(url("index.html")));
        assertTrue(Tabs.getInstance().getSelectedTab().getURL().endsWith("/index.html"));
    }
}
