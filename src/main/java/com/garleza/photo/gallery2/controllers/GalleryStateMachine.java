/*
 * Answers gallery requests from a single cached list of all media loaded through
 * GalleryGridMediaStoreHelper. The list is loaded on first use, reloaded when state 1 gets Boolean
 * true, and always reloaded on state 4. Folder lists and per-folder item lists are derived from it
 * by the parent path of each item URI's string form. Each result goes to the one
 * GalleryStateMachineListener, if set.
 */
package com.garleza.photo.gallery2.controllers;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.utils.GalleryGridMediaStoreHelper;
import com.garleza.utilities.StateMachine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryStateMachine extends StateMachine<Object>{

    /**
     * Null until the first request; state 1 hands this same list to the listener rather than a
     * copy.
     */
    private List<GalleryGridItem> galleryGridItemsCache = null;
    private GalleryStateMachineListener galleryStateMachineListener = null;
    private Context context;

    public GalleryStateMachine(Context context) {
        this.context = context;
    }

    public void setGalleryStateMachineListener(GalleryStateMachineListener galleryStateMachineListener){
        this.galleryStateMachineListener = galleryStateMachineListener;
    }

    // States: 1 all items, 2 items of a folder, 3 folders, 4 media store changed
    @Override
    public boolean stateChanged(int currentState, int futureState, Object obj) {
        // Returns false for every state.
        switch(futureState){

            case 1:
                Boolean invalidateCache = null;
                // Any non-Boolean object, such as the null GalleryManager sends, leaves the cache
                // as it is.
                if (obj != null && obj instanceof Boolean){
                    invalidateCache = (Boolean) obj;
                }
                askAllGalleryGridItems(invalidateCache);
                break;

            case 2:
                FolderItem folderItem = null;
                // Any object that is not a FolderItem leaves folderItem null.
                if (obj != null && obj instanceof FolderItem){
                    folderItem = (FolderItem) obj;
                }
                askGalleryGridItemsByFolder(folderItem);
                break;
            case 3:
                askGalleryGridItemsFolders();
                break;

            case 4:
                // Assumes a Pair of URI and folder, as GalleryManager sends; the case then falls
                // into default, which only breaks.
                Pair<Uri,FolderItem> pair = (Pair<Uri, FolderItem>) obj;
                onChangeInMediastore(pair.first,pair.second);
            default:
                break;

        }
        return false;
    }

    private void onChangeInMediastore(Uri media, FolderItem folderItem){
        // Reloads unconditionally, so the following askAllGalleryGridItems(false) reuses this
        // fresh list instead of loading again.
        galleryGridItemsCache = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);

        if (folderItem != null){
            askGalleryGridItemsByFolder(folderItem);
        }else{
            askAllGalleryGridItems(false);
        }
    }

    private void askGalleryGridItemsFolders() {
        if (galleryGridItemsCache == null){
            galleryGridItemsCache = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);
        }

        // Folders keep the order of first appearance, for example items /a/x.jpg, /b/y.jpg and
        // /a/z.jpg give [/a, /b].
        List<FolderItem> folders = new ArrayList<>();
        for(GalleryGridItem galleryGridItem : galleryGridItemsCache){
            File file = new File(galleryGridItem.getImageUri().toString());
            File folder = file.getParentFile();
            boolean contain = false;
            for (FolderItem folderItem2 : folders){
                // A linear scan of the folders found so far removes duplicates, using File.equals
                // on the path.
                if (folderItem2.getFolder().equals(folder)){
                    contain = true;
                }
            }
            if (!contain){
                folders.add(new FolderItem(folder));
            }
        }

        // Each folder is counted by its own full pass over the cache.
        updateNumsMediasInFolders(folders);

        if (galleryStateMachineListener != null){
            galleryStateMachineListener.onGalleryGridItemsFolders(folders);
        }

    }

    private void updateNumsMediasInFolders(List<FolderItem> folders) {
        if (galleryGridItemsCache == null){
            galleryGridItemsCache = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);
        }

        for (FolderItem folderItem : folders){
            List<GalleryGridItem> tmpGalleryGridItems = createSubListGalleryGridItem(folderItem);
            folderItem.updateNumPhotosVideos(tmpGalleryGridItems);
        }

    }

    private void askGalleryGridItemsByFolder(FolderItem folderItem) {
        if (galleryGridItemsCache == null){
            galleryGridItemsCache = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);
        }
        //Temporary list filled with the files in the galleryGridItems
        List<GalleryGridItem> tmpGalleryGridItems = createSubListGalleryGridItem(folderItem);

        if (galleryStateMachineListener != null){
            galleryStateMachineListener.onGalleryGridItemsByFolder(tmpGalleryGridItems,folderItem);
        }

    }

    private List<GalleryGridItem> createSubListGalleryGridItem(FolderItem folderItem) {
        List<GalleryGridItem> tmpGalleryGridItems = new ArrayList<>();
        //Construction of the temporary list retrieved from the full list.
        for (GalleryGridItem galleryGridItem : galleryGridItemsCache){
            File file = new File(galleryGridItem.getImageUri().toString());
            File folder = file.getParentFile();
            // Compares absolute path strings, so relative and absolute forms of the same folder
            // match.
            if (folder.getAbsolutePath().equals(folderItem.getFolder().getAbsolutePath())){
                tmpGalleryGridItems.add(galleryGridItem);
            }
        }
        return tmpGalleryGridItems;
    }

    private void askAllGalleryGridItems(Boolean invalidateCache) {

        // Reloads only when asked with true or when nothing is cached yet; null and false both
        // reuse the cache.
        if ((invalidateCache != null && invalidateCache) || galleryGridItemsCache == null){
            galleryGridItemsCache = GalleryGridMediaStoreHelper.getMediasAsGalleryGridItems(context);
        }

        if (galleryStateMachineListener != null){
            galleryStateMachineListener.onAllGalleryGridItems(galleryGridItemsCache);
        }
    }
}
