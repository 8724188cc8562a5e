/*
 * Runs the download manager against a local web server that serves one temporary folder, with a
 * second temporary folder as the download destination. Setup writes the served file, binds the app
 * services and the download service, and only then obtains the manager; teardown releases them in
 * the reverse order. Most outcomes are asynchronous, so they are checked through until, which
 * polls a condition while letting the main looper and background work move on.
 */
package com.garleza.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.ui.fragments.FragementYesNo;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * site holds the files the server serves, and local receives the downloads. The rule deletes
     * both after each test.
     */
    @Rule public TemporaryFolder site = new TemporaryFolder();
    @Rule public TemporaryFolder local = new TemporaryFolder();
    private LocalWebServer server;
    private GarlezaDownloadManager manager;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalWebServer(site.getRoot());
        // This text is later compared with what lands on disk, so a wrong or partial transfer
        // fails the test.
        Files.writeString(new File(site.getRoot(), "guide.epub").toPath(), "a user guide");
        Host.bindAppServices();
        Host.bindable(GarlezaDownloadService.class);
        manager = GarlezaDownloadManager.obtainGarlezaDownloadManager(app);
    }

    @After
    public void tearDown() {
        // Ends the manager before closing the bound services and the server it works with.
        manager.exitFromManager();
        Host.closeAll();
        server.close();
    }

    /**
     * Checks up to 200 times. Between checks it idles the main looper for 100 ms of scheduler time
     * and sleeps 20 ms of real time so threads outside the looper can run, which is about 4 s of
     * real waiting at most. It then returns one final check instead of throwing.
     */
    static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** A caller (the books' user guides) has a file fetched into a local path. */
    @Test
    public void downloadsForACaller() throws Exception {
        // The target sits in a guides folder that does not exist yet, so the download must create
        // the missing parent folder.
        File target = new File(local.getRoot(), "guides/guide.epub");
        manager.download(server.baseUrl() + "/guide.epub", target.getPath(), true);
        // Waits for exactly one entry in the COMPLETED state before reading the file, because
        // reading earlier could see a partial file.
        assertTrue(until(() -> manager.numberOfDownloads() == 1
                && manager.getDownload(0).getDownloadStatus() == GarlezaDownloadStatus.COMPLETED));
        assertEquals("a user guide", Files.readString(target.toPath()));
    }

    /** An extension maps to its categories, a category to its folder. */
    @Test
    public void findsCategoriesAndFolders() throws Exception {
        // The category list for a URL may start empty, so it is polled until it has entries. The
        // URL matters here only for its .epub extension.
        assertTrue(until(() -> !manager.obtainsCategoriesFor("http://x/book.epub").isEmpty()));
        List<GarlezaDownloadCategory> categories = manager.obtainsCategoriesFor("http://x/book.epub");
        assertTrue(categories.toString(), categories.contains(GarlezaDownloadCategory.BOOK));
        assertEquals("ClariaBook", manager.getFolder(GarlezaDownloadCategory.BOOK));
    }

    /** The download list (opened from the home) hides a finished download on YES. */
    @Test
    public void listHidesAFinishedDownload() throws Exception {
        File target = new File(local.getRoot(), "guide.epub");
        manager.download(server.baseUrl() + "/guide.epub", target.getPath(), true);
        assertTrue(until(() -> manager.numberOfDownloads() == 1
                && manager.getDownload(0).getDownloadStatus() == GarlezaDownloadStatus.COMPLETED));

        // The home finds launchable screens with this intent. The manifest must list the download
        // list activity under the launcher category, and the same intent, pinned to that class,
        // then starts it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory("com.garleza.category.GARLEZA_LAUNCHER")
                .setPackage(app.getPackageName());
        assertTrue(app.getPackageManager().queryIntentActivities(main, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(GarlezaDownloadListActivity.class.getName())));
        SkeletonActivity list = Robolectric.buildActivity(GarlezaDownloadListActivity.class,
                main.setClassName(app, GarlezaDownloadListActivity.class.getName())).setup().get();
        // Waits for the list screen to show its one row. The result is not asserted here, because
        // the next lines check the screen type and the row count directly.
        until(() -> screen(list) instanceof FragmentScreenList && ((FragmentScreenList) screen(list)).getRealCount() == 1);
        FragmentScreenList rows = (FragmentScreenList) screen(list);
        assertEquals(1, rows.getRealCount());
        ListView view = findList(rows.getView());
        // Clicking the first row must open a yes/no question. YES on that question removes the
        // finished download, so the manager's count drops to 0.
        view.performItemClick(view.getChildAt(0), 0, 0);
        assertTrue(until(() -> screen(list) instanceof FragementYesNo));
        ((FragementYesNo<?>) screen(list)).handleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES);
        assertTrue(until(() -> manager.numberOfDownloads() == 0));
    }

    /** The Wi-Fi rule chosen in its screen is kept and told to the listeners. */
    @Test
    public void keepsTheChosenWifiRule() throws Exception {
        // A one-element array lets the lambda store the rule it receives, because local variables
        // captured by a lambda must be effectively final.
        final GarlezaDownloadWifiRule[] told = new GarlezaDownloadWifiRule[1];
        manager.registerWifiRuleChangeListener(rule -> told[0] = rule);
        manager.chooseWifiRule();
        // Robolectric records the activity start instead of launching it, so the test builds the
        // Wi-Fi rule screen from the recorded intent.
        Intent intent = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.garleza.action.WIFI_RULE_SELECTION", intent.getAction());
        SkeletonActivity rules = Robolectric.buildActivity(GarlezaDownloadWifiRuleActivity.class, intent).setup().get();
        until(() -> screen(rules) instanceof FragmentScreenList);
        FragmentScreenList rows = (FragmentScreenList) screen(rules);
        ListView view = findList(rows.getView());
        // The free-Wi-Fi row is found by comparing each row's display text with its string
        // resource, so the check does not depend on row order.
        int free = 0;
        while (!app.getString(R.string.garlezaDownloadWifiRuleFree).equals(rows.getDisplayTextAtPosition(free))) {
            free++;
        }
        view.performItemClick(view.getChildAt(free), free, free);
        assertTrue(until(() -> told[0] == GarlezaDownloadWifiRule.WIFI_FREE));
        assertEquals(GarlezaDownloadWifiRule.WIFI_FREE, manager.getWifiRule());
        // Besides telling the listener, the manager must persist the rule under WIFI_RULE in its
        // preferences, stored as the enum name.
        assertEquals(GarlezaDownloadWifiRule.WIFI_FREE.name(),
                app.getSharedPreferences("GarlezaDownloadManager", Context.MODE_PRIVATE).getString("WIFI_RULE", null));
    }

    /**
     * Returns whichever fragment fills the SCREEN slot. That changes as the download list hands
     * over to the yes/no question.
     */
    static Object screen(SkeletonActivity activity) {
        return activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /**
     * Searches the view tree depth first and returns the first ListView it meets. It returns null
     * when there is none, or when the view passed in is null.
     */
    static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
