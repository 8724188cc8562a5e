/*
 * Pages are fetched and parsed in Java rather than run by the engine. A load posts its start to
 * the main thread, fetches on a worker thread, then posts the result back. There the tab's page
 * and URL, the focused entry and the reader position are replaced before the delegates hear the
 * title and stop. Requests, touches and typed text act on the parsed document and answer through
 * scriptMessage, which wraps each reply in a Bundle under its key.
 */
package org.mozilla.gecko;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.mozilla.gecko.gfx.ImmutableViewportMetrics;
import org.mozilla.gecko.util.GeckoRequest;
import org.mozilla.gecko.util.NativeJSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gecko engine stand-in: the page view. It loads pages with StandInPage (HTTP + jsoup), tells
 * the content delegate when a page starts, gets its title and stops, and answers the browser
 * code's "Garleza" requests (page size, HTML tree, clicks, typed text, downloads) the way the
 * engine's page script does, as script messages to the chrome delegate. No rendering, no script.
 */
public class GeckoView extends View {

    public interface ChromeDelegate {
        void onReady(GeckoView view);

        void onAlert(GeckoView view, Browser browser, String message, PromptResult result);

        void onConfirm(GeckoView view, Browser browser, String message, PromptResult result);

        void onPrompt(GeckoView view, Browser browser, String message, String defaultValue, PromptResult result);

        void onDebugRequest(GeckoView view, PromptResult result);

        void onScriptMessage(GeckoView view, Bundle data, MessageResult result);
    }

    public interface ContentDelegate {
        void onPageStart(GeckoView view, Browser browser, String url);

        void onPageStop(GeckoView view, Browser browser, boolean success);

        void onPageShow(GeckoView view, Browser browser);

        void onReceivedTitle(GeckoView view, Browser browser, String title);

        void onReceivedFavicon(GeckoView view, Browser browser, String url, int size);
    }

    /** A page session, tied to one tab. */
    public class Browser {
        final Tab tab;
        volatile int generation;
        /** Between the page start and its stop. */
        volatile boolean loading;

        Browser(final Tab tab) {
            this.tab = tab;
        }

        public void loadUrl(final String url) {
            load(tab, url);
        }

        public void stop() {
            abort(tab);
        }
    }

    /** The answer to a page dialog (the stand-in runs no script, so nothing waits on it). */
    public static class PromptResult {
        public void confirm() {
        }

        public void confirmWithValue(final String value) {
        }

        public void cancel() {
        }
    }

    public static class MessageResult {
    }

