/*
 * Receives the results computed by GalleryStateMachine, which GalleryManager implements in order
 * to forward them to its UI handler.
 */
package com.garleza.photo.gallery2.controllers;

import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.util.List;

public interface GalleryStateMachineListener {

    public void onAllGalleryGridItems(List<GalleryGridItem> galleryGridItems);

    public void onGalleryGridItemsFolders(List<FolderItem> galleryFoldersList);

    public void onGalleryGridItemsByFolder(List<GalleryGridItem> galleryGridItems,
                                           FolderItem folders);
}
