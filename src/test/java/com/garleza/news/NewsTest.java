/*
 * Drives the news reader against a local web server that serves files from a temporary folder.
 * setUp writes each API reply to a file whose name spells out the request, query included, and
 * points NewsHelper.SERVER_URL at that server. Tests open the activity, tap list rows to move from
 * countries to newspapers, categories and articles, and read each list back from its adapter. The
 * helpers idle the main looper between real sleeps so replies fetched off the main thread can post
 * back. tearDown closes the server after each test.
 */
package com.garleza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.news.utils.NewsHelper;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * A fresh folder per test, removed by the rule afterwards, so no reply files carry over.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        File api = data.newFolder("api");
        // Replies are &-separated. Only newspaper 3 has categories and only category 11 has
        // articles, so the tests follow that single path down.
        write(api, "getCountryList.php", "fr_FR&en_GB&");
        write(api, "getNewspaperList.php?country=fr_FR", "1=Le Matin&2=Le Soir&");
        write(api, "getNewspaperList.php?country=en_GB", "3=The Daily&");
        write(api, "getCategoryList.php?newspaper=3", "x10=Sport&11=World&");
        write(api, "getArticles.php?category=11", "<articles><article><title>Storm ahead</title><date>Monday</date>"
                + "<body>A storm reaches the coast tonight.</body></article><article><title>Calm after</title><date>Tuesday</date>"
                + "<body>The sun is back.</body></article></articles>");
        // Static, so each test's setUp points it at that test's own server before any activity
        // starts.
        NewsHelper.SERVER_URL = server.baseUrl() + "/api/";
        Host.bindAppServices();
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.writeString(new File(folder, name).toPath(), text);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void idle() throws InterruptedException {
        // Each of the 40 passes runs tasks due within the next 100 ms, which moves the looper
        // clock, then sleeps 20 ms of real time. In all, about 4 s of looper time and 800 ms of
        // real time pass.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static FragmentScreen screen(SkeletonActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static void key(SkeletonActivity activity, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum key : keys) {
            screen(activity).handleKeyEvent(key);
            idle();
        }
    }

    /**
     * Clicks the row's child view, so row counts from the first visible child. A row that is not
     * laid out gives a null view.
     */
    static void tap(SkeletonActivity activity, int row) throws Exception {
        awaitList(activity);
        ListView list = find(screen(activity).getView(), ListView.class);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    /**
     * Depth-first, the root itself included, returning the first match in child order or null.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a loading screen to give way to a list. */
    static void awaitList(SkeletonActivity activity) throws Exception {
        // At most ten idle rounds. If no list appears, the loop just ends and the caller's own
        // cast or lookup fails.
        for (int i = 0; i < 10 && !(screen(activity) instanceof FragmentScreenList); i++) idle();
    }

    static List<String> items(SkeletonActivity activity) throws Exception {
        awaitList(activity);
        FragmentScreenList list = (FragmentScreenList) screen(activity);
        List<String> items = new ArrayList<String>();
        // Stops at the adapter's end or at the first null or empty item, so trailing blank rows
        // are left out.
        for (int i = 0; i < list.getAdapter().getCount() && list.getAdapter().getItem(i) != null && !"".equals(list.getAdapter().getItem(i)); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private NewsActivity open() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, new Intent("com.garleza.action.LAUNCH_NEWS")).setup().get();
        idle();
        return activity;
    }

    /**
     * Joins the text of every TextView on the current screen, one per line, in depth-first order.
     */
    private static String shownText(SkeletonActivity activity) {
        StringBuilder text = new StringBuilder();
        collect(screen(activity).getView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The countries come from the server; a country's newspapers, a newspaper's categories, a category's articles; an article shows its text and is read aloud. */
    @Test
    public void readsAnArticleOfANewspaperOfAChosenCountry() throws Exception {
        // Speech settings are written before the activity opens.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        NewsActivity activity = open();
        com.garleza.display.Shell.speechReady();
        // Row 0 is the favourites entry, so the United Kingdom is row 2.
        assertEquals(List.of("My favorites", "France (French)", "United Kingdom (English)"), items(activity));
        tap(activity, 2);
        assertEquals(List.of("The Daily"), items(activity));
        tap(activity, 0);
        assertEquals(List.of("Sport", "World"), items(activity));
        // Row 1 is World, the one category with articles.
        tap(activity, 1);
        assertEquals(List.of("Storm ahead", "Calm after"), items(activity));
        tap(activity, 0);
        // The article body can arrive after the tap, so up to ten more idle rounds wait for it.
        for (int i = 0; i < 10 && !shownText(activity).contains("A storm reaches"); i++) idle();
        assertTrue(shownText(activity), shownText(activity).contains("A storm reaches the coast tonight."));
        key(activity, KeyboardEventEnum.VOCALIZE);
        assertTrue(String.valueOf(com.garleza.display.Shell.spoken()), com.garleza.display.Shell.said("A storm reaches the coast tonight"));
    }

    /** The chosen country is kept: the next start lists its newspapers at once. */
    @Test
    public void theChosenCountryOpensAtTheNextStart() throws Exception {
        // Tapping the country is enough to keep it, so the second activity opens on its newspaper
        // list.
        tap(open(), 2);
        NewsActivity again = open();
        assertEquals(List.of("The Daily"), items(again));
    }

    /** Key 1 in a newspaper adds it to the favourites, which the menu then lists; the menu's first row removes it. */
    @Test
    public void favouriteNewspapersAreAddedListedAndRemoved() throws Exception {
        NewsActivity activity = open();
        tap(activity, 2);
        tap(activity, 0);
        awaitList(activity);
        key(activity, KeyboardEventEnum.ONE);
        assertEquals(java.util.Set.of("The Daily"), favourites(activity));

        // MENU, DOWN, YES opens the favourites list, which ends with a row for choosing a country.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertEquals(List.of("The Daily", "Choose a country"), items(activity));

        // Reopens the favourite newspaper; MENU then YES on the menu's first row removes it.
        tap(activity, 0);
        awaitList(activity);
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.YES);
        assertTrue(favourites(activity).isEmpty());
    }

    /** NO leaves a newspaper's loading screen before its categories come: their late arrival leaves the newspaper list where it is. */
    @Test
    public void categoriesThatComeAfterNoOpenNothing() throws Exception {
        NewsActivity activity = open();
        tap(activity, 2);
        ListView list = find(screen(activity).getView(), ListView.class);
        // The click and a single idle pass start the category load. NO is pressed before key's
        // longer idle lets the reply arrive.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        key(activity, KeyboardEventEnum.NO);
        assertEquals(List.of("The Daily"), items(activity));
    }

    /** An article title with an entity reference keeps all of its text. */
    @Test
    public void articleTitleWithAnEntityIsKeptWhole() {
        // Parses directly, with no server. &amp; must decode to & without cutting the title at the
        // entity.
        List<NewsHelper.Article> articles = com.garleza.news.wrapper.NewsWrapper.parseArticle(
                "<articles><article><title>Rock &amp; Roll</title><date>Monday</date><body>Text</body></article></articles>");
        assertEquals("Rock & Roll", articles.get(0).title);
    }

    /**
     * Copied into a new set, since the set getStringSet returns must not be modified. The entry
     * stored under the favourite_cheat string resource is then removed, leaving only newspapers.
     */
    private static java.util.Set<String> favourites(SkeletonActivity activity) {
        java.util.Set<String> set = new java.util.HashSet<String>(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("AllFavoritesSharedPreferences", java.util.Set.of()));
        set.remove(activity.getString(R.string.garleza_news_favorite_cheat));
        return set;
    }
}
