/*
 * Fragment that shows gallery items in a two-column grid, either every item or the items of one
 * folder. onCreate builds a GalleryManager and a grid adapter, and onCreateView shows a progress
 * bar in place of the grid. onResume registers this fragment as the manager's listener and asks
 * for items. The answer comes back through onAllGalleryGridItems or onGalleryGridItemsByFolder
 * into updateGalleryGridItems, which fills the adapter and swaps the progress bar for the grid. A
 * static INSTANCE is reused by getInstance, and the MENU key asks the manager for folders, which
 * opens a folder list screen.
 */
package com.garleza.photo.gallery2.views;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterMenuGalleryMedia;
import com.garleza.photo.fragments.gallery.FragmentMenuGalleryMedia;
import com.garleza.photo.gallery2.controllers.GalleryManager;
import com.garleza.photo.gallery2.controllers.GalleryManagerListener;
import com.garleza.photo.gallery2.models.FolderItem;
import com.garleza.photo.gallery2.models.GalleryGridAdapter;
import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.models.ListFoldersAdapter;
import com.garleza.photo.gallery2.utils.GalleryGridThemeUtils;
import com.garleza.photo.gallery2.utils.GalleryUtils;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.List;

public class FragmentGalleryGrid extends FragmentScreen implements OnItemClickListener, OnItemLongClickListener,
        GalleryManagerListener {

    private GalleryGridAdapter galleryGridAdapter;
    private GridView galleryGridView;
    private ProgressBar gallleryProgressBar;

    private GalleryManager galleryManager;

    private FolderItem folderItem;

    private int currentOrientation = Configuration.ORIENTATION_UNDEFINED;

    private TextView myTitleView;
    private boolean needScroll = false;

    /**
     * Shared between getInstance calls, so folderItem and needScroll persist on it between
     * screens.
     */
    private static FragmentGalleryGrid INSTANCE;

    public FragmentGalleryGrid() {
        super();
    }

    /**
     * The public no-argument constructor leaves folderItem null, which makes the fragment show all
     * items.
     */
    private FragmentGalleryGrid(FolderItem folderItem) {
        super();
        this.folderItem = folderItem;

    }

    /**
     * With reinitialize false, an existing instance only gets the new folderItem, where null means
     * all items; needScroll is set either way, so the next onResume scrolls to the top.
     */
    public static FragmentGalleryGrid getInstance(boolean reinitialize, FolderItem folderItem) {
        if (INSTANCE == null || reinitialize) {
            INSTANCE = new FragmentGalleryGrid(folderItem);
        } else {
            INSTANCE.folderItem = folderItem;
        }
        INSTANCE.needScroll = true;
        return INSTANCE;
    }

    public static FragmentGalleryGrid getInstance(FolderItem folderItem) {
        return getInstance(false, folderItem);
    }

    public static FragmentGalleryGrid getInstance() {
        return getInstance(false, null);
    }

    public static FragmentGalleryGrid getInstance(boolean reinitialize) {
        return getInstance(reinitialize, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager and adapter are created once per fragment object and live until onDestroy
        // closes them.
        galleryManager = new GalleryManager(parent.getApplicationContext());
        galleryGridAdapter = new GalleryGridAdapter();
        galleryGridAdapter.setContext(parent.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.garleza_photo_gallery_grid, null);
        // The handler is built here, before onResume sends any requests to the manager.
        galleryManager.buildHandler();
        // Catch objects
        gallleryProgressBar = (ProgressBar) view.findViewById(R.id.garleza_photo_gallery_grid_progressbar);
        galleryGridView = (GridView) view.findViewById(R.id.garleza_photo_gallery_grid_gridview);
        myTitleView = (TextView) view.findViewById(R.id.garleza_photo_gallery_grid_titleview);

        // Add top separator background
        View topSeparatorView = view.findViewById(R.id.lib_topscreen_separator);
        topSeparatorView.setBackground(GarlezaThemeUtils.getTopSeparatorBackground(parent, currentTheme));

        // Initialize galleryGridView
        galleryGridView.setNumColumns(2);
        galleryGridView.setHorizontalSpacing(8);
        galleryGridView.setVerticalSpacing(4);

        // Set the adapter
        galleryGridView.setAdapter(galleryGridAdapter);

        // Set the listener
        galleryGridView.setOnItemClickListener(this);
        galleryGridView.setOnItemLongClickListener(this);

        // The grid stays hidden behind the progress bar until the first result reaches
        // updateGalleryGridItems.
        galleryGridView.setVisibility(View.GONE);

        // Set the progress bar visible
        gallleryProgressBar.setVisibility(View.VISIBLE);

        updateTitleView();

        return view;
    }

    public void updateTitleView() {
        int backgroundColor = GalleryGridThemeUtils.i().getBackground(parent);
        int foregroundColor = GalleryGridThemeUtils.i().getForeground(parent);
        // The size is 0.8 of the base text size, clamped to the range 10 to 40: a base of 30 gives
        // 24, 60 gives 40, and 10 gives 10.
        float textSize = Math.max(Math.min(TextSizeWrapper.getTextSize(0) * 0.8f, 40),
                10);
        myTitleView.setTextSize(textSize);
        myTitleView.setMaxLines(1);
        myTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        myTitleView.setTextColor(GarlezaThemeUtils.getForegroundColor(getCurrentContext()));
        myTitleView.setBackgroundColor(backgroundColor);
        myTitleView.setTextColor(foregroundColor);
        myTitleView.setText(getString(R.string.garleza_photo_gallery_grid_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, because onConfigurationChanged reacts only to orientation
        // changes.
        updateTopBar(parent.getResources().getConfiguration().orientation);

        // Add the listener "fragment listener" to the gallery manager
        galleryManager.registerGalleryManagerListener(this);

        // Ask for the items for this fragment
        if (folderItem == null) {
            // A null folderItem means the whole gallery; replies arrive through
            // onAllGalleryGridItems, otherwise through onGalleryGridItemsByFolder.
            galleryManager.askAllGalleryGridItems();
        } else {
            galleryManager.askGalleryGridItems(folderItem);
        }

        // Item size is recomputed on every resume, because the screen size may differ from when
        // the fragment was paused.
        updateScreenSizeForAdapter();

        // Cleared at once, so only the first resume after a getInstance call scrolls back to the
        // top.
        if (needScroll) {
            needScroll = false;
            galleryGridView.smoothScrollToPosition(0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener is registered only while the
        // fragment is resumed.
        galleryManager.unregisterGalleryManagerListener(this);
    }

    @Override
    public void onDestroy() {
        // Close the gallery manager
        galleryManager.close();
        // Close all the photo threads
        galleryGridAdapter.terminateFixedImageViewThreads();
        // The manager and the adapter's image threads are shut down before the superclass teardown
        // runs.
        super.onDestroy();
    }

    @Override
    public List<NavigationKeyboard> getNavigationKeyboardTypes() {
        return new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.MENU).buildAsList();
    }

    @Override
    public int getRealCount() {
        // Returns 0 whatever the grid holds.
        return 0;
    }

    @Override
    public void onBrailleCursorChanged(int newPosition) {
    }

    @Override
    public void onPinchThreshold(GarlezaGesturesDetector detector, int newThreshold) {
    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector detector, float newScale) {
    }

    /**
     * A null folderItem hides the title; an empty list shows a toast, but a null list skips the
     * toast and still reaches the adapter.
     */
    private void updateGalleryGridItems(final List<GalleryGridItem> galleryGridItems, FolderItem folderItem) {
        // Change the title view
        if (folderItem != null) {
            myTitleView.setVisibility(View.VISIBLE);
            myTitleView.setText(folderItem.obtainTitle(parent.getApplicationContext()));
        } else {
            myTitleView.setVisibility(View.GONE);
            myTitleView.setText(getString(R.string.garleza_photo_gallery_grid_title));
        }

        if (galleryGridItems != null && galleryGridItems.size() == 0) {
            makeToast(getActivity().getString(R.string.garleza_photo_gallery_empty));
        }

        // Update the list
        galleryGridAdapter.setGalleryGridItems(galleryGridItems);
        // Hide the progress bar
        gallleryProgressBar.setVisibility(View.GONE);
        // Show the gallery
        galleryGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the gallery grid item
        GalleryGridItem galleryGridItem = galleryGridAdapter.getContent().get(position);

        if (galleryGridItem == null || !galleryGridItem.isFileExist()) {
            makeToast("This media does not exist !!!");
        } else {

            // Create a new fragment
            FragmentGalleryImage fragmentGalleryImage = new FragmentGalleryImage(galleryGridAdapter.getContent(),
                    position);

            // The viewer gets the whole adapter list plus the tapped position, so it opens on that
            // item within the full list.
            launchNewFragment(FragmentScreenType.SCREEN, fragmentGalleryImage, true);

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Set the return value
        boolean returnValue = true;
        // Get the gallery grid item
        GalleryGridItem galleryGridItem = galleryGridAdapter.getContent().get(position);

        // When the file is missing, false reports the long click as not consumed; otherwise a
        // media menu opens, told whether this is the last item in the grid.
        if (galleryGridItem.isFileExist()) {
            // Create the "contextual menu adapter"
            AdapterMenuGalleryMedia adapter = new AdapterMenuGalleryMedia(galleryGridItem.getImageUri().toString(),
                    this.parent.getApplicationContext(), this.parent.isBlindMode);
            // Set some properties on the adapter
            adapter.setComingFromGalleryV2(true);
            // Compute if it is the only item left in the adapter
            boolean isOneMediaLeft = galleryGridAdapter.getContent().size() == 1;
            // Create a contextual menu fragment with this adapter
            FragmentMenuGalleryMedia menu = new FragmentMenuGalleryMedia(adapter, galleryGridItem.getImageUri()
                    .toString(), isOneMediaLeft, false, false);
            // Launch this fragment as a screen
            launchNewFragment(FragmentScreenType.SCREEN, menu, true);
        } else {
            // Change the bool
            returnValue = false;
        }
        // Return the value
        return returnValue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // currentOrientation starts as ORIENTATION_UNDEFINED, so the first change always passes;
        // repeated calls with the same orientation do nothing.
        if (currentOrientation != newConfiguration.orientation) {
            currentOrientation = newConfiguration.orientation;
            updateScreenSizeForAdapter();
            updateTopBar(newConfiguration.orientation);
        }
    }

    @Override
    public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum) {
        // NO skips the superclass handler and is handled only by the switch below.
        if (keyboardEventEnum != KeyboardEventEnum.NO) {
            super.handleKeyEvent(keyboardEventEnum);
        }
        switch (keyboardEventEnum) {
            case MENU:
                // The grid is dimmed and the progress bar shown until the folder list arrives in
                // onGalleryGridItemsFolders.
                galleryGridView.setAlpha((float) 0.4);
                gallleryProgressBar.setVisibility(View.VISIBLE);
                galleryManager.askGalleryGridItemsFolder();
                break;
            case NO:
                vibrate();
                // From the all-items grid NO finishes the fragment; from a folder view it returns
                // to the all-items grid by calling getInstance with no folder, which resets the
                // shared instance's folderItem to null.
                if (folderItem == null) {
                    parent.finishCurrentFragment();
                } else {
                    FragmentGalleryGrid fragmentGalleryGrid = FragmentGalleryGrid.getInstance();
                    launchNewFragment(FragmentScreenType.SCREEN, fragmentGalleryGrid, false);
                }
                break;
            default:
                break;
        }
    }

    private void updateScreenSizeForAdapter() {
        Point size = GalleryUtils.getScreenSize(parent);
        // Two columns, so each item is half the screen width: 1080 gives 540, with the grid
        // spacing not taken off.
        galleryGridAdapter.setNewItemSize(size.x / 2);
    }

    @Override
    public void onAllGalleryGridItems(List<GalleryGridItem> galleryGridItems) {
        updateGalleryGridItems(galleryGridItems, null);
    }

    @Override
    public void onGalleryGridItemsByFolder(List<GalleryGridItem> galleryGridItems, FolderItem folderItem) {
        updateGalleryGridItems(galleryGridItems, folderItem);
    }

    @Override
    public void onGalleryGridItemsFolders(List<FolderItem> list) {
        // The folder list gets this fragment's own manager, and the grid is then made fully
        // transparent while the progress bar hides without freeing its space.
        ListFoldersAdapter adapter = new ListFoldersAdapter(parent.getApplicationContext(), list);
        FragmentListFolders newFragment = new FragmentListFolders(adapter, galleryManager);
        launchNewFragment(FragmentScreenType.SCREEN, newFragment, true);
        galleryGridView.setAlpha((float) 0);
        gallleryProgressBar.setVisibility(View.INVISIBLE);
    }

    private void updateTopBar(int orientation) {
        // Hide the top bar if it is in landscape mode
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the top bar; every other orientation, including undefined, shows it.
            parent.hide(FragmentScreenType.TOPBAR);
        } else {
            parent.show(FragmentScreenType.TOPBAR);
        }
    }
}
