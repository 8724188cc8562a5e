package com.garleza.browser.manager;

import org.mozilla.gecko.util.GeckoRequest;
import org.mozilla.gecko.util.NativeJSObject;

/**
 * Sends one BrowserAction to Gecko as a "Garleza" request and routes the reply back to the
 * manager together with the action that caused it.
 */
class BrowserActionGeckoRequest extends GeckoRequest {

    private final BrowserActionManager browserActionManager;
    private final BrowserAction browserAction;

    public BrowserActionGeckoRequest(BrowserActionManager browserActionManager,
            BrowserAction browserAction) {
        // toJSON runs before any check, so a null browserAction throws here.
        super("Garleza", browserAction.toJSON());

        if (browserActionManager == null) {
            throw new NullPointerException("browserActionManager musn't be null !");
        }

        this.browserActionManager = browserActionManager;
        this.browserAction = browserAction;
    }

    /**
     * @see org.mozilla.gecko.util.GeckoRequest#onResponse(org.mozilla.gecko.util.NativeJSObject)
     */
    @Override
    public void onResponse(NativeJSObject nativeJSObjectResponse) {
        browserActionManager.fireResponse(this.browserAction, nativeJSObjectResponse);
    }

}
