package org.mozilla.gecko.util;

import org.json.JSONObject;

/** Gecko engine stand-in: a request on a named channel; the answer comes to onResponse. */
public abstract class GeckoRequest {

    private final String name;
    private final JSONObject data;

    public GeckoRequest(final String name, final JSONObject data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }

    public abstract void onResponse(NativeJSObject nativeJSObjectResponse);
}
