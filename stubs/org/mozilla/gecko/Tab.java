package org.mozilla.gecko;

/**
 * Gecko engine stand-in: one tab. It holds the page shown and loads new ones through its view.
 */
public class Tab {
    private static int nextId = 1;

    private final int id;
    private volatile String url;
    final GeckoView view;
    final GeckoView.Browser browser;
    volatile StandInPage page;

    Tab(final GeckoView view, final String url) {
        synchronized (Tab.class) {
            this.id = nextId++;
        }
        this.view = view;
        this.url = url;
        this.browser = view.new Browser(this);
    }

    public String getURL() {
        return url;
    }

    void setURL(final String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void doReload() {
        if (url != null) {
            view.load(this, url);
        }
    }
}
