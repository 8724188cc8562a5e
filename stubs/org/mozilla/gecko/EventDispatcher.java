package org.mozilla.gecko;

import org.json.JSONObject;
import org.mozilla.gecko.util.NativeEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gecko engine stand-in: named engine events and their listeners. The stand-in page sends none
 * of these events, so registrations are only kept.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final Map<String, List<NativeEventListener>> listeners = new HashMap<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void registerGeckoThreadListener(final NativeEventListener listener, final String... events) {
        for (final String event : events) {
            List<NativeEventListener> list = listeners.get(event);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(event, list);
            }
            list.add(listener);
        }
    }

    public synchronized void unregisterGeckoThreadListener(final NativeEventListener listener, final String... events) {
        for (final String event : events) {
            final List<NativeEventListener> list = listeners.get(event);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Answers a prompt of the engine; no prompt is ever open in the stand-in. */
    public static void sendResponse(final JSONObject message, final JSONObject response) {
    }
}
