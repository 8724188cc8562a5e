package org.mozilla.gecko.util;

import org.json.JSONObject;

/**
 * Gecko engine stand-in (no engine here): a message object from the page side, backed by JSON.
 */
public class NativeJSObject {

    private final JSONObject json;

    public NativeJSObject(final JSONObject json) {
        this.json = json;
    }

    public NativeJSObject optObject(final String name, final NativeJSObject fallback) {
        final JSONObject object = json.optJSONObject(name);
        return object == null ? fallback : new NativeJSObject(object);
    }

    public String getString(final String name) {
        return json.optString(name, null);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
