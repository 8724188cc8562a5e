/*
 * Builds the photo app's main menu list, whose entries launch the camera, video, gallery,
 * code-reading and settings screens or toggle the torch. The torch runs in three steps:
 * activeFlash flips the wanted state and starts ThreadAskCamera, which opens the camera off the
 * calling thread and posts 1 or 2 to HandlerThreadAskCamera, which then calls flashOperation or
 * shows an error screen. The camera in cam and the flash flag are shared by these steps, and
 * isFlashTreadLoading holds back a second toggle until the handler has answered. onPause and the
 * handler's not-resumed case both release the camera.
 */
package com.garleza.photo.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterGalleryMediasList;
import com.garleza.photo.fragments.camera.FragmentNewTakePicture;
import com.garleza.photo.fragments.camera.FragmentTakeMovie;
import com.garleza.photo.fragments.gallery.FragmentGalleryMediasList;
import com.garleza.photo.fragments.qrcode.detectors.FragmentDecoderQRCodeVoicEye;
import com.garleza.photo.fragments.utils.FragmentErrorGeneric;
import com.garleza.photo.gallery2.views.FragmentGalleryGrid;
import com.garleza.utilities.CameraUtils;
import com.garleza.utilities.UtilityBox;

import java.io.IOException;
import java.util.HashSet;

@SuppressWarnings("deprecation")

public class FragmentWelcomeToPhoto extends FragmentScreenListContextual {

    private final static String TAG = FragmentWelcomeToPhoto.class
            .getSimpleName();


    private FragmentWelcomeToPhoto(final int menuId) {
        super(menuId, R.layout.layout_list_item, R.array.garleza_photo_menu_operation_title);
    }


    public FragmentWelcomeToPhoto() {
        this(R.array.garleza_photo_menu_operation);
    }
    /**
     * Opened lazily by ThreadAskCamera and kept between toggles; releaseCamera is the only place
     * that frees it.
     */
    private Camera cam = null;
    /**
     * Torch state wanted by the user; flipped before the camera is asked for, then applied by
     * flashOperation.
     */
    private boolean flash = false;

    @Override
    public void filterAdapterList() {
        final HashSet<Integer> blacklistItems = new HashSet<>();

        /**
         * Hide the torch entry when the device has no camera flash
         * */
        final boolean isCameraFlashAbsent = !parent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (isCameraFlashAbsent) {
            blacklistItems.add(R.array.garleza_photo_operation_active_flash);
        }

        // Runs only when there is something to remove; the new array's length assumes each
        // blacklisted id occurs once in listElements, e.g. six entries with the torch entry give a
        // five-slot array and the kept ids move up in order.
        if (mAdapter != null && getAdapter().listElements.length > 0 && blacklistItems.size() > 0) {
            final int[] newDataList = new int[getAdapter().listElements.length - blacklistItems.size()];
            int currentWriteIndex = 0;
            for (int i = 0; i < getAdapter().listElements.length; i++) {
                if (!blacklistItems.contains(getAdapter().listElements[i])) {
                    newDataList[currentWriteIndex++] = getAdapter().listElements[i];
                }
            }
            this.getAdapter().listElements = newDataList;
            this.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container,
                savedInstanceState);

        // The torch entry starts with the torch_mode_on label, matching flash being false.
        setExtra(R.array.garleza_photo_operation_active_flash, parent.getResources().getString(R.string.garleza_photo_torch_mode_on), parent.getResources().getString(R.string.garleza_photo_torch_mode_on));

        return view;
    }

    @Override
    public void onPause() {
        // Freed before the base pause so the camera is not held while the screen is away; when a
        // camera is held this also resets flash.
        releaseCamera();

        super.onPause();
    }

