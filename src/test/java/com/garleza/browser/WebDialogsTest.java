/*
 * Drives the browser under Robolectric, serving a one-page site from a temporary folder and
 * launching the browser on it through the manager activity. Each test then raises page dialogs by
 * calling the browser's page delegate or its generic-prompt handler directly. The manager activity
 * shows each dialog as a screen, and the test answers with keyboard events or taps. The answer is
 * checked on an Answer callback object or in the intents the browser delivers back. setUp must run
 * before openPage, because it writes the page and creates the Browser harness; tearDown closes
 * both.
 */
package com.garleza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.browser.fragment.TextViewFragment;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.gecko.EventDispatcher;
import org.mozilla.gecko.GeckoView;
import org.mozilla.gecko.util.NativeEventListener;
import org.mozilla.gecko.util.NativeJSObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's dialogs (alert, confirm, prompt, toast) are shown and the user's answer goes back. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogsTest {
    /**
     * The rule makes a fresh folder for each test and deletes it afterwards; its root is the
     * document root of the local web server.
     */
    @Rule public TemporaryFolder site = new TemporaryFolder();
    private LocalWebServer server;
    private Browser browser;

    /** The page script's side of a dialog: what it was answered. */
    static final class Answer extends GeckoView.PromptResult {
        /**
         * Volatile because the test's polling lambdas read it while confirm, confirmWithValue or
         * cancel may set it from another thread; it stays null until the dialog is answered.
         */
        volatile String answer;

        @Override public void confirm() { answer = "confirm"; }
        /**
         * The prefix tells a prompt's answer apart from a plain confirm, so a prompt answered with
         * a typed name records "value " followed by that name.
         */
        @Override public void confirmWithValue(String value) { answer = "value " + value; }
        @Override public void cancel() { answer = "cancel"; }
    }

    @Before
    public void setUp() throws Exception {
        // The server is created before index.html is written; the file only has to exist by the
        // time openPage asks for it.
        server = new LocalWebServer(site.getRoot());
        // openPage waits for this title to appear in the browser's tab cache file, so changing it
        // here breaks that wait.
        Files.writeString(new File(site.getRoot(), "index.html").toPath(),
                "<html><head><title>Garden news</title></head><body><p>Roses</p></body></html>");
        browser = new Browser();
    }

    @After
    public void tearDown() {
        browser.close();
        server.close();
    }

    /** Opens the garden page in the browser and gives its page view. */
    private GeckoView openPage() throws Exception {
        browser.deliver(new Intent("com.garleza.action.LAUNCH_BROWSER")
                .setClassName(RuntimeEnvironment.getApplication(), GarlezaBrowserManagerActivity.class.getName())
                .putExtra("com.garleza.extra.URL", server.baseUrl() + "/index.html"));
        // The page counts as loaded once the TabsInformation file in the app cache exists and
        // contains the page title; if until gives false, the assertion fails the test.
        File tabs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TabsInformation");
        assertTrue(browser.until(() -> tabs.exists() && Files.readString(tabs.toPath()).contains("Garden news")));
        browser.rest();
        // The page view is searched for in the browser activity's window, not in the manager
        // activity's window.
        return Browser.find(browser.get(GarlezaBrowserActivity.class).getWindow().getDecorView(), GeckoView.class);
    }

    /** A page's own dialog, as the engine hands it to the browser. */
    private static void pageDialog(GeckoView view, JSONObject content) throws Exception {
        // handleGenericPrompt is reached by reflection and given the JSON the engine would send;
        // the view must be a GarlezaGeckoView, or invoke throws.
        java.lang.reflect.Method dialog = com.garleza.browser.ui.GarlezaGeckoView.class.getDeclaredMethod("handleGenericPrompt", JSONObject.class);
        dialog.setAccessible(true);
        dialog.invoke(view, content);
    }

    @Test
    public void showsPageDialogsAndAnswersThePage() throws Exception {
        GeckoView view = openPage();
        // The delegate that the browser set on the view is read from its chromeDelegate field, so
        // that onAlert, onConfirm and onPrompt can be called on it directly.
        java.lang.reflect.Field field = GeckoView.class.getDeclaredField("chromeDelegate");
        field.setAccessible(true);
        GeckoView.ChromeDelegate page = (GeckoView.ChromeDelegate) field.get(view);
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);

        // Each dialog gets its own Answer, so a late answer to one dialog cannot satisfy the check
        // for the next.
        Answer alert = new Answer();
        page.onAlert(view, view.getCurrentBrowser(), "The garden opens at nine", alert);
        assertTrue(browser.until(() -> shown(menu).contains("The garden opens at nine")));
        menu.fireHandleKeyEvent(KeyboardEventEnum.YES);
        assertTrue(browser.until(() -> "confirm".equals(alert.answer)));
        browser.rest();

        Answer confirm = new Answer();
        page.onConfirm(view, view.getCurrentBrowser(), "Leave the garden?", confirm);
        assertTrue(browser.until(() -> shown(menu).contains("Leave the garden?")));
        // NO on a confirm screen must come back to the page as cancel.
        menu.fireHandleKeyEvent(KeyboardEventEnum.NO);
        assertTrue(browser.until(() -> "cancel".equals(confirm.answer)));
        browser.rest();

        Answer prompt = new Answer();
        // The empty default leaves the field blank. The wait lasts until the manager shows an
        // edit-text screen whose field exists and whose window shows the question, and only then
        // is text typed.
        page.onPrompt(view, view.getCurrentBrowser(), "Your name?", "", prompt);
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof com.garleza.browser.fragment.EditTextFragment
                && Browser.find(((android.app.Fragment) Browser.screen(menu)).getView(), android.widget.EditText.class) != null
                && Browser.texts(menu.getWindow().getDecorView()).contains("Your name?")));
        // The text is set on the field itself, and YES then sends it back through
        // confirmWithValue.
        Browser.find(((android.app.Fragment) Browser.screen(menu)).getView(), android.widget.EditText.class).setText("Bob");
        menu.fireHandleKeyEvent(KeyboardEventEnum.YES);
        assertTrue(browser.until(() -> "value Bob".equals(prompt.answer)));
        browser.rest();

        // The dispatcher's listeners map is keyed by event name; it is read to get the listeners
        // registered for Toast:Show.
        java.lang.reflect.Field listeners = EventDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<NativeEventListener> toastListeners = ((Map<String, List<NativeEventListener>>) listeners.get(EventDispatcher.getInstance())).get("Toast:Show");
        // The message is the text the test later waits to see on screen; the nested button object
        // carries the toast's id.
        JSONObject toast = new JSONObject().put("message", "Roses are in bloom").put("button", new JSONObject().put("id", "toast-7"));
        // The browser's page manager is both the chrome delegate and the engine event listener.
        assertTrue(toastListeners.contains(page));
        ((NativeEventListener) page).handleMessage("Toast:Show", new NativeJSObject(toast), null);
        assertTrue(browser.until(() -> shown(menu).contains("Roses are in bloom")));
        // YES on the toast screen answers its button.
        menu.fireHandleKeyEvent(KeyboardEventEnum.YES);
        // The click goes back to the page with the toast's own id (the engine stand-in has no page script to receive it).
        assertTrue(browser.until(() -> browser.delivered.stream().anyMatch(i -> i.getIntExtra("MESSAGE", 0) == GarlezaConstants.MESSAGE_DIALOG
                && i.getIntExtra("TYPE", 0) == GarlezaConstants.DIALOG_TYPE_TOAST && i.getBooleanExtra("CONFIRM", false))));
        // The test waits until the delegate's toastCallBacks SparseArray is empty after the toast
        // is answered.
        java.lang.reflect.Field toasts = page.getClass().getDeclaredField("toastCallBacks");
        toasts.setAccessible(true);
        assertTrue(browser.until(() -> ((android.util.SparseArray<?>) toasts.get(page)).size() == 0));

        // A page's own dialog: a button is read with its words and its kind.
        pageDialog(view, new JSONObject().put("title", "Keep the login?").put("buttons", new org.json.JSONArray().put("Keep").put("Never")));
        // Only the first getRealCount rows are scanned, and the check passes once any of them
        // reads exactly "Keep, button".
        assertTrue(browser.until(() -> Browser.screen(menu) instanceof com.garleza.browser.promptGeneric.ui.FragmentPrompt shown
                && java.util.stream.IntStream.range(0, shown.getRealCount()).mapToObj(shown::getDisplayTextAtPosition).anyMatch("Keep, button"::equals)));
    }

    /** A single-choice list in a page's dialog: the tapped row is the only one answered. */
    @Test
    public void aSingleChoiceListAnswersTheTappedRowAlone() throws Exception {
        GeckoView view = openPage();
        GarlezaBrowserManagerActivity menu = browser.get(GarlezaBrowserManagerActivity.class);
        // Large starts out selected (index 2). The expected list [1] therefore shows that tapping
        // Medium, the second row, replaces the preselected row rather than adding to it.
        pageDialog(view, new JSONObject().put("title", "Size").put("choiceMode", "single").put("listitems", new org.json.JSONArray()
                .put(new JSONObject().put("label", "Small")).put(new JSONObject().put("label", "Medium"))
                .put(new JSONObject().put("label", "Large").put("selected", true))));
        // The assertion requires tap to report success for the row labelled Medium.
        assertTrue(browser.tap(menu, "Medium"));
        // The answer is the generic-prompt message that goes back to the page's activity.
        java.util.function.Supplier<Intent> answer = () -> browser.delivered.stream().filter(i -> i.getIntExtra("MESSAGE", 0) == GarlezaConstants.MESSAGE_GENERIC_PROMPT
                && i.getComponent().getClassName().equals(GarlezaBrowserActivity.class.getName())).findFirst().orElse(null);
        assertTrue(browser.until(() -> answer.get() != null));
        // The reply is JSON text: list holds the chosen row indices and button holds a button
        // index, here expected to be 1.
        JSONObject result = new JSONObject(answer.get().getStringExtra("GENRIC_PROMPT_MESSAGE"));
        assertEquals("[1]", result.getJSONArray("list").toString());
        assertEquals(1, result.getInt("button"));
    }

    /** A week field of a page's dialog: week 1 that starts in December is answered with its own year. */
    @Test
    public void aWeekFieldKeepsTheYearOfItsWeek() throws Exception {
        // The Prompt is built from JSON text with one week input, whose id "when" becomes the key
        // of its result.
        com.garleza.browser.promptGeneric.Prompt prompt = new com.garleza.browser.promptGeneric.Prompt(new JSONObject().put("inputs",
                new org.json.JSONArray().put(new JSONObject().put("type", "week").put("id", "when").put("value", "2025-W01"))).toString());
        // Week 2025-W01 begins on Monday 30 December 2024, so the result must still say 2025-W01
        // rather than take the year of its first day.
        assertEquals("2025-W01", prompt.computeResult(null).getString("when"));
    }

    /** The text of the dialog screen the manager shows, empty if it shows another screen. */
    private static String shown(GarlezaBrowserManagerActivity menu) {
        // Only a TextViewFragment counts as a dialog screen; while another screen is up, the
        // callers' contains checks fail and until keeps waiting.
        Object screen = Browser.screen(menu);
        return screen instanceof TextViewFragment ? Browser.texts(((TextViewFragment) screen).getView()) : "";
    }
}
