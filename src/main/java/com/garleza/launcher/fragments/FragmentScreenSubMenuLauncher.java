/*
 * Shows a launcher submenu whose entries mostly start other screens by intent action, each in a
 * fresh task, plus one entry that toggles the camera torch. A toggle flips isFlashOn, then a
 * ThreadAskCamera opens the camera off the calling thread and posts 1 or 2 to a
 * HandlerThreadAskCamera. The handler then applies the torch state or shows an error toast. Those
 * steps share cam, isFlashOn and isFlashTreadLoading, and the loading flag keeps a second toggle
 * from starting while one is pending. onPause releases the camera and resets the torch state.
 */
package com.garleza.launcher.fragments;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.R;
import com.garleza.utilities.CameraUtils;

import java.io.IOException;

public class FragmentScreenSubMenuLauncher extends FragmentScreenListMenu {

    /**
     * Opened lazily on a worker thread, kept open while the torch is on, and released in onPause,
     * or by the handler when the screen was left while it opened.
     */
    private Camera cam = null;
    /**
     * The torch state wanted next. It is flipped before the camera work starts and applied by
     * toggleFlash.
     */
    private boolean isFlashOn = false;
    /**
     * True from the start of a toggle until the handler has processed its message; activeFlash
     * ignores calls meanwhile.
     */
    private boolean isFlashTreadLoading = false;

