/*
 * A process-wide singleton that ties the cache database to JPEG thumbnail files kept in a
 * galleryCache folder under the app's cache directory. initialize must run with a context before
 * any other method, because they all use the database or the context it sets. Reads check the
 * database row, then decode the file. Writes compress the bitmap to a file first and keep it only
 * if the database row is then saved or updated. close either closes the database or starts a
 * background verification thread, which prunes stale entries and closes the database when it
 * finishes.
 */
package com.garleza.photo.gallery2.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GalleryGridCacheManager {

    private static final GalleryGridCacheManager INSTANCE = new GalleryGridCacheManager();
    private GalleryGridCacheDatabase galleryGridCacheDatabase;
    private Context context;

    private GalleryGridCacheManager() {
    }

    /**
     * Returns the single eagerly created instance, which holds no database or context until
     * initialize runs.
     */
    public static GalleryGridCacheManager i() {
        return INSTANCE;
    }

    /**
     * Calling this again replaces the database helper with a new one built on the new context.
     */
    public void initialize(Context context) {
        this.context = context;
        galleryGridCacheDatabase = new GalleryGridCacheDatabase(this.context);
    }

    /**
     * With true, the database stays open until the background thread finishes and calls
     * close(false).
     */
    public void close(boolean checkCache) {
        if (!checkCache) {
            galleryGridCacheDatabase.close();
        }else{
            CacheVerificatorBackgroundThread cacheVerificatorBackgroundThread = new CacheVerificatorBackgroundThread();
            cacheVerificatorBackgroundThread.setContext(context);
            cacheVerificatorBackgroundThread.start();
        }
    }

    /**
     * Returns null when no row exists, when the stored size or modification date differs from the
     * item's, or when the cached file is missing. Whenever a row exists the item is synchronized
     * with it first. In the up-to-date case, the file path is then read from the item's image
     * cache URI.
     */
    public Bitmap getCachedImage(GalleryGridItem galleryGridItem) {
        Bitmap bitmap = null;
        boolean isCachedImageExist = galleryGridCacheDatabase.isCacheImageExist(galleryGridItem);
        if (isCachedImageExist) {
            boolean isCachedImageExistButNeedUpdate = galleryGridCacheDatabase.isCacheImageExistButNeedUpdate(galleryGridItem);
            if (isCachedImageExistButNeedUpdate) {
                galleryGridCacheDatabase.synchronize(galleryGridItem);
            } else {
                galleryGridCacheDatabase.synchronize(galleryGridItem);
                File cachedImage = new File(galleryGridItem.getImageCacheUri().toString());
                if (cachedImage.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Requests a bitmap that callers can modify in place.
                    options.inMutable = true;
                    bitmap = BitmapFactory.decodeFile(cachedImage.getAbsolutePath(), options);
                }
            }
        }
        return bitmap;
    }

    public boolean saveCachedImage(GalleryGridItem galleryGridItem, Bitmap bitmap) {
        File cachedDir = new File(context.getCacheDir().getAbsolutePath() + "/galleryCache/");
        if (!cachedDir.exists()) {
            cachedDir.mkdir();
        }
        String filename = context.getCacheDir().getAbsolutePath() + "/galleryCache/" + galleryGridItem.getImageUri().toString().replace("/", "_");
        FileOutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(filename);
            // A recycled bitmap is not compressed, so ok stays false and the created file is
            // deleted below.
            if (!bitmap.isRecycled())
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                ok = false;
                e.printStackTrace();
            }
        }

        if (ok) {
            galleryGridItem.setImageCacheUri(Uri.parse(filename));
            // A URI that already has a row is updated by cache id, so the item must carry that
            // row's id; a new URI is inserted instead.
            if (galleryGridCacheDatabase.isCacheImageExist(galleryGridItem)) {
                ok = galleryGridCacheDatabase.updateGalleryGridItem(galleryGridItem);
            } else {
                ok = galleryGridCacheDatabase.saveGalleryGridItem(galleryGridItem);
            }
            if (!ok) {
                File imageCache = new File(filename);
                if (imageCache.exists()) {
                    imageCache.delete();
                }
            }
        } else {
            File imageCache = new File(filename);
            if (imageCache.exists()) {
                imageCache.delete();
            }
        }
        return ok;
    }

    /**
     * Deletes the row by cache id, then the cached file. When the file exists, the returned value
     * reflects only the file deletion.
     */
    public boolean deleteFromCache(GalleryGridItem galleryGridItem) {
        boolean result = galleryGridCacheDatabase.deleteGridItem(galleryGridItem);
        File cachedImage = new File(galleryGridItem.getImageCacheUri().toString());
        if (cachedImage.exists()) {
            result = cachedImage.delete();
        }
        return result;
    }

    public List<GalleryGridItem> listCachedGalleryGridItems() {
        return galleryGridCacheDatabase.listGalleryGridItemCache();
    }

    /**
     * Removes each cached entry whose source path, taken from the image URI string, does not exist
     * as a file.
     */
    public void checkDbCache(List<GalleryGridItem> galleryGridItemCache) {
        for (GalleryGridItem galleryGridItem : galleryGridItemCache) {
            File cacheFile = new File(galleryGridItem.getImageUri().toString());
            if (!cacheFile.exists()) {
                GalleryGridCacheManager.i().deleteFromCache(galleryGridItem);
            }
        }
    }

    /**
     * Deletes each file in galleryCache whose absolute path matches none of the listed items'
     * cache paths, which removes thumbnails that no row refers to.
     */
    public void checkFilesCache(List<GalleryGridItem> galleryGridItemCache) {
        File cachedDir = new File(context.getCacheDir().getAbsolutePath() + "/galleryCache/");
        if (cachedDir.exists() && cachedDir.isDirectory()) {
            File[] all = cachedDir.listFiles();
            for (File file : all) {
                boolean delete = true;
                for (GalleryGridItem galleryGridItem : galleryGridItemCache) {
                    if (file.getAbsolutePath().equals(galleryGridItem.getImageCacheUri().toString())) {
                        delete = false;
                    }
                }
                if (delete) {
                    file.delete();
                }
            }
        }
    }
}
