/*
 * Receives the gallery results that GalleryManager relays through its UI handler: all items, one
 * folder's items, or the folder list.
 */
package com.garleza.photo.gallery2.controllers;

import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.util.List;

public interface GalleryManagerListener {

    public void onAllGalleryGridItems(List<GalleryGridItem> galleryGridItems);

    public void onGalleryGridItemsByFolder(List<GalleryGridItem> galleryGridItems, FolderItem folderItem);

    public void onGalleryGridItemsFolders(List<FolderItem> folders);
}
