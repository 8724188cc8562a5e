/*
 * Callback that receives each Gecko reply paired with the BrowserAction that was sent.
 */
package com.garleza.browser.manager;

import org.mozilla.gecko.util.NativeJSObject;

public interface BrowserActionManagerListener {

    void actionResponse(BrowserAction browserAction,
            NativeJSObject nativeJSObjectResponse);

}
