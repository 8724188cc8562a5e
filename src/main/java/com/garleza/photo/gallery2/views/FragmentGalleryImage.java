/*
 * Shows one gallery item full screen and lets the user step through a list of items with
 * horizontal swipes, skipping entries whose file no longer exists. Every position change goes
 * through loadImage, which hands the item to the loader. The loader reports back through UiHandler
 * messages: the first shows a progress overlay, and the second sets the bitmap, zoom limits,
 * rotation and title. Tapping a video item opens the video player, the MENU key opens the actions
 * menu for the current item, and the top bar is hidden in landscape and shown otherwise.
 */
package com.garleza.photo.gallery2.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.camera.FragmentImageExpo;
import com.garleza.photo.R;
import com.garleza.photo.VideoPlayerActivity;
import com.garleza.photo.adapters.AdapterMenuGalleryMedia;
import com.garleza.photo.fragments.gallery.FragmentMenuGalleryMedia;
import com.garleza.photo.gallery2.models.FixedImageViewDatas;
import com.garleza.photo.gallery2.models.GalleryGridItem;
import com.garleza.photo.gallery2.models.LoaderImageGalleryImageFragment;
import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FragmentGalleryImage extends FragmentImageExpo implements View.OnClickListener {

    /**
     * Created in onCreateView and given to the loader, so load results reach this fragment's views
     * through the handler.
     */
    private UiHandler uiHandler;
    private LoaderImageGalleryImageFragment loaderImage;

    private List<GalleryGridItem> galleryGridItems = null;
    private int currentPosition = 0;
    /**
     * Holds one coordinate of the first pointer for each move since the last down event; only its
     * first and last entries decide a swipe.
     */
    private List<Float> directionsOnTouch = new ArrayList<Float>();

    public FragmentGalleryImage() {
    }


    /**
     * currentPosition may be out of range here; onCreateView clamps it and moves off items whose
     * file is missing.
     */
    public FragmentGalleryImage(List<GalleryGridItem> galleryGridItems, int currentPosition) {
        super();
        this.currentPosition = currentPosition;
        this.galleryGridItems = galleryGridItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built once per fragment with the application context, and onDestroy
        // terminates it.
        loaderImage = new LoaderImageGalleryImageFragment();
        loaderImage.setContext(parent.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        uiHandler = new UiHandler();
        loaderImage.setUiHandler(uiHandler);
        imageView.setOnClickListener(this);

        // A negative start moves forward to the first existing item, and an index past the end
        // moves back. For example, position 5 in a list of 5 searches down from 4 through
        // getPrevPosition.
        if (currentPosition < 0)
            currentPosition = getNextPosition();
        else if (currentPosition >= galleryGridItems.size())
            currentPosition = getPrevPosition();

        // If the chosen item's file is gone, the next existing item is preferred, then the
        // previous one; when neither exists the position is kept.
        if (!galleryGridItems.get(currentPosition).isFileExist()) {
            if (galleryGridItems.get(getNextPosition()).isFileExist()) {
                currentPosition = getNextPosition();
            } else if (galleryGridItems.get(getPrevPosition()).isFileExist()) {
                currentPosition = getPrevPosition();
            }
        }

        loadImage();
        setTitle(R.array.dateItemSettingsTitle, true);


        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-pointer gestures and zoomed-in images are left to the base class's pan and pinch
        // handling, so no swipe is tracked.
        if (event.getPointerCount() > 1 || imageView.getCurrentZoom() > 1)
            return super.onTouch(v, event);


        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            directionsOnTouch.clear();
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (imageView.getRotation() == 90 || imageView.getRotation() == 270)
                directionsOnTouch.add(event.getY(0));
            else
                directionsOnTouch.add(event.getX(0));
        } else  if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && directionsOnTouch.size() > 2) {
            // A swipe towards increasing coordinates goes to the previous image
            int orientation;
            if (directionsOnTouch.get(0) < directionsOnTouch.get(directionsOnTouch.size() - 1)) {
                orientation = -1;
            } else {
                orientation = 1;
            }

            // On a view turned 90 or 270 degrees the sign is inverted. For example, first 300 and
            // last 100 gives 1 (next) when unrotated but -1 (previous) at 90 degrees.
            if (imageView.getRotation() == 90 || imageView.getRotation() == 270)
                orientation *= -1;

            // getPrevPosition returns currentPosition when no earlier existing item is found, so
            // this inequality means there is an item to move to.
            if (orientation == -1 && getPrevPosition() != currentPosition) {

                float min = Math.min(directionsOnTouch.get(0), directionsOnTouch.get(directionsOnTouch.size() - 1));
                float max = Math.max(directionsOnTouch.get(0), directionsOnTouch.get(directionsOnTouch.size() - 1));
                // Only travel of at least 200 between the first and last samples moves. For
                // example, 350 to 120 spans 230 and loads the previous item, while 350 to 200
                // spans 150 and does nothing.
                if (max - min >= 200) {

                    currentPosition = getPrevPosition();
                    loadImage();
                }
            } else if (orientation == 1 && getNextPosition() != currentPosition) {

                float min = Math.min(directionsOnTouch.get(0), directionsOnTouch.get(directionsOnTouch.size() - 1));
                float max = Math.max(directionsOnTouch.get(0), directionsOnTouch.get(directionsOnTouch.size() - 1));
                if (max - min >= 200) {

                    currentPosition = getNextPosition();
                    loadImage();
                }
            } else {
                // Reached when the swipe points to a side with no further existing item, whatever
                // its length.
                makeToast("end");
            }
        }
        // The event is always passed on, so the base class sees every gesture, swipes included.
        return super.onTouch(v, event);
    }

    /**
     * Scans forward past items whose file is missing and returns currentPosition itself when none
     * is left, which callers use to detect the end. For example, with files at 0 and 3 and current
     * 0, indexes 1 and 2 are skipped and 3 is returned.
     */
    private int getNextPosition() {
        int position = currentPosition + 1;
        while (position < galleryGridItems.size() && !galleryGridItems.get(position).isFileExist())
            position++;

        if (position >= galleryGridItems.size() || !galleryGridItems.get(position).isFileExist())
            position = currentPosition;

        return position;
    }

    /**
     * Backward counterpart of getNextPosition, searching down to index 0 and falling back to
     * currentPosition.
     */
    private int getPrevPosition() {
        int position = currentPosition - 1;
        while (position >= 0 && !galleryGridItems.get(position).isFileExist())
            position--;

        if (position < 0 || !galleryGridItems.get(position).isFileExist())
            position = currentPosition;

        return position;
    }

    /**
     * The result does not come back here; the loader sends messages to UiHandler.
     */
    private void loadImage() {
        loaderImage.load(galleryGridItems.get(currentPosition));
    }

    /**
     * Created on the first load and reused; it is added to the root view before each load and
     * removed after it.
     */
    ProgressBar progressBar = null;

    void actionBeforeLoadingImage() {
        if (progressBar == null) {
            progressBar = new ProgressBar(parent);
            RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lprams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(lprams);
        }

        // The current picture is dimmed to half opacity while the next one loads.
        imageView.setImageAlpha(128);
        if (getView() != null)
            ((ViewGroup)getView()).addView(progressBar);
    }

    void actionAfterLoadingImage(FixedImageViewDatas holder) {
        if (getView() != null)
            ((ViewGroup)getView()).removeView(progressBar);
        // A missing bitmap is replaced by an image decoded from a raw resource, and the stream is
        // closed even if decoding throws.
        if (holder.bitmap == null) {
            InputStream inputStream = parent.getResources().openRawResource(R.raw.garleza_photo_icone_croix);
            try {
                holder.bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Videos are held near zoom 1, with a maximum of 1.01, while photos may zoom up to 100.
        if (GalleryGridItemUtils.isVideo(galleryGridItems.get(currentPosition))) {
            imageView.setMinZoom(1);
            imageView.setMaxZoom((float) 1.01);
        } else {
            imageView.setMinZoom(1);
            imageView.setMaxZoom(100);
        }

        Log.d("ELOUAN", "actionAfterLoadingImage: orientation=" + holder.orientation);
        // Only 90 and 270 are applied; any other value shows the image unrotated. onTouch reads
        // this rotation back to choose the swipe axis.
        if (holder.orientation == 90)
            imageView.setRotation(90);
        else if (holder.orientation == 270)
            imageView.setRotation(270);
        else
            imageView.setRotation(0);

        imageView.setAnimation(holder.fadeInAnimation);
        imageView.setImageAlpha(255);
        imageView.setImageBitmap(holder.bitmap);
        // Zoom resets to 1 for each new image, which brings the swipe branch of onTouch back into
        // use.
        imageView.setZoom(1);
        setTitle(galleryGridItems.get(currentPosition).getDisplayName(), galleryGridItems.get(currentPosition).getDisplayName(), true);
    }

    /**
     * Overrides dispatchMessage, so messages are handled here rather than through handleMessage or
     * a posted callback. Unknown codes, and a finished message with no obj, are ignored.
     */
    public class UiHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Loading started
                case 1:
                    actionBeforeLoadingImage();
                    break;
                // Loading finished, obj holds the loaded image data
                case 2:
                    if (msg.obj != null) {
                        FixedImageViewDatas holder = (FixedImageViewDatas) msg.obj;
                        actionAfterLoadingImage(holder);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the top-bar rule for the orientation at resume; later changes arrive through
        // onConfigurationChanged.
        updateTopBar(parent.getResources().getConfiguration().orientation);
    }

    @Override
    public void onDestroy() {
        loaderImage.terminate();
        super.onDestroy();
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        super.handleKeyEvent(keyboardEventEnum);
        switch (keyboardEventEnum) {
            case MENU:
                // The menu opens only for an item whose file still exists, and it is given the
                // item's URI as a string and whether the list holds a single item.
                if (galleryGridItems.get(currentPosition).isFileExist()) {
                    AdapterMenuGalleryMedia menuItemsListAdapter = new AdapterMenuGalleryMedia(galleryGridItems.get(currentPosition).getImageUri().toString(), parent.getApplicationContext(), parent.isBlindMode);
                    menuItemsListAdapter.setComingFromGalleryV2(true);

                    FragmentMenuGalleryMedia menuActionsFragment = new FragmentMenuGalleryMedia(menuItemsListAdapter, galleryGridItems.get(currentPosition).getImageUri().toString(), galleryGridItems.size() == 1, false, false);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, menuActionsFragment, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // MENU is the only key declared for this screen.
        return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.MENU).buildAsList();
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the image of a video item does anything; it starts VideoPlayerActivity
        // with the item's URI as data.
        if (view == imageView && GalleryGridItemUtils.isVideo(galleryGridItems.get(currentPosition))) {
            Intent intent = new Intent(parent, VideoPlayerActivity.class);
            intent.setData(galleryGridItems.get(currentPosition).getImageUri());
            startActivity(intent);
        }
    }

    /**
     * Last orientation seen by onConfigurationChanged; repeated notifications with the same value
     * skip updateTopBar.
     */
    private int currentOrientation = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation;
            updateTopBar(currentOrientation);
        }
    }

    /**
     * Takes a Configuration orientation constant: landscape hides the top bar, and any other
     * value, portrait or undefined, shows it.
     */
    private void updateTopBar(int rotation) {
        switch (rotation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                parent.hide(SkeletonActivity.FragmentScreenType.TOPBAR);
                break;
            default:
                parent.show(SkeletonActivity.FragmentScreenType.TOPBAR);
                break;
        }
    }
}
