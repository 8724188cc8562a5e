package com.garleza.photo.gallery2.utils;

import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.io.File;

/**
 * This class allows to manage some operations on the GalleryGridItem objects.
 */
public class GalleryGridItemUtils {

    /**
     * Fills only the fields item1 lacks (null, or zero and below) with item2's values. A numeric
     * field is copied only when it is at least 1. Item1's set values are never overwritten, and
     * item2 is never changed. dateTaken is not merged.
     */
    public static void synchronize(GalleryGridItem galleryGridItem1, GalleryGridItem galleryGridItem2) {
        // We check that empty fields in galleryGridItem1 are no empty in galleryGridItem2
        // and fill galleryGridItem1 with this data.
        if (galleryGridItem1.getMediastoreId() <= 0L && galleryGridItem2.getMediastoreId() >= 1L) {
            galleryGridItem1.setMediastoreId(galleryGridItem2.getMediastoreId());
        }
        if (galleryGridItem1.getCacheId() <= 0L && galleryGridItem2.getCacheId() >= 1L) {
            galleryGridItem1.setCacheId(galleryGridItem2.getCacheId());
        }
        if (galleryGridItem1.getImageUri() == null && galleryGridItem2.getImageUri() != null) {
            galleryGridItem1.setImageUri(galleryGridItem2.getImageUri());
        }
        if (galleryGridItem1.getDateAdded() <= 0L && galleryGridItem2.getDateAdded() >= 1L) {
            galleryGridItem1.setDateAdded(galleryGridItem2.getDateAdded());
        }
        if (galleryGridItem1.getDateModified() <= 0L && galleryGridItem2.getDateModified() >= 1L) {
            galleryGridItem1.setDateModified(galleryGridItem2.getDateModified());
        }
        if (galleryGridItem1.getSize() <= 0L && galleryGridItem2.getSize() >= 1L) {
            galleryGridItem1.setSize(galleryGridItem2.getSize());
        }
        if (galleryGridItem1.getDisplayName() == null && galleryGridItem2.getDisplayName() != null) {
            galleryGridItem1.setDisplayName(galleryGridItem2.getDisplayName());
        }

        if (galleryGridItem1.getMimeType() == null && galleryGridItem2.getMimeType() != null) {
            galleryGridItem1.setMimeType(galleryGridItem2.getMimeType());
        }
        if (galleryGridItem1.getImageCacheUri() == null && galleryGridItem2.getImageCacheUri() != null) {
            galleryGridItem1.setImageCacheUri(galleryGridItem2.getImageCacheUri());
        }
    }

    /**
     * Indicates if the GalleryGridItem points to a picture.
     *
     * @param galleryGridItem The GalleryGridItem.
     * @return true if the GalleryGridItem is an image.
     */
    public static boolean isImage(GalleryGridItem galleryGridItem) {
        // Case-sensitive prefix check. A null MIME type gives false.
        return (galleryGridItem.getMimeType() != null && galleryGridItem.getMimeType().startsWith("image/"));
    }

    /**
     * Indicates if the GalleryGridItem points to a video.
     *
     * @param galleryGridItem The GalleryGridItem.
     * @return true if the GalleryGridItem is a video.
     */
    public static boolean isVideo(GalleryGridItem galleryGridItem) {
        return (galleryGridItem.getMimeType() != null && galleryGridItem.getMimeType().startsWith("video/"));
    }

    /**
     * Indicates if the GalleryGridItem points to an existing file..
     *
     * @param galleryGridItem The GalleryGridItem.
     * @return true if the GalleryGridItem points to an existing file.
     */
    public static boolean isFileExist(GalleryGridItem galleryGridItem) {
        boolean exist = false;
        // The URI string is used as a file path. This works for items built by
        // GalleryGridMediaStoreHelper, whose URIs are parsed from the plain DATA path.
        if(galleryGridItem.getImageUri() != null && galleryGridItem.getImageUri().toString() != null) {
            File file = new File(galleryGridItem.getImageUri().toString());
            exist = file.exists();
        }
        // Returns false when there is no URI.
        return exist;
    }
}
