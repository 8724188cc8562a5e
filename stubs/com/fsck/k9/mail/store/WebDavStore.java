package com.fsck.k9.mail.store;

import com.fsck.k9.mail.Store;

/**
 * K-9 Mail replacement (stubs/), plain stand-in: the app only tests `instanceof WebDavStore`.
 * No WebDAV (Exchange) server is provided, so no account ever gets one.
 */
public abstract class WebDavStore extends Store {
}
