/*
 * Keeps thumbnails in a map keyed by part URI, with every access synchronized on the manager.
 * Nothing is evicted except by removeThumbnail or the full clear on low memory.
 */
package com.garleza.sms.imported.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;

/**
 * Cache of image thumbnails, keyed by part URI.
 */
public class ThumbnailManager {
    private final HashMap<Uri, Bitmap> mCache = new HashMap<>();

    public ThumbnailManager(Context context) {
    }

    public synchronized void put(Uri uri, Bitmap bitmap) {
        mCache.put(uri, bitmap);
    }

    public synchronized Bitmap get(Uri uri) {
        return mCache.get(uri);
    }

    public synchronized void removeThumbnail(Uri uri) {
        mCache.remove(uri);
    }

    public synchronized void onLowMemory() {
        mCache.clear();
    }
}
