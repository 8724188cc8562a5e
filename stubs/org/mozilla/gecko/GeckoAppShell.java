package org.mozilla.gecko;

import org.mozilla.gecko.util.GeckoRequest;

/**
 * Gecko engine stand-in: the entry points into the engine. Requests go to the selected tab's
 * view (GeckoView.request); typed text goes to its focused entry.
 */
public final class GeckoAppShell {
    private static volatile boolean voxMode;
    private static volatile ContextGetter contextGetter;

    private GeckoAppShell() {
    }

    public static void setVoxMode(final boolean vox) {
        voxMode = vox;
    }

    public static void setContextGetter(final ContextGetter getter) {
        contextGetter = getter;
    }

    public static void ensureCrashHandling() {
    }

    public static void sendEventToGecko(final GeckoEvent event) {
        if ("IME_COMPOSE".equals(event.type)) {
            final Tab tab = Tabs.getInstance().getSelectedTab();
            if (tab != null) {
                tab.view.compose(event.data);
            }
        }
    }

    public static void notifyIME(final int type) {
    }

    public static void killAnyZombies() {
    }

    public static void sendRequestToGecko(final GeckoRequest request) {
        final Tab tab = Tabs.getInstance().getSelectedTab();
        if (tab != null) {
            tab.view.request(request);
        }
    }
}
