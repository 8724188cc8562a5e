/*
 * Only a kind, a name and text are kept: the IME factories drop their start and end offsets, which
 * Gecko's events carry to the engine.
 */
package org.mozilla.gecko;

/** Gecko engine stand-in: an event for the engine; only broadcasts and IME text are acted on. */
public class GeckoEvent {
    final String type;
    final String name;
    final String data;

    private GeckoEvent(final String type, final String name, final String data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }

    public static GeckoEvent createIMESelectEvent(final int start, final int end) {
        return new GeckoEvent("IME_SELECT", null, null);
    }

    public static GeckoEvent createIMECompositionEvent(final int start, final int end) {
        return new GeckoEvent("IME_COMPOSITION", null, null);
    }


    public static GeckoEvent createIMEComposeEvent(final int start, final int end, final String text) {
        return new GeckoEvent("IME_COMPOSE", null, text);
    }

    public static GeckoEvent createAppBackgroundingEvent() {
        return new GeckoEvent("APP_BACKGROUNDING", null, null);
    }

    public static GeckoEvent createAppForegroundingEvent() {
        return new GeckoEvent("APP_FOREGROUNDING", null, null);
    }

    public static GeckoEvent createNoOpEvent() {
        return new GeckoEvent("NOOP", null, null);
    }

    public static GeckoEvent createBroadcastEvent(final String subject, final String data) {
        return new GeckoEvent("BROADCAST", subject, data);
    }

    @Override
    public String toString() {
        return "GeckoEvent " + type + (name == null ? "" : " " + name) + (data == null ? "" : " " + data);
    }
}
