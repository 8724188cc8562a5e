/*
 * Reads image and video rows from the external MediaStore tables into GalleryGridItem objects and
 * merges them into one gallery list. Each query copies the same eight columns into an item, with
 * the DATA path parsed into the item's URI. The combined list is sorted newest added first with
 * GalleryGridItemComparator. It is then pruned of items whose files no longer exist, and each
 * pruned path is handed to the media scanner. The per-table methods can also be called alone; they
 * return an empty list when the query yields no cursor or no rows.
 */
package com.garleza.photo.gallery2.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class allows to receive MediaStore data in a GalleryGridItem form.
 */
public class GalleryGridMediaStoreHelper {

    /**
     * Get all images and videos info from the MediaStore.
     */
    public static ArrayList<GalleryGridItem> getMediasAsGalleryGridItems(Context context) {
        // Get pictures from media store.
        ArrayList<GalleryGridItem> medias = getImagesAsGalleryGridItems(context);

        // Get videos from media store.
        if (medias != null) {
            // Videos are appended after images; their relative order does not matter because the
            // sort below reorders the whole list.
            medias.addAll(getVideosAsGalleryGridItems(context));
        } else {
            medias = getVideosAsGalleryGridItems(context);
        }

        // Replaces the date-taken order built by each query with date-added order, newest first.
        // Collections.sort is stable, so items with equal dates keep their query order, images
        // before videos.
        Collections.sort(medias, new GalleryGridItemComparator());

        // We remove all medias which does not exist anymore.
        Iterator<GalleryGridItem> iter = medias.iterator();
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        while (iter.hasNext()) {
            GalleryGridItem galleryGridItem = iter.next();
            // For a missing file, the stored path is passed to MediaScannerConnection.scanFile so
            // the system rescans it, and the item is dropped; this step needs a non-null image
            // URI.
            if (!galleryGridItem.isFileExist()) {
                // We remove the file from MediaStore
                MediaScannerConnection.scanFile(context, new String[]{galleryGridItem.getImageUri().toString()}, null, null);
                // We remove the media from the gallery.
                iter.remove();
            }
        }

        return medias;
    }

    /**
     *
     * Get all the images located on SDCARD from the MediaStore.
     *
     * @param context
     *         Activity context.
     * @return An array list of all the images containing path,
     *         ids, display name, date added, modified and taken,
     *         size and mime type.
     */
    public static ArrayList<GalleryGridItem> getImagesAsGalleryGridItems(Context context) {
        ArrayList<GalleryGridItem> galleryGridItems = new ArrayList<GalleryGridItem>();
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        // Rows come back in ascending DATE_TAKEN order because that column is given as the sort
        // order; no selection is passed, so every image row in the table is read.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN);
        try {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the path column is looked up once and checked with getColumnIndexOrThrow,
                // which throws IllegalArgumentException if DATA is absent; the other columns are
                // looked up again on each row.
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    GalleryGridItem galleryGridItem = new GalleryGridItem();
                    String data1 = cursor.getString(pathColumn);
                    // Uri.parse keeps the raw file path as the URI text, so toString later returns
                    // the same path for file checks and the media scanner.
                    galleryGridItem.setImageUri(Uri.parse(data1));
                    galleryGridItem.setMediastoreId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                    galleryGridItem.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                    galleryGridItem.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
                    galleryGridItem.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
                    galleryGridItem.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
                    galleryGridItem.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
                    galleryGridItem.setDateTaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
                    // Inserting at index 0 reverses the cursor order. Example: rows taken at 10,
                    // 20 and 30 end up as 30, 20, 10, newest taken first.
                    galleryGridItems.add(0, galleryGridItem);
                } while (cursor.moveToNext());
            }
        }
        } finally {
        // Closing in finally releases the cursor even when a column lookup or getter throws.
        if (cursor != null) {
            cursor.close();
        }
        }
        return galleryGridItems;
    }

    /**
     * Get all the videos located on SDCARD from the MediaStore.
     *
     * @param context
     *         Activity context.
     * @return An array list of all the videos containing path,
     *         ids, display name, date added, modified and taken,
     *         size and mime type.
     */
    public static ArrayList<GalleryGridItem> getVideosAsGalleryGridItems(Context context) {
        ArrayList<GalleryGridItem> galleryGridItems = new ArrayList<GalleryGridItem>();
        String[] projection = new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DATE_TAKEN
        };
        // Same query as for images, run on the video table and also ordered by ascending
        // DATE_TAKEN.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN);
        try {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                do {
                    GalleryGridItem galleryGridItem = new GalleryGridItem();
                    String data1 = cursor.getString(pathColumn);
                    galleryGridItem.setImageUri(Uri.parse(data1));
                    galleryGridItem.setMediastoreId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
                    galleryGridItem.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED)));
                    galleryGridItem.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED)));
                    galleryGridItem.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
                    galleryGridItem.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)));
                    galleryGridItem.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)));
                    galleryGridItem.setDateTaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN)));
                    // As with images, inserting at the front leaves the list newest taken first.
                    galleryGridItems.add(0, galleryGridItem);
                } while (cursor.moveToNext());
            }
        }
        } finally {
        if (cursor != null) {
            cursor.close();
        }
        }
        return galleryGridItems;
    }
}