    FragmentScreenSubMenuLauncher(final int menuId, final int menuItemLayout, final int titleId) {
        super(menuId, menuItemLayout, titleId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The flash entry starts out labelled disabled, matching isFlashOn being false.
        String extra = getResources().getString(R.string.generic_word_disabled);
        setExtra(R.array.garleza_launcher_launcher_active_flash, " " + extra, extra);
        return view;
    }

    public void launchWeather() {
        launchIntent("com.garleza.action.LAUNCH_WEATHER");
    }
    public void launchBrowser(){
        launchIntent("com.garleza.action.LAUNCH_BROWSER");
    }
    public void launchFileManager(){
        launchIntent("com.garleza.action.LAUNCH_FILE_MANAGER");
    }
    public void launchCalc(){
        launchIntent("com.garleza.action.LAUNCH_CALC");
    }
    public void launchCalendar(){
        launchIntent("com.garleza.action.LAUNCH_CALENDAR");
    }
    public void launchMemo(){
        launchIntent("com.garleza.action.LAUNCH_MEMO");
    }
    public void launchNote(){
        launchIntent("com.garleza.action.LAUNCH_NOTE");
    }
    public void launchPhoto(){
        launchIntent("com.garleza.action.LAUNCH_PHOTO");
    }
    public void launchRadio(){
        launchIntent("com.garleza.action.LAUNCH_RADIO");
    }
    public void launchNews(){
        launchIntent("com.garleza.action.LAUNCH_NEWS");
    }
    public void launchAudioReader(){
        launchIntent("com.garleza.action.LAUNCH_AUDIO_READER");
    }
    public void launchMusic(){
        launchIntent("com.garleza.action.LAUNCH_MP3");
    }
    public void launchAlarm(){
        launchIntent("com.garleza.action.LAUNCH_ALARM");
    }
    public void launchGps(){
        launchIntent("com.garleza.action.LAUNCH_GPS");
    }
    public void launchOCR(){
        launchIntent("com.garleza.action.LAUNCH_OCR");
    }
    public void launchMagnifier(){
        launchIntent("com.garleza.action.LAUNCH_MAGNIFORION");
    }


    public void takeAPhoto() {
        launchIntent("com.garleza.action.TAKE_PHOTO");
    }

    public void takeAVideo() {
        launchIntent("com.garleza.action.TAKE_VIDEO");
    }

    public void photoGallery() {
        launchIntent("com.garleza.action.LAUNCH_GALLERY");
    }

    public void parserQRCode() {
        launchIntent("com.garleza.action.LAUNCH_CODE_SCANNER");
    }

    /**
     * A tap while a toggle is pending is dropped, so isFlashOn cannot run ahead of the camera. The
     * Handler is created here on the calling thread, so its messages are handled on that thread's
     * looper.
     */
    public void activeFlash() {
        if(!isFlashTreadLoading) {
            isFlashOn = !isFlashOn;
            isFlashTreadLoading = true;
            ThreadAskCamera t1 = new ThreadAskCamera(new HandlerThreadAskCamera());
            t1.start();
        }
    }

    public void openMenuParameters() {
        launchIntent("com.garleza.action.LAUNCH_CAMERA_SETTINGS");
    }

    public void launchIntent(String action){
        Intent intent = new Intent(action);
        // NEW_TASK with CLEAR_TASK starts the target in a fresh task and clears any task it
        // already had. Every launch method in this class goes through here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public boolean isAutoFillList(){
        return true;
    }

    @Override
    public void onPause() {
        // Runs before the base pause. It also sets isFlashOn to false, so after the screen returns
        // the next toggle turns the torch on.
        releaseCamera(); // release the camera for other applications
        super.onPause();
    }

    class HandlerThreadAskCamera extends Handler {
        @Override
        public void handleMessage(Message msg){
            // The screen was left while the camera was opening: onPause found no camera to
            // release, so the one opened since is released here.
            if (!isResumed()) {
                releaseCamera();
                isFlashTreadLoading = false;
                return;
            }
            // Message 1 means an open camera supports torch mode. Message 2 means no camera could
            // be opened or torch mode is unsupported, and only a toast is shown.
            switch (msg.what) {
                case 1:
                    toggleFlash();
                    isFlashTreadLoading = false;
                    break;
                case 2:
                    makeToastAutoResize(getString(R.string.garleza_launcher_launcher_active_flash_error));
                    isFlashTreadLoading = false;
                    break;
            }
        }
    };

    /**
     * AskCamera
     */
    class ThreadAskCamera extends Thread {
        private HandlerThreadAskCamera handler = null;

        public ThreadAskCamera(HandlerThreadAskCamera handler){
            this.handler = handler;
        }

        /**
         * The camera is opened here, off the calling thread, and the outcome goes back to the
         * handler as message 1 or 2.
         */
        public void run() {
            // Reuses a camera kept open by an earlier toggle. It is released in onPause, or by the
            // handler when onPause came first.
            if (cam == null) {
                cam = getCameraInstance();
            }
            if(cam != null && CameraUtils.isFlashModesSupported(cam, Camera.Parameters.FLASH_MODE_TORCH)) {
                handler.sendMessage(handler.obtainMessage(1));
            }
            else {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    };
    /**
     * Applies isFlashOn to the open camera. Off sets FLASH_MODE_OFF. On sets FLASH_MODE_TORCH and
     * gives the camera a SurfaceTexture as its preview target, since startPreview needs one. Both
     * paths then start the preview and refresh the adapter so the entry's new extra is drawn.
     */
    private void toggleFlash() {
        final Camera.Parameters parameters = cam.getParameters();
        if (!isFlashOn) {
            String extra = getResources().getString(R.string.generic_word_disabled);
            setExtra(R.array.garleza_launcher_launcher_active_flash, " " + extra, extra);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        else if (isFlashOn) {
            String extra = getResources().getString(R.string.generic_word_enabled);
            setExtra(R.array.garleza_launcher_launcher_active_flash, " " + extra, extra);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            try {
                cam.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
            }
        }
        cam.setParameters(parameters);
        cam.startPreview();
        getAdapter().notifyDataSetChanged();
    }

    private void releaseCamera() {
        if (cam != null) {
            // With no camera held, the torch is treated as off.
            isFlashOn = false;
            cam.release();
            // Cleared so the next toggle's thread opens a new instance.
            cam = null;
        }
    }

    /**
     * Returns Camera.open()'s result, which is the first back-facing camera. It returns null when
     * the call throws, for example when another app holds the camera, or finds no camera; a null
     * result leads to message 2.
     */
    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e) {
        }
        return c;
    }
}
