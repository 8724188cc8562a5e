/*
 * Keeps loaded message bodies in a map keyed by message URI, with every access synchronized on the
 * manager. Entries stay until removed one by one or all dropped on low memory.
 */
package com.garleza.sms.imported.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * Cache of loaded message bodies, keyed by message URI.
 */
public class PduLoaderManager {
    private final HashMap<Uri, Object> mCache = new HashMap<>();

    public PduLoaderManager(Context context) {
    }

    public synchronized void put(Uri uri, Object pdu) {
        mCache.put(uri, pdu);
    }

    public synchronized Object get(Uri uri) {
        return mCache.get(uri);
    }

    public synchronized void removePdu(Uri uri) {
        mCache.remove(uri);
    }

    public synchronized void onLowMemory() {
        mCache.clear();
    }
}
