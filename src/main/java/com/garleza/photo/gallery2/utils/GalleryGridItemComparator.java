/*
 * Orders gallery items newest first by their date-added value, so sorting a list puts larger dates
 * ahead of smaller ones. Null items are ordered before any non-null item, and two nulls compare as
 * equal.
 */
package com.garleza.photo.gallery2.utils;

import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.util.Comparator;

/**
 * This class implements a comparator for GalleryGridItem. It will be used in order to sort medias by date added.
 */
public class GalleryGridItemComparator implements Comparator<GalleryGridItem> {
    public GalleryGridItemComparator() {
    }

    @Override
    public int compare(GalleryGridItem galleryGridItem1, GalleryGridItem galleryGridItem2) {
        int result = 1;
        // Each branch overwrites the initial result. Example: dates 100 and 200 give 1, so the
        // item dated 200 sorts first; a non-null item against null gives 1, placing the null
        // first.
        if (galleryGridItem1 != null && galleryGridItem2 == null) {
            result = 1;
        } else if (galleryGridItem1 == null && galleryGridItem2 != null) {
            result = -1;
        } else if (galleryGridItem1 == null && galleryGridItem2 == null) {
            result = 0;
        } else if (galleryGridItem1.getDateAdded() < galleryGridItem2.getDateAdded()) {
            result = 1;
        } else if (galleryGridItem1.getDateAdded() > galleryGridItem2.getDateAdded()) {
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }
}
