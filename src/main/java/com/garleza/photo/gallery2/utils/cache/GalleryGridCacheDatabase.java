/*
 * Stores one row per cached thumbnail in a single SQLite table, GalleryGridCache. Each row has an
 * autoincrement id and is found by the source image URI string stored in image_path. Lookups query
 * by image_path, use only the first matching row and close the cursor before returning, while
 * listing reads every row. Rows become GalleryGridItem objects through one shared cursor mapper,
 * and inserts and updates write the same nine non-id fields from an item. Updates and deletes
 * address a row by the cache id that an insert writes back onto the item.
 */
package com.garleza.photo.gallery2.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridCacheDatabase extends SQLiteOpenHelper {

    /**
     * Projection used by every query. The mapper looks columns up by name, so this order need not
     * match the CREATE TABLE order, where mime_type comes last.
     */
    public static final String[] COLUMNS = new String[]{"id",
            "image_path",
            "date_added",
            "date_modified",
            "size",
            "mime_type",
            "mediastore_id",
            "image_cache_path",
            "display_name",
            "date_taken"
    };
    private final Context context;

    public GalleryGridCacheDatabase(Context context) {
        // Uses database file name and schema version 1. SQLiteOpenHelper calls onCreate once, the
        // first time the file is opened, and calls onUpgrade only if this number is raised.
        super(context, "GalleryGridCacheDatabase.db", null, 1);
        this.context = context;
    }

    /**
     * Builds the CREATE TABLE statement by concatenation. For example the id column becomes "id
     * integer primary key autoincrement, ", and the mime_type column closes the parenthesis.
     */
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createDbRequest = new StringBuilder();
        createDbRequest.append("CREATE TABLE ").append("GalleryGridCache").append(" (");
        createDbRequest.append("id").append(" ").append("integer primary key autoincrement").append(", ");
        createDbRequest.append("image_path").append(" ").append("text").append(", ");
        createDbRequest.append("date_added").append(" ").append("integer").append(", ");
        createDbRequest.append("date_modified").append(" ").append("integer").append(", ");
        createDbRequest.append("size").append(" ").append("integer").append(", ");
        createDbRequest.append("mediastore_id").append(" ").append("integer").append(", ");
        createDbRequest.append("image_cache_path").append(" ").append("text").append(", ");
        createDbRequest.append("display_name").append(" ").append("text").append(", ");
        createDbRequest.append("date_taken").append(" ").append("integer").append(", ");
        createDbRequest.append("mime_type").append(" ").append("text").append(") ");
        db.execSQL(createDbRequest.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when at least one row has image_path equal to the item's URI string. The item
     * and its URI must be non-null, since toString is called on the URI.
     */
    public boolean isCacheImageExist(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("GalleryGridCache",
                COLUMNS,
                "image_path" + "=? ",
                new String[]{galleryGridItem.getImageUri().toString()},
                null,
                null,
                null,
                null
        );
        boolean result = false;
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
            result = true;
            cursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true only when a row exists for the same URI and its stored size or date_modified
     * differs from the item's. For example, a stored size of 2048 against a current 4096 gives
     * true, while equal size and date give false. A missing row also gives false.
     */
    public boolean isCacheImageExistButNeedUpdate(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("GalleryGridCache",
                COLUMNS,
                "image_path" + "=? ",
                new String[]{galleryGridItem.getImageUri().toString()},
                null,
                null,
                null,
                null
        );
        boolean result = false;
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
            // Only the first matching row is compared, even if several rows share the same
            // image_path.
            GalleryGridItem temporaryGalleryGridItem = cursorToGalleryGridItem(cursor, null);
            if (temporaryGalleryGridItem.getImageUri().equals(galleryGridItem.getImageUri())) {
                if (temporaryGalleryGridItem.getSize() != galleryGridItem.getSize() ||
                        temporaryGalleryGridItem.getDateModified() != galleryGridItem.getDateModified()) {
                    result = true;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * When a row exists for the item's URI, the mapped row and the passed item are handed to
     * GalleryGridItemUtils.synchronize. When no row exists, the item is left untouched.
     */
    public void synchronize(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("GalleryGridCache",
                COLUMNS,
                "image_path" + "=? ",
                new String[]{galleryGridItem.getImageUri().toString()},
                null,
                null,
                null,
                null
        );
        GalleryGridItem temporaryItem = new GalleryGridItem();
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
            temporaryItem = cursorToGalleryGridItem(cursor, temporaryItem);
            GalleryGridItemUtils.synchronize(galleryGridItem, temporaryItem);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads every row with no filter or ordering, so list order is whatever SQLite returns. An
     * empty table yields an empty list, not null.
     */
    public List<GalleryGridItem> listGalleryGridItemCache() {
        List<GalleryGridItem> galleryGridItems = new ArrayList<GalleryGridItem>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("GalleryGridCache",
                COLUMNS,
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
            do {
                GalleryGridItem temporaryItem = cursorToGalleryGridItem(cursor, null);
                if (temporaryItem != null)
                    galleryGridItems.add(temporaryItem);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return galleryGridItems;
    }

    /**
     * Fills the given item from the cursor's current row, or fills a new item when null is passed.
     * Each column is found by name, and both path columns are parsed back into Uri objects.
     */
    private GalleryGridItem cursorToGalleryGridItem(Cursor cursor, GalleryGridItem temporaryItem) {
        if (temporaryItem == null) {
            temporaryItem = new GalleryGridItem();
        }
        temporaryItem.setCacheId(cursor.getLong(cursor.getColumnIndex("id")));
        temporaryItem.setImageUri(Uri.parse(cursor.getString(cursor.getColumnIndex("image_path"))));
        temporaryItem.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
        temporaryItem.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
        temporaryItem.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        temporaryItem.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        temporaryItem.setMediastoreId(cursor.getLong(cursor.getColumnIndex("mediastore_id")));
        temporaryItem.setImageCacheUri(Uri.parse(cursor.getString(cursor.getColumnIndex("image_cache_path"))));
        temporaryItem.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        temporaryItem.setDateTaken(cursor.getLong(cursor.getColumnIndex("date_taken")));
        return temporaryItem;
    }

    /**
     * Inserts a new row and stores the returned row id on the item as its cache id, which later
     * updates and deletes rely on. The item's image URI and cache URI must be non-null.
     * SQLiteDatabase.insert returns -1 on failure, so the cache id becomes -1 and the method
     * returns false.
     */
    public boolean saveGalleryGridItem(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("mediastore_id", galleryGridItem.getMediastoreId());
        values.put("image_path", galleryGridItem.getImageUri().toString());
        values.put("date_added", galleryGridItem.getDateAdded());
        values.put("date_modified", galleryGridItem.getDateModified());
        values.put("size", galleryGridItem.getSize());
        values.put("mime_type", galleryGridItem.getMimeType());
        values.put("image_cache_path", galleryGridItem.getImageCacheUri().toString());
        values.put("display_name", galleryGridItem.getDisplayName());
        values.put("date_taken", galleryGridItem.getDateTaken());
        try {
            result = sqLiteDatabase.insert("GalleryGridCache",
                    null,
                    values
            );
            galleryGridItem.setCacheId(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Rewrites every stored field of the row whose id equals the item's cache id. The item must
     * therefore carry the id of a row loaded from or saved to this table. Returns true when at
     * least one row changed.
     */
    public boolean updateGalleryGridItem(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("mediastore_id", galleryGridItem.getMediastoreId());
        values.put("image_path", galleryGridItem.getImageUri().toString());
        values.put("date_added", galleryGridItem.getDateAdded());
        values.put("date_modified", galleryGridItem.getDateModified());
        values.put("size", galleryGridItem.getSize());
        values.put("mime_type", galleryGridItem.getMimeType());
        values.put("image_cache_path", galleryGridItem.getImageCacheUri().toString());
        values.put("display_name", galleryGridItem.getDisplayName());
        values.put("date_taken", galleryGridItem.getDateTaken());
        try {
            // result is the number of updated rows, not a row id
            result = sqLiteDatabase.update("GalleryGridCache",
                    values,
                    "id" + "=?", new String[]{String.valueOf(galleryGridItem.getCacheId())}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Deletes by cache id only. Returns false when no row has that id; for example, an item whose
     * cache id is -1 after a failed insert matches nothing.
     */
    public boolean deleteGridItem(GalleryGridItem galleryGridItem) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        int result = sqLiteDatabase.delete("GalleryGridCache",
                "id" + "=?", new String[]{String.valueOf(galleryGridItem.getCacheId())}
        );
        return result >= 1;
    }
}
