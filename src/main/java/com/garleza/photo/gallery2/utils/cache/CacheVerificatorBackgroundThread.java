/*
 * Reconciles the image cache with the device's media store on its own thread. Each cached entry
 * whose image URI is not among the media store items is deleted, then the database and file checks
 * run on the cached list, and the cache manager's database is closed whatever happens. The context
 * must be set before start, because run passes it to the media store query.
 */
package com.garleza.photo.gallery2.utils.cache;

import android.content.Context;

import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.utils.GalleryGridMediaStoreHelper;

import java.util.List;

public class CacheVerificatorBackgroundThread extends Thread {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Matches on image URI equality only. A null item or a null item URI counts as absent, and
     * list entries that are null or have a null URI are skipped.
     */
    private boolean itemPresentInList(GalleryGridItem item, List<GalleryGridItem> items) {
        if (item == null || item.getImageUri() == null) {
            return false;
        }
        for (GalleryGridItem temporaryItem : items) {
            if (temporaryItem == null || temporaryItem.getImageUri() == null)
                continue;
            if (temporaryItem.getImageUri().equals(item.getImageUri())) {
                return true;
            }
        }
        return false;
    }

    public void run() {
        try {
            List<GalleryGridItem> mediastoreItems = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);
            List<GalleryGridItem> cacheItems = GalleryGridCacheManager.i().listCachedGalleryGridItems();
            for (GalleryGridItem cacheItem : cacheItems) {
                if (!itemPresentInList(cacheItem, mediastoreItems)) {
                    GalleryGridCacheManager.i().deleteFromCache(cacheItem);
                }
            }
            // The same cacheItems list, including entries just deleted above, is passed to both
            // checks.
            GalleryGridCacheManager.i().checkDbCache(cacheItems);
            GalleryGridCacheManager.i().checkFilesCache(cacheItems);
        }finally {
            // Passing false closes the database directly instead of starting another verification
            // thread, so the check does not restart itself.
            GalleryGridCacheManager.i().close(false);
        }
    }

}
