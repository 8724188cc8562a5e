/*
 * Shows the gallery's folders in a dynamic list screen and opens the grid of a folder's items when
 * its row is tapped. The gallery manager passed in is subscribed as a listener only between
 * onResume and onPause. The three listener callbacks do nothing here.
 */
package com.garleza.photo.gallery2.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.photo.R;
import com.garleza.photo.gallery2.controllers.GalleryManager;
import com.garleza.photo.gallery2.controllers.GalleryManagerListener;
import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.models.ListFoldersAdapter;

import java.util.List;

public class FragmentListFolders extends FragmentScreenListDynamic implements GalleryManagerListener {
    private GalleryManager galleryManager;

    public FragmentListFolders(ListAbstractAdapter adapter, GalleryManager galleryManager) {
        // Rows are given wrap-content height by the base list screen.
        super(adapter, AbsListView.LayoutParams.WRAP_CONTENT);
        this.galleryManager = galleryManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.garleza_photo_gallery_grid_list_folders_title), false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume pairs with the unregister in onPause, so the manager holds
        // this fragment only while it is in the foreground.
        galleryManager.registerGalleryManagerListener(this);
    }

    @Override
    public void onPause() {
        galleryManager.unregisterGalleryManagerListener(this);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderItem folderItem = getAdapter().getRealItem(position);
        // Rows with no real folder behind them are ignored, and no grid is opened for them.
        if (getAdapter().getRealItem(position) != null) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGalleryGrid.getInstance(folderItem), true);
        }
    }

    @Override
    public ListFoldersAdapter getAdapter() {
        return (ListFoldersAdapter) super.getAdapter();
    }

    @Override
    public void onAllGalleryGridItems(List<GalleryGridItem> galleryGridItems) {

    }

    @Override
    public void onGalleryGridItemsByFolder(List<GalleryGridItem> galleryGridItems, FolderItem folderItem) {

    }

    @Override
    public void onGalleryGridItemsFolders(List<FolderItem> folderItems) {

    }
}