    public class PanZoomController {
        public void scrollTo(final float x, final float y) {
            GeckoView.this.scrollTo((int) x, (int) y);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PanZoomController panZoomController = new PanZoomController();
    private volatile ChromeDelegate chromeDelegate;
    private volatile ContentDelegate contentDelegate;
    private Browser currentBrowser;
    /** The entry that has the focus (clicked), which typed text goes to. */
    volatile Element focused;
    /** The reader's position in the page (GeckoAccessibility), -1 before the first element. */
    int accessibilityIndex = -1;

    public GeckoView(final Context context) {
        super(context);
    }

    public void setChromeDelegate(final ChromeDelegate chromeDelegate) {
        this.chromeDelegate = chromeDelegate;
        if (chromeDelegate != null) {
            Tabs.getInstance().attach(this);
            main.post(() -> {
                final ChromeDelegate delegate = this.chromeDelegate;
                if (delegate != null) delegate.onReady(this);
            });
        }
    }

    public void setContentDelegate(final ContentDelegate contentDelegate) {
        this.contentDelegate = contentDelegate;
    }

    public void setZoomConstraints(final ZoomConstraints zoomConstraints) {
    }

    public void importScript(final String url) {
        // The page script's part is played by this class (request).
    }

    protected void handleGenericPrompt(final JSONObject content) {
    }

    public boolean notifyIMEContext(final int state, final String typeHint, final String modeHint, final String actionHint) {
        return false;
    }

    public ImmutableViewportMetrics getViewportMetrics() {
        return new ImmutableViewportMetrics(getScrollX(), getScrollY(), getScrollX() + Math.max(getWidth(), StandInPage.WIDTH),
                getScrollY() + Math.max(getHeight(), StandInPage.ROW * 10));
    }

    public PanZoomController getPanZoomController() {
        return panZoomController;
    }

    public synchronized Browser getCurrentBrowser() {
        return currentBrowser;
    }

    public Browser addBrowser(final String url) {
        final Tab tab = Tabs.getInstance().add(this, url);
        synchronized (this) {
            currentBrowser = tab.browser;
        }
        load(tab, url);
        return tab.browser;
    }

    public synchronized void setCurrentBrowser(final Browser browser) {
        currentBrowser = browser;
        if (browser != null) {
            Tabs.getInstance().select(browser.tab);
        }
    }

    public void removeBrowser(final Browser browser) {
        if (browser != null) {
            Tabs.getInstance().closeTab(browser.tab);
        }
        synchronized (this) {
            if (currentBrowser == browser) currentBrowser = null;
        }
    }

    public void destroy() {
        Tabs.getInstance().detach(this);
        chromeDelegate = null;
        contentDelegate = null;
    }

    StandInPage page() {
        final Tab tab = Tabs.getInstance().getSelectedTab();
        return tab == null || tab.view != this ? null : tab.page;
    }

    /** Loads an address in a tab: start, fetch off the main thread, then title and stop. */
    void load(final Tab tab, final String url) {
        final Browser browser = tab.browser;
        // Each load or abort raises the generation, and every queued step of an older load
        // compares its copy and quits. So after two quick loads only the second one reaches
        // onReceivedTitle and onPageStop.
        final int generation = ++browser.generation;
        main.post(() -> {
            if (generation != browser.generation) return;
            tab.setURL(url);
            final ContentDelegate delegate = contentDelegate;
            browser.loading = true;
            if (delegate != null) delegate.onPageStart(this, browser, url);
            if (generation != browser.generation) return;
            new Thread(() -> {
                StandInPage page;
                boolean success = true;
                try {
                    // Only addresses starting with "http" (which includes https) are fetched. Any
                    // other address, or null, gets an empty page that still counts as a success,
                    // while the engine would open other schemes too. A failed fetch gives an empty
                    // page with success false.
                    page = url == null || !url.startsWith("http") ? StandInPage.empty(url) : StandInPage.load(url);
                } catch (final Exception e) {
                    page = StandInPage.empty(url);
                    success = false;
                }
                final StandInPage loaded = page;
                final boolean ok = success;
                main.post(() -> {
                    if (generation != browser.generation) return;
                    browser.loading = false;
                    tab.page = loaded;
                    tab.setURL(loaded.url == null ? url : loaded.url);
                    // Focus and reader position are cleared only once the new document is in
                    // place, so typed text never lands on an element of the old page.
                    focused = null;
                    accessibilityIndex = -1;
                    final ContentDelegate current = contentDelegate;
                    if (current != null) {
                        current.onReceivedTitle(this, browser, loaded.title());
                        current.onPageStop(this, browser, ok);
                    }
                    Tabs.notify(tab, Tabs.TabEvents.LOADED, null);
                });
            }, "GeckoStandInLoad").start();
        });
    }

    /** A tab closed while its page loads: the load ends there, unsuccessful. */
    void abort(final Tab tab) {
        final Browser browser = tab.browser;
        // The generation bump alone makes the pending steps of the running load quit.
        // onPageStop(false) is posted only if the start step had already set loading, so an abort
        // queued before it sends no stop at all.
        browser.generation++;
        if (browser.loading) {
            browser.loading = false;
            main.post(() -> {
                final ContentDelegate delegate = contentDelegate;
                if (delegate != null) delegate.onPageStop(this, browser, false);
            });
        }
    }

    /** Shows a tab whose page is already loaded (tab switch). */
    void showPage(final Tab tab) {
        main.post(() -> {
            accessibilityIndex = -1;
            final ChromeDelegate delegate = chromeDelegate;
            if (delegate != null) scriptMessage("GARLEZA_TAB_CHANGED", new Bundle());
        });
    }

    void scriptMessage(final String key, final Bundle value) {
        final ChromeDelegate delegate = chromeDelegate;
        if (delegate != null) {
            final Bundle data = new Bundle();
            data.putBundle(key, value);
            delegate.onScriptMessage(this, data, new MessageResult());
        }
    }

    /** The page script's side of the "Garleza" channel. */
    void request(final GeckoRequest request) {
        final JSONObject data = request.getData();
        final String action = data.optString("action");
        final JSONObject parameter = data.optJSONObject("parameter");
        final StandInPage page = page();
        switch (action) {
            case "PAGE_LOADED":
                if (page != null) {
                    final Bundle size = new Bundle();
                    size.putInt("width", StandInPage.WIDTH);
                    size.putInt("height", page.height());
                    scriptMessage("PAGE_LOADED", size);
                }
                break;
            case "HTML_TREE":
                if (page != null) scriptMessage("HTML_TREE", page.tree());
                break;
            case "NEXT_CLICK_WILL_BE_SPECIAL_TREE":
                if (page != null) scriptMessage("SPECIAL_HTML_TREE", page.tree());
                break;
            case "STOP":
                scriptMessage("STOP", new Bundle());
                break;
            case "SIMULATE_CLICK":
                if (page != null && parameter != null) {
                    final Element element = page.document.getElementById(parameter.optString("id"));
                    if (element != null) main.post(() -> click(page, element));
                }
                break;
            case "INJECT_TEXT":
                if (page != null && parameter != null) {
                    Element element = page.document.getElementById(parameter.optString("id"));
                    if (element == null) element = focused;
                    setValue(element, parameter.optString("text"));
                }
                break;
            case "VALID_INPUT":
                if (page != null && focused != null) submit(focused);
                break;
            case "START_DOWNLOAD":
                if (parameter != null) download(parameter.optString("url"), parameter.optString("path"));
                break;
            default:
                break;
        }
        // Every action, known or not, is answered at once with an empty object, after any script
        // message it sent.
        request.onResponse(new NativeJSObject(new JSONObject()));
    }

    /** Typed text (IME) goes to the focused entry. */
    void compose(final String text) {
        setValue(focused, text);
    }

    private static void setValue(final Element element, final String text) {
        if (element == null) return;
        if ("textarea".equals(element.tagName())) element.text(text);
        else element.attr("value", text);
    }

    private void submit(final Element entry) {
        final Element form = entry.closest("form");
        if (form == null) return;
        final StringBuilder url = new StringBuilder(form.hasAttr("action") ? form.absUrl("action") : page().url);
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        try {
            for (final Element field : form.select("input[name], textarea[name], select[name]")) {
                final String type = field.attr("type");
                if ("submit".equals(type) || "button".equals(type)) continue;
                url.append(separator).append(URLEncoder.encode(field.attr("name"), "UTF-8")).append('=')
                        .append(URLEncoder.encode("textarea".equals(field.tagName()) ? field.text() : field.attr("value"), "UTF-8"));
                separator = '&';
            }
        } catch (final java.io.UnsupportedEncodingException e) {
            return;
        }
        final Tab tab = Tabs.getInstance().getSelectedTab();
        if (tab != null) load(tab, url.toString());
    }

    /** A click on an element: reported as CLICK_ON; a link opens, an entry takes the focus. */
    void click(final StandInPage page, final Element element) {
        scriptMessage("CLICK_ON", page.node(element, 0));
        final String kind = StandInPage.kind(element);
        if ("link".equals(kind)) {
            final Tab tab = Tabs.getInstance().getSelectedTab();
            if (tab != null) load(tab, element.absUrl("href"));
        } else if ("entry".equals(kind) || "password text".equals(kind)) {
            focused = element;
            final String hint = element.closest("form") != null ? "go" : "";
            final String type = "password text".equals(kind) ? "password" : "text";
            main.postDelayed(() -> notifyIMEContext(1, type, "", hint), 300);
        } else if ("button".equals(kind) && focused != null) {
            submit(focused);
        }
    }

    /**
     * The element under the finger is reported (CLICK_ON) as soon as the finger goes down, so that
     * a long press reads it; the click itself (link, entry, button) happens when the finger goes up.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            final StandInPage page = page();
            if (page != null) {
                final Element element = page.at(event.getX() + getScrollX(), event.getY() + getScrollY());
                if (element != null && action == MotionEvent.ACTION_DOWN) {
                    scriptMessage("CLICK_ON", page.node(element, 0));
                } else if (element != null) {
                    click(page, element);
                }
            }
        }
        return true;
    }

    /** Downloads a file for the browser, reporting progress as the page script does. */
    private void download(final String url, final String path) {
        new Thread(() -> {
            int current = 0;
            int total = 0;
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength gives -1 when the size is unknown, which becomes 0 here.
                // Progress is reported once, after the whole file is written, and max(total,
                // current) keeps the reported total from falling below the bytes read.
                total = Math.max(0, connection.getContentLength());
                final File file = new File(path);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        current += read;
                    }
                }
                progress(current, Math.max(total, current), path);
            } catch (final Exception e) {
                final Bundle issue = new Bundle();
                issue.putString("url", url);
                issue.putString("reason", String.valueOf(e));
                scriptMessage("DOWNLOAD_ISSUE", issue);
            }
        }, "GeckoStandInDownload").start();
    }

    private void progress(final int current, final int total, final String path) {
        final Bundle bundle = new Bundle();
        bundle.putInt("current", current);
        bundle.putInt("total", total);
        bundle.putString("destinationPath", path);
        scriptMessage("DOWNLOAD_PROGRESS", bundle);
    }
}
