package org.mozilla.gecko.util;

/** Gecko engine stand-in: receives the engine's named events. */
public interface NativeEventListener {
    void handleMessage(String event, NativeJSObject message, EventCallback callback);
}
