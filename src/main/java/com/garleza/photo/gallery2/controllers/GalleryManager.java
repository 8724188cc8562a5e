/*
 * Serves gallery queries from the UI by turning them into GalleryStateMachine state changes (1 all
 * items, 2 one folder, 3 folder list). It relays each result, as a uiHandler message with the same
 * code, to the one registered GalleryManagerListener. A media store observer, connected on the
 * first listener registration, requests state 4 with the last asked folder. buildHandler must run
 * before any result arrives, since every callback uses uiHandler. close only releases the observer
 * and the state machine once no listener is set.
 */
package com.garleza.photo.gallery2.controllers;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;

import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridItem;

import java.util.List;

public class GalleryManager implements GalleryStateMachineListener{

    GalleryStateMachine galleryStateMachine;
    GalleryManagerListener galleryManagerListener;
    private Context context;
    /**
     * The folder of the last item request, or null after a request for all items; state 3 leaves
     * it unchanged, so a media change after a folder listing refreshes the earlier item view.
     */
    FolderItem askedFolderItem = null;
    private UiHandler uiHandler;
    /**
     * Its Handler binds to the looper of the thread building this manager, so onChange is
     * delivered there.
     */
    private final MediastoreObserver observer = new MediastoreObserver(new Handler());
    /**
     * Keeps repeated registrations from adding the observer twice.
     */
    private boolean observerConnected = false;

    public GalleryManager(Context context){
        this.context = context;
        this.galleryStateMachine = new GalleryStateMachine(this.context);
        this.galleryStateMachine.setGalleryStateMachineListener(this);
    }

    public void buildHandler() {
        // The Handler binds to the calling thread's looper, which is where listener callbacks will
        // run.
        this.uiHandler = new UiHandler();
    }

    public void askAllGalleryGridItems(){
        this.askedFolderItem = null;
        // A null object makes state 1 reuse the cached list if one exists.
        this.galleryStateMachine.changeState(1,null);
    }

    public void askGalleryGridItems(FolderItem folderItem){
        this.askedFolderItem = folderItem;
        this.galleryStateMachine.changeState(2,folderItem);
    }

    public void askGalleryGridItemsFolder(){
        this.galleryStateMachine.changeState(3,null);
    }

    /**
     * Holds a single listener, so a new registration replaces the previous one; the observer
     * watches the external images URI and its descendants.
     */
    public void registerGalleryManagerListener(GalleryManagerListener galleryManagerListener){
        this.galleryManagerListener = galleryManagerListener;
        if (!observerConnected){
            observerConnected = true;
            this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
    }

    public void unregisterGalleryManagerListener(GalleryManagerListener galleryManagerListener){
        // The argument is ignored and whatever listener is set is cleared; the observer stays
        // connected until close.
        this.galleryManagerListener = null;
    }

    @Override
    public void onAllGalleryGridItems(List<GalleryGridItem> galleryGridItems) {
        uiHandler.sendMessage(uiHandler.obtainMessage(1,galleryGridItems));
    }

    @Override
    public void onGalleryGridItemsByFolder(List<GalleryGridItem> galleryGridItems,FolderItem folderItem) {
        // A raw Pair carries both values, unpacked in case 2 of UiHandler.
        uiHandler.sendMessage(uiHandler.obtainMessage(2,new Pair(galleryGridItems,folderItem)));
    }

    @Override
    public void onGalleryGridItemsFolders(List<FolderItem> folders) {
        uiHandler.sendMessage(uiHandler.obtainMessage(3,folders));
    }

    public void close() {
        // With a listener still set, close does nothing, so unregisterGalleryManagerListener must
        // be called first.
        if (observerConnected && galleryManagerListener == null){
            observerConnected = false;
            this.context.getContentResolver().unregisterContentObserver(observer);
        }
        if (galleryStateMachine != null && galleryManagerListener == null){
            galleryStateMachine.destroy();
        }
    }

    // ================================================================================
    // Inner class
    // ================================================================================

    class MediastoreObserver extends ContentObserver{

        public MediastoreObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The older callback forwards with a null URI.
            onChange(selfChange,null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // askedFolderItem is read at notification time, so the refresh targets the view
            // requested last.
            galleryStateMachine.changeState(4,new Pair<>(uri, askedFolderItem));
        }

    }

    public class UiHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The listener is checked when the message is handled, so results arriving after
            // unregistering are dropped.
            switch (msg.what){
                case 1:
                    if (galleryManagerListener != null){
                        galleryManagerListener.onAllGalleryGridItems((List<GalleryGridItem>) msg.obj);
                    }
                    break;
                case 2:
                    Pair<List<GalleryGridItem>, FolderItem> pair = (Pair<List<GalleryGridItem>, FolderItem>) msg.obj;
                    if (galleryManagerListener != null){
                        galleryManagerListener.onGalleryGridItemsByFolder(pair.first, pair.second);
                    }
                    break;
                case 3:
                    if (galleryManagerListener != null){
                        galleryManagerListener.onGalleryGridItemsFolders((List<FolderItem>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
