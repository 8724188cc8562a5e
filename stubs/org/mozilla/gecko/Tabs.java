package org.mozilla.gecko;

import java.util.ArrayList;
import java.util.List;

/**
 * Gecko engine stand-in: the list of open tabs and the selected one.
 */
public class Tabs {
    public static final int LOADURL_NEW_TAB = 4;

    public enum TabEvents { CLOSED, START, LOADED, LOCATION_CHANGE, SELECTED, ADDED, TITLE }

    public interface OnTabsChangedListener {
        void onTabChanged(Tab tab, TabEvents tabEvents, Object data);
    }

    private static final Tabs INSTANCE = new Tabs();
    private static final List<OnTabsChangedListener> LISTENERS = new ArrayList<>();

    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private GeckoView view;

    public static Tabs getInstance() {
        return INSTANCE;
    }

    public static void registerOnTabsChangedListener(final OnTabsChangedListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    static void notify(final Tab tab, final TabEvents event, final Object data) {
        final List<OnTabsChangedListener> copy;
        synchronized (LISTENERS) {
            copy = new ArrayList<>(LISTENERS);
        }
        for (final OnTabsChangedListener listener : copy) {
            listener.onTabChanged(tab, event, data);
        }
    }

    synchronized Tab add(final GeckoView view, final String url) {
        this.view = view;
        final Tab tab = new Tab(view, url);
        tabs.add(tab);
        selected = tab;
        return tab;
    }

    synchronized void select(final Tab tab) {
        if (tabs.contains(tab)) {
            selected = tab;
            view = tab.view;
        }
    }

    synchronized void detach(final GeckoView gone) {
        tabs.removeIf(tab -> tab.view == gone);
        if (selected != null && selected.view == gone) {
            selected = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
        }
        if (view == gone) {
            view = selected == null ? null : selected.view;
        }
    }

    public synchronized boolean isAttached() {
        return view != null;
    }

    public synchronized Tab getSelectedTab() {
        return selected;
    }

    public synchronized Tab getTab(final int id) {
        for (final Tab tab : tabs) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    public synchronized Tab selectTab(final int id) {
        final Tab tab = getTab(id);
        if (tab != null) {
            selected = tab;
            if (tab.page != null) {
                tab.view.showPage(tab);
            } else {
                tab.doReload();
            }
        }
        return tab;
    }

    public void closeTab(final Tab tab) {
        if (tab == null) {
            return;
        }
        synchronized (this) {
            tabs.remove(tab);
            if (selected == tab) {
                selected = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
            }
        }
        tab.view.abort(tab);
        notify(tab, TabEvents.CLOSED, null);
    }

    /** Loads the address in the selected tab (a new one when there is none). */
    public Tab loadUrl(final String url) {
        return loadUrl(url, 0);
    }

    public Tab loadUrl(final String url, final int flags) {
        final Tab tab;
        synchronized (this) {
            if (view == null) {
                return null;
            }
            if ((flags & LOADURL_NEW_TAB) != 0 || selected == null) {
                tab = add(view, url);
                view.setCurrentBrowser(tab.browser);
            } else {
                tab = selected;
            }
        }
        tab.view.load(tab, url);
        return tab;
    }
}