    public void takeAPhoto() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNewTakePicture(), true);
    }


    public void takeAVideo() {

        final AudioManager audioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
        // With a wired headset on, a model found in the joined string, such as "GT-I9190", gets
        // the warning toast instead of the recorder.
        if (audioManager.isWiredHeadsetOn() && ("GT-I9195" + "|" + "GT-I9190").contains(Build.MODEL)) {
            makeToast(getResources().getStringArray(R.array.garleza_photo_take_movie_jack_connected)[0], getResources().getStringArray(R.array.garleza_photo_take_movie_jack_connected)[1], 52);
        } else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTakeMovie(-1), true);
        }
    }


    public void photoGallery() {
        // isClariaZoomPlaystore picks the grid gallery; otherwise a folder list adapter is built
        // with the gallery folder title and the activity's blind-mode flag.
        if (UtilityBox.isClariaZoomPlaystore(parent)) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGalleryGrid.getInstance(), true);
        } else {
            final AdapterGalleryMediasList adapter = new AdapterGalleryMediasList(parent.getApplicationContext(), 102, parent.getResources().getString(R.string.garleza_photo_gallery_title_for_folders),
                    parent.isBlindMode, null);
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentGalleryMediasList(adapter), true);
        }
    }

    public void parserQRCode() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDecoderQRCodeVoicEye(this.parent), true);
    }

    private boolean isFlashTreadLoading = false;

    public void activeFlash() {


        // Toggles arriving before the handler answers are dropped, so only one ThreadAskCamera
        // touches cam at a time.
        if (!this.isFlashTreadLoading) {
            flash = !flash;
            listViewMenu.setSelection(4);
            this.isFlashTreadLoading = true;
            // The handler is created here, so it binds to this thread's looper and its messages
            // run on the thread that called activeFlash.
            final ThreadAskCamera threAskCamera = new ThreadAskCamera(new HandlerThreadAskCamera());
            threAskCamera.start();
        }
    }

    class HandlerThreadAskCamera extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            // Left while the camera was asked for: onPause has run, so the camera is let go as
            // there and nothing is shown.
            if (!isResumed()) {
                releaseCamera();
                isFlashTreadLoading = false;
                return;
            }
            // 1 means a camera is open with torch support; 2 means no camera could be opened or it
            // has no torch mode.
            switch (msg.what) {
                case 1:
                    flashOperation();
                    isFlashTreadLoading = false;

                    break;
                case 2:
                    // error
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentErrorGeneric(13), true);
                    // The flag is cleared here too so a later toggle can retry; a camera opened
                    // without torch support stays held until releaseCamera.
                    isFlashTreadLoading = false;

                    break;
                default:
                    break;
            }

        }
    }

    class ThreadAskCamera extends Thread {

        private HandlerThreadAskCamera handler = null;

        public ThreadAskCamera(final HandlerThreadAskCamera h) {
            handler = h;
        }

        @Override
        public void run() {
            if (cam == null) {
                cam = getCameraInstance();
            }
            if (cam != null && CameraUtils.isFlashModesSupported(cam, Camera.Parameters.FLASH_MODE_TORCH)) {
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }


    /**
     * Resets flash and the torch entry's label as well as freeing the camera, so the next toggle
     * turns the torch on.
     */
    private void releaseCamera() {

        // With no camera held nothing changes, so flash keeps its value.
        if (cam != null) {
            flash = false;
            setExtra(R.array.garleza_photo_operation_active_flash, parent.getResources().getString(R.string.garleza_photo_torch_mode_on), parent.getResources().getString(R.string.garleza_photo_torch_mode_on));
            cam.release();
            cam = null;
        }
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open returns null when there is no back-facing camera, and an exception, such
            // as the camera being in use elsewhere, is swallowed to null too; both lead to message
            // 2.
            c = Camera.open();
        } catch (final Exception e) {
        }
        return c;
    }

    /**
     * Runs only from the handler after message 1, so cam is open. While lit, the entry shows the
     * torch_mode_off text; while off, torch_mode_on.
     */
    private void flashOperation() {
        final Camera.Parameters par = cam.getParameters();
        if (!flash) {
            setExtra(R.array.garleza_photo_operation_active_flash, parent.getResources().getString(R.string.garleza_photo_torch_mode_on), parent.getResources().getString(R.string.garleza_photo_torch_mode_on));
            par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            launchAudioTask(52, parent.getResources().getString(R.string.garleza_photo_torch_is_off), true, true);
        } else if (flash) {
            setExtra(R.array.garleza_photo_operation_active_flash, parent.getResources().getString(R.string.garleza_photo_torch_mode_off), parent.getResources().getString(R.string.garleza_photo_torch_mode_off));
            par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            try {
                // A SurfaceTexture gives the preview a target before startPreview below; an
                // IOException is ignored.
                cam.setPreviewTexture(new SurfaceTexture(0));
            } catch (final IOException e) {
            }
            launchAudioTask(52, parent.getResources().getString(R.string.garleza_photo_torch_is_on), true, true);
        }
        // Parameters are applied and the preview started in both branches, and the adapter refresh
        // shows the new label.
        cam.setParameters(par);
        cam.startPreview();
        getAdapter().notifyDataSetChanged();
    }

    public void openMenuParameters() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentMenuCameraParameters.createInstance(), true);
    }
}
