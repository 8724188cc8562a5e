/*
 * Tests the browser end to end under Robolectric. A LocalWebServer serves pages written into a
 * temporary folder, and the Browser helper delivers the intents the two activities send each other
 * and pumps the main looper. Each test opens a page with a LAUNCH_BROWSER intent. It then waits
 * with until() for the saved tabs file, the selected tab's URL, the screen shown or the spoken
 * text to reach the expected state. Menus are driven with key events, row taps or touch events.
 * The search engine URL is restored in tearDown, and UtilityBox's Play Store cache in finally
 * blocks.
 */
package com.garleza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.garleza.browser.download.BrowserDownloadManager;
import com.garleza.browser.download.BrowserDownloadService;
import com.garleza.browser.download.DownloadDescription;
import com.garleza.browser.download.DownloadOrder;
import com.garleza.browser.download.IBrowserDownloadCancelListener;
import com.garleza.browser.download.IBrowserDownloadService;
import com.garleza.browser.fragment.FragmentBookMarks;
import com.garleza.browser.fragment.FragmentCategories;
import com.garleza.browser.fragment.TextViewFragment;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
    /**
     * Kept so tearDown can restore the static URL that searchesTheWordsTyped points at the local
     * server.
     */
    private final String searchEngine = com.garleza.browser.manager.BrowserManager.SEARCH_ENGINE_URL;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(site.getRoot());
        // index.html has a title, an h1, a paragraph, one link, an h2 and a form with one text
        // input. openSpoken and readsThePageByElementKind depend on these elements.
        write("index.html", "<html><head><title>Garden news</title></head><body><h1>Roses</h1>"
                + "<p>Roses like the sun.</p><a href=\"tulips.html\">Tulips</a><h2>Soil</h2>"
                + "<form action=\"find.html\"><input type=\"text\" name=\"q\" placeholder=\"Search the garden\"></form></body></html>");
        write("tulips.html", "<html><head><title>Tulips</title></head><body><p>Tulips come in spring.</p></body></html>");
        // Reports external storage as mounted, since downloadsAFileIntoItsCategoryFolder expects
        // its file under the external storage directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        browser = new Browser();
    }

    @After
    public void tearDown() {
        // Closes the activities before the server, so no page load is left pointing at a closed
        // server.
        browser.close();
        server.close();
        com.garleza.browser.manager.BrowserManager.SEARCH_ENGINE_URL = searchEngine;
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(site.getRoot(), name).toPath(), text);
    }

    private String url(String page) {
        return server.baseUrl() + "/" + page;
    }

    /** LAUNCH_BROWSER with an address, as the app's link screens send it. */
    private void open(String page) throws Exception {
        // The component is set explicitly because deliver() looks up the controller by the
        // intent's class name.
        Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER")
                .setClassName(RuntimeEnvironment.getApplication(), GarlezaBrowserManagerActivity.class.getName())
                .putExtra("com.garleza.extra.URL", url(page));
        browser.deliver(intent);
    }

    private static String savedTabs() throws Exception {
        // Returns an empty string when the file is absent, so the contains checks fail instead of
        // throwing.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TabsInformation");
        return file.exists() ? Files.readString(file.toPath()) : "";
    }

    @Test
    public void opensTheAddressInATabAndKeepsItsTitle() throws Exception {
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        // The tabs file escapes slashes as "\/", so they are unescaped before comparing with the
        // URL.
        assertTrue(savedTabs().replace("\\/", "/").contains(url("index.html")));
        assertTrue(Tabs.getInstance().getSelectedTab().getURL().endsWith("/index.html"));
    }

    /** The page shown is added to the bookmarks from the menus, listed, and opened from there. */
    @Test
    public void bookmarksThePageAndOpensIt() throws Exception {
        open("tulips.html");
        assertTrue(browser.until(() -> savedTabs().contains("Tulips")));
        // Gives the page a few seconds in front before the menu key is pressed.
        browser.rest();
        GarlezaBrowserActivity page = browser.get(GarlezaBrowserActivity.class);
        page.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        browser.pump();
        // MENU on the page starts the manager activity, which pump() has just delivered.
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        assertTrue(browser.tap(menu, "Bookmarks"));
        // The list's first row adds the page shown, then the main menu is back.
        assertTrue(browser.tap(menu, "Add Tulips to bookmarks"));
        assertTrue(browser.tap(menu, "Bookmarks"));
        // Now bookmarked, the page is listed by its title and no longer offered for adding.
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof FragmentBookMarks
                && ((FragmentBookMarks) Browser.screen(menu)).getRealCount() == 1
                && "Tulips".equals(((FragmentBookMarks) Browser.screen(menu)).getDisplayTextAtPosition(0))));
        // Only intents delivered after this index are searched, so the load sent when the page was
        // first opened does not count.
        int before = browser.delivered.size();
        assertTrue(browser.tap(menu, "Tulips"));
        // Tapping a bookmark has to send a MESSAGE_LOAD_URL intent carrying that page's address.
        assertTrue(browser.until(() -> browser.delivered.subList(before, browser.delivered.size()).stream()
                .anyMatch(i -> i.getIntExtra("MESSAGE", 0) == GarlezaConstants.MESSAGE_LOAD_URL
                        && url("tulips.html").equals(i.getStringExtra("URL")))));
    }

    /** A linked book is offered for download; once its category is chosen it lands in that folder. */
    @Test
    public void downloadsAFileIntoItsCategoryFolder() throws Exception {
        write("guide.epub", "a book to read");
        open("guide.epub");
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        // A link to an epub leads to the category choice instead of a page.
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof FragmentCategories));
        assertTrue(browser.tap(menu, "ClariaBook"));
        File book = new File(Environment.getExternalStorageDirectory(), "ClariaBook/guide.epub");
        // Waits for the full 14 bytes of "a book to read", so the file is complete before it is
        // read.
        assertTrue(browser.until(() -> book.exists() && book.length() == 14));
        assertEquals("a book to read", Files.readString(book.toPath()));
    }

    /** Cancelling all downloads, newest first, while another page adds its own reaches every download already listed. */
    @Test
    public void cancelAllReachesEveryListedDownloadWhileAnotherIsAdded() throws Exception {
        // A concurrent set, because the cancel callback can arrive on a thread other than the
        // test's.
        java.util.Set<String> canceled = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // Only this manager's listener records cancellations, by file destination.
        BrowserDownloadManager listed = new BrowserDownloadManager(RuntimeEnvironment.getApplication(), new IBrowserDownloadCancelListener.Stub() {
            @Override
            public void donwloadCanceled(DownloadDescription download) {
                canceled.add(download.getFileDestination());
            }
        });
        // The second manager has no listener, so its cancellations are not recorded.
        BrowserDownloadManager adding = new BrowserDownloadManager(RuntimeEnvironment.getApplication(), null);
        browser.pump();
        // Talks to the service through the binder returned by onBind and sets the order to newest
        // first.
        IBrowserDownloadService service = IBrowserDownloadService.Stub.asInterface(com.garleza.Host.bindable(BrowserDownloadService.class).onBind(null));
        service.setDownloadOrder(DownloadOrder.CREATION_DATE_DECENT);
        for (int i = 0; i < 100; i++) {
            listed.addDownloadDescription(url("a" + i), "/sdcard/Download/a" + i);
        }
        // Adds 300 more downloads from another thread while the loop below cancels everything.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                adding.addDownloadDescription(url("b" + i), "/sdcard/Download/b" + i);
            }
        });
        other.start();
        while (other.isAlive()) {
            // Each round starts empty, so each cancelAllDownloads call must report all 100 listed
            // downloads on its own.
            canceled.clear();
            service.cancelAllDownloads();
            for (int i = 0; i < 100; i++) {
                assertTrue("a" + i, canceled.contains("/sdcard/Download/a" + i));
            }
        }
    }

    /** STAR shows the page's main text on its own screen. */
    @Test
    public void showsTheMainTextOfThePage() throws Exception {
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        browser.rest();
        // STAR on the page opens the screen with its main text.
        browser.get(GarlezaBrowserActivity.class).fireHandleKeyEvent(KeyboardEventEnum.STAR);
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof TextViewFragment
                && Browser.texts(((TextViewFragment) Browser.screen(menu)).getView()).contains("Roses like the sun.")));
    }

    /** Without a network the page is not loaded and the user is told why. */
    @Test
    public void tellsThereIsNoNetwork() throws Exception {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        open("index.html");
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof TextViewFragment
                && Browser.texts(((TextViewFragment) Browser.screen(menu)).getView()).contains("No network connection")));
        // The page must not have been loaded into a tab.
        assertTrue(!savedTabs().contains("Garden news"));
    }

    /** The menus from the page shown: MENU on the page, then the rows tapped in turn. */
    private GarlezaBrowserManagerActivity menu(String... rows) throws Exception {
        // MENU on the page starts the manager activity, and pump() delivers it.
        browser.get(GarlezaBrowserActivity.class).fireHandleKeyEvent(KeyboardEventEnum.MENU);
        browser.pump();
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        for (String row : rows) {
            // The row is the assertion message, so a failure names the row that could not be
            // tapped.
            assertTrue(row, browser.tap(menu, row));
        }
        return menu;
    }

    /** Types the text in the editor the activity shows and confirms it with YES. */
    private void type(com.garleza.SkeletonActivity activity, String text) throws Exception {
        // Waits until both the edit screen and its EditText exist, since the view can appear after
        // the fragment.
        assertTrue(browser.until(() -> Browser.screen(activity) instanceof com.garleza.display.screen.scroll.FragmentScreenScrollEditText
                && Browser.find(((android.app.Fragment) Browser.screen(activity)).getView(), android.widget.EditText.class) != null));
        Browser.find(((android.app.Fragment) Browser.screen(activity)).getView(), android.widget.EditText.class).setText(text);
        // YES confirms the typed text, as a user would.
        activity.fireHandleKeyEvent(KeyboardEventEnum.YES);
        browser.pump();
    }

    /** Words typed for a keyword search go to the search engine, and its answer is shown. */
    @Test
    public void searchesTheWordsTyped() throws Exception {
        write("search", "<html><head><title>Results</title></head><body>Roses</body></html>");
        // With the engine at the local server, the query is requested as /search?q=..., which
        // serves the "search" file written above.
        com.garleza.browser.manager.BrowserManager.SEARCH_ENGINE_URL = server.baseUrl();
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        browser.rest();
        type(menu("Search by keyword"), "red roses");
        // The space in "red roses" is form-encoded as "+".
        assertTrue(browser.until(() -> Tabs.getInstance().getSelectedTab().getURL().endsWith("/search?q=red+roses")));
        assertTrue(browser.until(() -> savedTabs().contains("Results")));
    }

    /** Back in a tab's history from its list, then to another tab from the tab list. */
    @Test
    public void goesBackInTheTabHistoryAndSwitchesTabs() throws Exception {
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        browser.rest();
        // A LOAD intent with the page's URI loads it in the current tab, which gives that tab a
        // history.
        browser.deliver(new Intent("org.mozilla.gecko.LOAD", android.net.Uri.parse(url("tulips.html")))
                .setClassName(RuntimeEnvironment.getApplication(), GarlezaBrowserManagerActivity.class.getName()));
        assertTrue(browser.until(() -> savedTabs().contains("Tulips")));
        browser.rest();
        // Picking "Garden news" in the tab history goes back to index.html.
        menu("Tab history", "Garden news");
        assertTrue(browser.until(() -> Tabs.getInstance().getSelectedTab().getURL().endsWith("/index.html")));
        browser.rest();
        open("tulips.html");
        // Splitting on the Tulips title gives 3 pieces when it occurs twice, which shows the
        // second open created another tab.
        assertTrue(browser.until(() -> savedTabs().split("\"title\":\"Tulips\"").length == 3));
        browser.rest();
        // Switches to the tab that shows Garden news.
        menu("Tabs", "Garden news");
        assertTrue(browser.until(() -> Tabs.getInstance().getSelectedTab().getURL().endsWith("/index.html")));
    }

    /** The main menu of a tab with no page yet still offers the tab history, just before the parameters. */
    @Test
    public void mainMenuOfATabWithoutAPageOffersItsHistory() {
        com.garleza.browser.menu.MainMenu menu = com.garleza.browser.menu.MainMenu.MAIN_MENU;
        // After this update the test expects 7 items, with the tab history at index 5 and the
        // parameters last at index 6.
        menu.updateMainMenu(false, true);
        assertEquals(7, menu.menuItemCount());
        assertEquals(R.string.garlezaMainMenuTabHistory, menu.getMenuItem(5).getDisplayResource());
        assertEquals(R.string.garlezaMainMenuParameters, menu.getMenuItem(6).getDisplayResource());
    }

    /** A word searched in the page is shown: the page scrolls to it. */
    @Test
    public void searchInPageScrollsToTheWord() throws Exception {
        write("long.html", "<html><head><title>Long</title></head><body>"
                + "<p>Line</p>".repeat(12) + "<p>Marigolds at the end</p></body></html>");
        open("long.html");
        assertTrue(browser.until(() -> savedTabs().contains("Long")));
        browser.rest();
        // "marigold" is lowercase and part of "Marigolds", so the search has to match regardless
        // of case and within a word.
        type(menu("Search in the page"), "marigold");
        org.mozilla.gecko.GeckoView view = Browser.find(browser.get(GarlezaBrowserActivity.class).getWindow().getDecorView(), org.mozilla.gecko.GeckoView.class);
        // A scroll offset above 0 means the page moved to the word.
        assertTrue(browser.until(() -> view.getScrollY() > 0));
    }

    /** A tap on the page's entry opens the editor; the typed text fills it and the form is sent. */
    @Test
    public void fillsTheFormField() throws Exception {
        write("form.html", "<html><head><title>Form</title></head><body><form action=\"find.html\">"
                + "<input type=\"text\" name=\"q\"></form></body></html>");
        write("find.html", "<html><head><title>Found</title></head><body>Found</body></html>");
        open("form.html");
        assertTrue(browser.until(() -> savedTabs().contains("Form")));
        browser.rest();
        GarlezaBrowserActivity page = browser.get(GarlezaBrowserActivity.class);
        org.mozilla.gecko.GeckoView view = Browser.find(page.getWindow().getDecorView(), org.mozilla.gecko.GeckoView.class);
        long now = android.os.SystemClock.uptimeMillis();
        // Taps at (20, 20), near the top left where the form's only input is, with DOWN then UP 50
        // ms later.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        // The editor opens in the page's own activity, so the text is typed there.
        type(page, "red roses");
        // The form's GET action sends the typed text as ?q=red+roses.
        assertTrue(browser.until(() -> Tabs.getInstance().getSelectedTab().getURL().endsWith("find.html?q=red+roses")));
    }

    /** A long press shows the page's text at the paragraph under the finger, whatever was tapped before. */
    @Test
    public void longPressShowsTheTextUnderTheFinger() throws Exception {
        write("tarts.html", "<html><head><title>Tarts</title></head><body>"
                + "<p>Lemon tart needs lemons.</p><p>Apple tart needs apples.</p></body></html>");
        open("tarts.html");
        assertTrue(browser.until(() -> savedTabs().contains("Tarts")));
        browser.rest();
        org.mozilla.gecko.GeckoView view = Browser.find(browser.get(GarlezaBrowserActivity.class).getWindow().getDecorView(), org.mozilla.gecko.GeckoView.class);
        // Rows of the page: the lemon line at the top, the apple line below it.
        assertEquals("Apple tart needs apples.", longPress(view, 150));
        // A short tap on the lemon line at y = 50, followed by a rest, must not change what the
        // later long press reads.
        touch(view, android.view.MotionEvent.ACTION_DOWN, 50);
        touch(view, android.view.MotionEvent.ACTION_UP, 50);
        browser.rest();
        assertEquals("Apple tart needs apples.", longPress(view, 150));
    }

    private static void touch(android.view.View view, int action, float y) {
        // The down time and the event time are the same, so each event stands alone.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 20, y, 0));
    }

    /** Holds the finger on the page until the text screen is asked for; gives the text from its cursor. */
    private String longPress(android.view.View view, float y) throws Exception {
        // Only intents delivered after the finger goes down are searched.
        int before = browser.delivered.size();
        touch(view, android.view.MotionEvent.ACTION_DOWN, y);
        java.util.function.Supplier<Intent> shown = () -> browser.delivered.subList(before, browser.delivered.size()).stream()
                .filter(i -> i.getIntExtra("MESSAGE", 0) == GarlezaConstants.MESSAGE_SHOW_TEXT).findFirst().orElse(null);
        assertTrue(browser.until(() -> shown.get() != null));
        // The finger is lifted only once the text screen has been asked for, so the press lasts
        // long enough.
        touch(view, android.view.MotionEvent.ACTION_UP, y);
        com.garleza.browser.utilities.PageText text = shown.get().getParcelableExtra("PAGE_TEXT");
        // Takes the text from the cursor to the end of that line. With the cursor on the apple
        // paragraph this gives "Apple tart needs apples.".
        return text.getText().substring(text.getCursor()).split("\n")[0].trim();
    }

    /** An address typed as the start page is what a new tab opens. */
    @Test
    public void newTabOpensTheStartPage() throws Exception {
        open("index.html");
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        browser.rest();
        // Goes through the menu rows to the editor for the start page address.
        GarlezaBrowserManagerActivity menu = menu("Parameters", "Startup page", "Type an address", "Type a new address");
        type(menu, url("tulips.html"));
        // The address is stored as GARLEZA_HOME_PAGE in the "GarlezaFennec" preferences.
        assertTrue(browser.until(() -> url("tulips.html").equals(menu.getSharedPreferences("GarlezaFennec", 0).getString("GARLEZA_HOME_PAGE", ""))));
        // NO leaves the menu before the tab list is opened from the page.
        menu.fireHandleKeyEvent(KeyboardEventEnum.NO);
        browser.rest();
        menu("Tabs", "New tab");
        assertTrue(browser.until(() -> Tabs.getInstance().getSelectedTab().getURL().endsWith("/tulips.html")));
    }

    /** The ROM build (not the Play Store one): blind mode stays on, the parameters come from the ROM's settings app. */
    private static void romBuild(Object playstore) throws Exception {
        // Same static cache as in UtilityBox: false picks the non-Play Store build, and null
        // restores the decision from the package.
        java.lang.reflect.Field cache = com.garleza.utilities.UtilityBox.class.getDeclaredField("clariaZoomPlayStoreCache");
        cache.setAccessible(true);
        cache.set(null, playstore);
        // Routes the bind intent for the settings package's parameters service to the local
        // ParametersService binder.
        Intent rom = new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE")
                .setComponent(new android.content.ComponentName("com.garleza.settings", com.garleza.providers.ParametersService.class.getName()));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(rom, rom.getComponent(),
                com.garleza.Host.bindable(com.garleza.providers.ParametersService.class).onBind(rom));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The browser's speech engine. */
    private TextToSpeech speech() throws Exception {
        // Follows screen, then browserManager, then textToSpeechManager, to reach the engine the
        // page speaks with.
        return (TextToSpeech) field(field(field(Browser.screen(browser.get(GarlezaBrowserActivity.class)), "browserManager"),
                "textToSpeechManager"), "textToSpeech");
    }

    /** How many times the engine was asked to say the text. */
    private long said(String text) throws Exception {
        // Counts exact matches only, so a longer phrase that contains the text does not count.
        return org.robolectric.Shadows.shadowOf(speech()).getSpokenTextList().stream().filter(text::equals).count();
    }

    /** Opens the page in blind mode; the speech engine reports it is ready and the page is described. */
    private void openSpoken(String page) throws Exception {
        open(page);
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
        browser.rest();
        // Reports the engine ready as a device's would, so the page description can be spoken.
        org.robolectric.Shadows.shadowOf(speech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The summary follows from index.html: one link, one text input, and the h1 and h2 as 2
        // headings.
        assertTrue(browser.until(() -> said("Garden news, 1 link, 1 edit text, 2 headings") > 0));
    }

    /** Presses the page's keys, then waits until the engine says the text. */
    private void say(String text, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum key : keys) {
            browser.get(GarlezaBrowserActivity.class).fireHandleKeyEvent(key);
            // Pumps after each key so it is handled before the next one.
            browser.pump();
        }
        // The message includes everything spoken so far, so a failure shows what was said instead.
        assertTrue(text + " " + org.robolectric.Shadows.shadowOf(speech()).getSpokenTextList(), browser.until(() -> said(text) > 0));
    }

    /** In blind mode a row is chosen with the keys: DOWN or UP to it, then YES. */
    private void choose(GarlezaBrowserManagerActivity menu, String row) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        int[] index = {-1};
        assertTrue(row, browser.until(() -> {
            if (Browser.screen(menu) instanceof com.garleza.display.screen.list.FragmentScreenList) {
                com.garleza.display.screen.list.FragmentScreenList list = (com.garleza.display.screen.list.FragmentScreenList) Browser.screen(menu);
                for (int i = 0; i < list.getRealCount(); i++) {
                    // The last row that starts with the text wins. String.valueOf turns a null row
                    // into "null".
                    index[0] = String.valueOf(list.getDisplayTextAtPosition(i)).startsWith(row) ? i : index[0];
                }
            }
            return index[0] >= 0;
        }));
        browser.pump();
        com.garleza.display.screen.FragmentScreen list = (com.garleza.display.screen.FragmentScreen) Browser.screen(menu);
        // Moves the cursor one row per key until it reaches the matched row, in whichever
        // direction is needed.
        while (list.getIndexCursor() != index[0]) {
            menu.fireHandleKeyEvent(list.getIndexCursor() < index[0] ? KeyboardEventEnum.DOWN : KeyboardEventEnum.UP);
            browser.pump();
        }
        menu.fireHandleKeyEvent(KeyboardEventEnum.YES);
        browser.pump();
    }

    /** In blind mode the keys read the page element by element, or only its links (2), headings (3), form fields (4). */
    @Test
    public void readsThePageByElementKind() throws Exception {
        // Forces the non-Play Store build, and the finally block puts the cache back to null.
        romBuild(false);
        try {
            openSpoken("index.html");
            // Plain DOWN steps through every element. Keys 2, 3 and 4 before DOWN step to the next
            // link, heading or form field.
            say("heading level 1, Roses", KeyboardEventEnum.DOWN);
            say("Roses like the sun.", KeyboardEventEnum.DOWN);
            say("link, Tulips", KeyboardEventEnum.TWO, KeyboardEventEnum.DOWN);
            say("heading level 2, Soil", KeyboardEventEnum.THREE, KeyboardEventEnum.DOWN);
            say("edit text, Search the garden", KeyboardEventEnum.FOUR, KeyboardEventEnum.DOWN);
        } finally {
            romBuild(null);
        }
    }

    /** The parameters set how elements are read (type after the text) and list the keys' help. */
    @Test
    public void parametersSayTheTypeAfterTheTextAndListTheHelp() throws Exception {
        romBuild(false);
        try {
            openSpoken("index.html");
            browser.get(GarlezaBrowserActivity.class).fireHandleKeyEvent(KeyboardEventEnum.MENU);
            browser.pump();
            GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
            for (String row : new String[] {"Parameters", "Say the element type", "after the text"}) {
                choose(menu, row);
            }
            // SAY_TYPE_PREFIX defaults to true, so false shows that "after the text" was stored.
            assertTrue(browser.until(() -> !menu.getSharedPreferences("GarlezaFennec", 0).getBoolean("SAY_TYPE_PREFIX", true)));
            choose(menu, "Help");
            assertTrue(browser.until(() -> Browser.texts(((android.app.Fragment) Browser.screen(menu)).getView()).contains("2: links")));
            // Three NO presses leave help, the parameters and the main menu, in that order.
            for (int i = 0; i < 3; i++) { // help, parameters, main menu
                menu.fireHandleKeyEvent(KeyboardEventEnum.NO);
                browser.pump();
            }
            // Waits until the page's manager is active again before reading.
            assertTrue(browser.until(() -> (Boolean) field(field(Browser.screen(browser.get(GarlezaBrowserActivity.class)), "browserManager"), "isActive")));
            browser.rest();
            // The element type is now spoken after the text.
            say("Roses, heading level 1", KeyboardEventEnum.DOWN);
        } finally {
            romBuild(null);
        }
    }

    /** While roaming the browser asks first, and loads the page once allowed. */
    @Test
    public void asksBeforeLoadingWhileRoaming() throws Exception {
        // A connected mobile network marked as available, which setRoaming then flags as roaming.
        android.net.NetworkInfo roaming = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
        open("index.html");
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof TextViewFragment
                && Browser.texts(((TextViewFragment) Browser.screen(menu)).getView()).contains("You are roaming")));
        // Nothing is loaded until the user answers.
        assertTrue(!savedTabs().contains("Garden news"));
        // YES allows loading, after which the page title reaches the saved tabs.
        menu.fireHandleKeyEvent(KeyboardEventEnum.YES);
        assertTrue(browser.until(() -> savedTabs().contains("Garden news")));
    }
}
