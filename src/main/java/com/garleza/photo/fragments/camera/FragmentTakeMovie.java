package com.garleza.photo.fragments.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.photo.R;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.photo.fragments.utils.FragmentErrorGeneric;
import com.garleza.photo.util.CommunicationListener;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.MediaScannerUtilities;
import com.garleza.photo.util.PictureUtilities;
import com.garleza.utilities.CameraUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentTakeMovie extends FragmentScreen
        implements Camera.FaceDetectionListener, SurfaceHolder.Callback, CommunicationListener {

    private final static String TAG = FragmentTakeMovie.class.getSimpleName();
    // objects used to record video
    private MediaRecorder mediaRecorder;
    private Camera camera = null;
    // flash mode cycled by the user
    private PictureUtilities.FlashMode flashMode;
    // format used to name the videos
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    // the surface view of the camera
    private MyCameraSurfaceView myCameraSurfaceView;
    // layout holding the camera surface view
    private FrameLayout myCameraPreview = null;
    // true if camera begins to record
    private boolean recording = false;
    private String fileName = null;
    boolean mediaScannerConnected = false;
    private MediaScannerUtilities mediaScannerUtilities = null;
    private PictureUtilities.VideosSizes videosSizesUtility = null;
    // default constructor
    public FragmentTakeMovie() {
        super();
    }

    /**
     * constructor passing the title to the parent screen
     *
     * @param title
     */
    public FragmentTakeMovie(int title) {
        super(title);
    }

    // the directory used to save all videos
    private static final String PATH_OF_PICS =
            Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

    // time of the last face detection announcement
    private long time = 0;
    // number of faces detected
    private int facesDetect = 0;
    // indicate if the fragment must display a sentence at his launch
    private boolean noT2sAtStart = false;
    // used to block double presses on the record key
    private long lastAcceptedPressTime = -1;
    private final HandlerRecButton handlerRecButton = new HandlerRecButton();

    /*
     * X and Y Screen size
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    public int previewWidth = -1;
    public int previewHeight = -1;

    // makes the rec symbol blink while recording
    class HandlerRecButton extends Handler {

        private boolean activated = false;

        /**
         * Only the first call starts a chain. Repeated calls while active would otherwise queue
         * parallel chains that blink faster.
         */
        public void activate() {
            if (!activated) {
                activated = true;
                this.sendMessage(this.obtainMessage(1, true));
            }
        }

        /**
         * The flag is cleared before message 2 is sent, so the icon ends hidden whatever state the
         * last blink left it in.
         */
        public void desactivate() {
            if (activated) {
                activated = false;
                this.sendMessage(this.obtainMessage(2));
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (activated) {
                        myCameraSurfaceView.updateRec();
                        // While activated, each blink message posts the next one 250 ms later, so
                        // the rec icon flips twice a second. Once desactivate clears the flag, the
                        // pending message is dropped when it arrives and the chain ends.
                        this.sendMessageDelayed(this.obtainMessage(1, !(Boolean) msg.obj), 250);
                    }
                    break;
                case 2:
                    myCameraSurfaceView.updateRec(false);
                    break;
                default:
                    break;
            }
        }
    }

    // true if the camera could not be opened
    private boolean cameraOpenFailed = false;

    // a patch to block input event, when onResume is called
    private long onResumeTime = 0;

    /**
     * Overlay drawn on top of the preview: the blinking rec icon and, on devices with a flash, the
     * flash state icon in the top-left corner.
     */
    public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback   {
        // if true, display flash ON on the view
        private boolean flashValue = false; // ON/OFF
        private Bitmap rec = BitmapFactory.decodeResource(getResources(), R.raw.garleza_photo_rec);
        // the red circle to manage when the user press on rec button
        private Bitmap scaled = Bitmap.
                createScaledBitmap(rec, 100, 100, true);
        // the flash on symbol on the screen
        private Bitmap flashOK = BitmapFactory.decodeResource(getResources(), R.raw.garleza_photo_flash);
        private Bitmap flashOKScaled = Bitmap.
                createScaledBitmap(flashOK, 200, 200, true);
        // the flash off symbol on the screen
        private Bitmap flashKO = BitmapFactory.decodeResource(getResources(), R.raw.garleza_photo_noflash);
        private Bitmap flashKOScaled = Bitmap.
                createScaledBitmap(flashKO, 200, 200, true);
        /**
         * the surface holder used by the extended class
         */
        private SurfaceHolder mHolder;
        boolean recButton = false;
        private boolean hasFlash;
        private int redrawCount = -1;


        public MyCameraSurfaceView(Context context, Camera camera){
            super(context);
            // A SurfaceView skips onDraw by default. Without this line the rec and flash icons are
            // never drawn.
            setWillNotDraw(false);
            // acquire the surface holder on the constructor
            mHolder = this.getHolder();
            // register the class as a callback
            mHolder.addCallback(this);
            // for versions before android 3.0

            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            hasFlash = CameraUtils.hasFlash(context);
        }


        public void setFlash(){
            flashValue = true;
            invalidate();
        }

        public void setFlashOff(){
            flashValue = false;
            invalidate();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int weight, int height)     {
            if (mHolder.getSurface() == null){
                // preview surface does not exist
            }
        }

        public void updateRec() {
            recButton = !recButton;
            invalidate();
        }

        public void updateRec(boolean value) {
            recButton = value;
            invalidate();
        }

        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);


            if (recButton) {
                // The rec icon is 100x100, drawn with its corner at x 42, y 165.
                canvas.drawBitmap(scaled,42,165,null);
            }
            // afficher les bitmaps : icones flash
            if (hasFlash) {
                if (flashValue){
                    // Both flash icons are 200x200 at the origin. onTouch treats x < 220 and y <
                    // 200 as a touch on them.
                    canvas.drawBitmap(flashOKScaled,0,0,null);
                }
                else if(!flashValue) {
                    canvas.drawBitmap(flashKOScaled,0,0,null);
                }
            }

            // redraw the first frames
            if ((++redrawCount) < 10) {
                invalidate();
            }


        }

        /**
         * The preview display must be set before startPreview. Face detection can only start once
         * the preview is running.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                updateCameraOrientation();
                camera.startPreview();
                myCameraPreview.invalidate();
                myCameraPreview.animate().alpha(2.0f).start();

                // start facial detection
                if (getFacialDetection(camera) == Boolean.TRUE) {
                    camera.startFaceDetection();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    // set mediaRecorder for audio/video recording
    private boolean prepareMediaRecorder(boolean sizeRequireNext) {
        // a boolean variable become false when an error occured
        boolean success = true;
        // The MediaRecorder calls follow its state order: camera and sources, then the profile
        // (which sets format and encoders), then output file and limits, then prepare. A new
        // recorder is made for each attempt. File names have one-second resolution
        // (VID_yyyyMMdd_HHmmss.mp4), so two recordings started in the same second share a path.
        mediaRecorder = new MediaRecorder();
        // unlock the camera so the media recorder can use it
        camera.unlock();
        // setCamera needs the camera already unlocked by the line above. releaseMediaRecorder
        // locks it again.
        mediaRecorder.setCamera(camera);
        // set audio source to the camcorder microphone
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // set video source to the camera
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profil;
        int size;
        // The first attempt uses the saved size. Retries after a failure ask for the next size.
        // The value is passed to CamcorderProfile.get as a quality constant.
        if (sizeRequireNext) {
            size = videosSizesUtility.getNextSize();
        } else {
            size = videosSizesUtility.getCurrentSize();
        }
        profil = CamcorderProfile.get(size);
        // The codec is overridden, so every size is recorded in H.264 whatever the profile's
        // default.
        profil.videoCodec = MediaRecorder.VideoEncoder.H264;
        // recording of mediaRecorder can be done with profil object or by using
        // "setOutputFormat, setVideoEncoder, setAudioEncoder and setVideoEncodingBitRate" methods
        mediaRecorder.setProfile(profil);

        // create the filename to save the video
        fileName = PATH_OF_PICS + "VID_"
                + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
        // create an object file designated by the previous string
        final File videoFile = new File(fileName);
        // create the parent directory if it does not exist
        if (!videoFile.getParentFile().exists()){
            videoFile.getParentFile().mkdirs();
        }
        // set output file : apply the unique fileName to the file
        mediaRecorder.setOutputFile(fileName);
        // no duration limit
        mediaRecorder.setMaxDuration(0);
        // no file size limit
        mediaRecorder.setMaxFileSize(0);

        int rotation = getOrientation();
        Log.d("BASTIEN", "prepareMediaRecorder: rotation=" + rotation);
        // An unknown orientation (-1) falls back to 90 degrees.
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotation = 90;
        }
        mediaRecorder.setOrientationHint(rotation);
        // set preview display to the surface handler of the camera Surface view
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());

        // try to prepare mediaRecorder
        try {
            // On failure the recorder is released, which also relocks the camera, and
            // mediaRecorder becomes null. The start call in startReccord then throws, and
            // startCamcorder tries again.
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // release the mediaRecorder cause it seems it is not prepared as it should be
            releaseMediaRecorder();
            success = false;
        }
        return success;
    }

    // release resources used by mediaRecorder, and relocks camera.
    private void releaseMediaRecorder() {
        // The file goes to the media scanner before the recorder is released, but only once the
        // scanner has connected and only if the file still exists. A file deleted by stopCamcorder
        // is therefore never scanned. Without a recorder, this method does nothing.
        try {
            if (mediaRecorder != null) {
                if (mediaScannerConnected) {
                    final File tmp = new File(fileName);
                    if (tmp.exists()) {
                        mediaScannerUtilities.sendMedia(fileName, 7001);
                    }
                }

                // reset camcorder
                mediaRecorder.reset();
                // The camera is relocked only after the recorder has let go of it. From then on,
                // parameter changes and preview work again.
                mediaRecorder.release();
                mediaRecorder = null;
                // lock camera for later use
                camera.lock();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including the scan or the lock, ends up as a generic error toast.
            super.makeToast(super.getResources().getString(
                    R.string.garleza_photo_error_occured));
        }
    }

    /**
     * A touch in the 220x200 corner changes the flash. Anywhere else it only announces whether
     * recording is running. The event is always passed on to the parent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // a touch on the flash icon changes the flash mode
        if (CameraUtils.hasFlash(parent) && (event.getX() < 220) && (event.getY() < 200))  {
            changeFlash();
        } else if (recording) {
            launchAudioTask(52, parent.getResources().
                            getString(R.string.garleza_photo_t2s_take_movie_started), true,
                    true);
        } else {
            launchAudioTask(52, parent.getResources().
                            getString(R.string.garleza_photo_t2s_take_movie_not_started), true,
                    true);
        }
        // give the touch event to the parent class
        return super.onTouch(v, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // acquire the default view from the parent class
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.garleza_photo_fragment_take_video, container, false);
        // The screen size is read before initCamera because the preview size is chosen by its
        // distance to it.
        Display display = parent.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // If the camera cannot be opened, no view is returned. cameraOpenFailed then makes onResume show the
        // error screen and lets NO close the activity.
        try {
            this.initCamera();
        } catch (Exception e) {
            e.printStackTrace();
            cameraOpenFailed = true;
            return null;
        }

        myCameraSurfaceView = new MyCameraSurfaceView(this.parent.getApplicationContext(), camera);
        // link frameLayout to the surface view
        myCameraPreview = (FrameLayout) view.findViewById(R.id.garleza_photo_videoview);
        myCameraPreview.setOnTouchListener(this);

        myCameraPreview.addView(myCameraSurfaceView);
        return view;
    }

    private void initCamera() throws Exception {
        try {
            // getCameraInstance turns Errors into Exceptions, so every open failure reaches
            // onCreateView.
            camera = getCameraInstance(DBSingleton.DB_SINGLETON.getCameraChoosen());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        if (camera == null) {
            throw new NullPointerException("camera");
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> listPreviewSize = params.getSupportedPreviewSizes();
            // choose the preview size closest to the screen size
            for (int i = 0; i < listPreviewSize.size(); i++) {
                Camera.Size s = listPreviewSize.get(i);
                // The first size is always taken, since previewWidth is still -1. A later size
                // replaces it only if its squared distance to the screen is smaller and its width
                // is a multiple of 4, since && binds tighter than ||. Example: a 1080x1920 screen
                // against a 1920x1080 size gives 840² + 840² = 1411200.
                float nowDist = (screenWidth - previewWidth) * (screenWidth - previewWidth) + (screenHeight - previewHeight) * (screenHeight - previewHeight);
                float newDist = (screenWidth - s.width) * (screenWidth - s.width) + (screenHeight - s.height) * (screenHeight - s.height);
                if (previewWidth == -1 || previewHeight == -1 || nowDist > newDist && s.width % 4 == 0) {
                    previewWidth = s.width;
                    previewHeight = s.height;
                }
            }
            params.setPreviewSize(previewWidth, previewHeight);

            // if the camera has focus capabilities
            if (CameraUtils.hasAutofocus(camera, DBSingleton.DB_SINGLETON.getCameraChoosen()) == Boolean.TRUE) {
                // Continuous video focus is set only when the camera has autofocus and supports
                // that mode. Otherwise the camera's default focus mode stays.
                if (CameraUtils.isAutofocusSupported(camera, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == Boolean.TRUE) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
            // submit camera params with default focus value
            camera.setParameters(params);
            // Only the listener is set here. Detection itself starts in surfaceCreated.
            camera.setFaceDetectionListener(this);
            return;
        }catch (Exception e){
            throw e;
        }
    }

    private void setFlashFromBack() {
        // Restores the flash mode saved in preferences. The loop steps the cycle until it reaches
        // the saved mode and has no other exit, so the saved value must be one of the modes the
        // cycle holds.
        if (CameraUtils.hasFlash(this.parent) == Boolean.TRUE) {
            if (flashMode == null) {
                // instantiate a new default flash mode
                flashMode = new PictureUtilities.FlashMode(true);
            }
            // go to the mode saved in shared preferences
            while (!flashMode.getCurrentFlashModeObject().androidReferenceParameter.
                    equals(DBSingleton.DB_SINGLETON.getFlashVideoMode())) {
                       flashMode.next();
            }

            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(flashMode.
                        getCurrentFlashModeObject().androidReferenceParameter);
                flashMode.setFlashModeSharedPref(
                        flashMode.getCurrentFlashModeObject().androidReferenceParameter,
                        2);
                camera.setParameters(parameters);
                // Only the NO and TORCH modes change the icon. Any other mode leaves it as it was.
                if (flashMode.getCurrentFlashModeObject().id == PictureUtilities.FlashMode.MODE_FLASH_NO.id) {
                    myCameraSurfaceView.setFlashOff();
                } else if (flashMode.getCurrentFlashModeObject().id == PictureUtilities.FlashMode.MODE_FLASH_TORCH.id) {
                    myCameraSurfaceView.setFlash();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void changeFlash() {

        // Moves to the next flash mode, applies it, saves it, updates the icon and announces it.
        // Without a camera, nothing happens apart from creating the mode cycle.
        if (flashMode == null) {
            // instantiate a new default flash mode
            flashMode = new PictureUtilities.FlashMode(true);
        }

        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                flashMode.next();
                parameters.setFlashMode(flashMode.getCurrentFlashModeObject().androidReferenceParameter);
                camera.setParameters(parameters);
                flashMode.setFlashModeSharedPref(
                        flashMode.getCurrentFlashModeObject().androidReferenceParameter,
                        2);
                // Index 1 of the flash menu array is used as the prefix. Index 1 of the modes
                // array is paired with torch and index 2 with no flash.
                String t2s = (this.getResources().getStringArray(R.array.garleza_photo_menu_take_picture_flash)[1]) +
                        " ";
                // update the flash icon and the sentence announcing the new mode
                if (flashMode.getCurrentFlashModeObject().id == PictureUtilities.FlashMode.MODE_FLASH_TORCH.id) {
                    myCameraSurfaceView.setFlash();
                    t2s = t2s + this.parent.getResources().getStringArray(
                            R.array.garleza_photo_menu_take_picture_flash_modes)[1];
                }
                if (flashMode.getCurrentFlashModeObject().id == PictureUtilities.FlashMode.MODE_FLASH_NO.id) {
                    myCameraSurfaceView.setFlashOff();
                    t2s = t2s + this.parent.getResources().getStringArray(
                            R.array.garleza_photo_menu_take_picture_flash_modes)[2];
                }

                // Nothing is announced while recording.
                if (!recording) {
                    launchAudioTask(52, t2s,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /** opens the camera with the given id, throws an exception if it cannot be opened
     * */
    public static Camera getCameraInstance(int idCamera) throws Exception{
        Camera c = null;
        // Camera.open throws a RuntimeException when the camera cannot be opened, and it is
        // rethrown as is. Any Error is wrapped in a plain Exception so callers catching Exception
        // see it.
        try {
            c = Camera.open(idCamera); // attempt to get a Camera instance
        }
        catch (Exception e) {
            throw e;
        } catch (Error e) {

            throw new Exception("error");
        }
        return c;
    }

    // zoom camera. if zoom is too large, the current zoom is kept, if too low, it is set to 0
    private void setZoom(int incrementation) {
        // Example: zoom 28 of max 30 with +5 gives 33, above the max, so the zoom stays at 28
        // rather than 30. Zoom 3 with -5 gives -2, which is clamped to 0. A successful change
        // vibrates for 100 ms; a rejected one is announced.
        Camera.Parameters param = camera.getParameters();
        int zoomIncrementation = param.getZoom() + incrementation;
        if (zoomIncrementation > param.getMaxZoom()) {
            zoomIncrementation = param.getZoom();
        }
        if (zoomIncrementation < 0) {
            zoomIncrementation = 0;
        }
        param.setZoom(zoomIncrementation);
        try {
            camera.setParameters(param);
            vibrate(100);
        } catch (Exception e) {
            launchAudioTask(52, this.parent.getResources().
                            getString(R.string.garleza_photo_t2s_zoom_error), true,
                    true);
        }
    }

    // true if a headset is plugged on a device model that cannot record with it
    private boolean checkJackConnected() {
        AudioManager audioManager = (AudioManager)parent.getSystemService(Context.AUDIO_SERVICE) ;
        // contains is a plain substring test, not a regex. The "|" is literal, so both listed
        // models match, and so does any model name that is a substring of this text.
        return audioManager.isWiredHeadsetOn() && "GT-I9195|GT-I9190".contains(Build.MODEL);
    }

    private void startCamcorder() {
        // With a wired headset on those models, recording is refused with a toast.
        if (checkJackConnected()) {
            String messages[] = getResources().getStringArray(R.array.garleza_photo_take_movie_jack_connected);
            makeToast(messages[0], messages[1], 52);
        } else {
            // Zoom keys stay disabled for the recording. stopCamcorder enables them again.
            boolean sizeRequireNext = false;
            // forbid to change zoom
            parent.setAllowToChangeZoomStateKeyBoard(false);
            // prepare mediaRecorder and start, retrying with the next video size after a failure
            for (int secure = 0; !recording && secure < 6; secure++) {
                try {
                    this.startReccord(sizeRequireNext);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    sizeRequireNext = true;
                }
            }

            if (!recording) {
                super.makeToast(super.getString(
                        R.string.garleza_photo_error_occured));
            }
        }
    }

    private void stopCamcorder() {
        parent.setAllowToChangeZoomStateKeyBoard(true);
        vibrate(500); // means : input well performed
        try {
            // stop recording
            if (handlerRecButton != null) { handlerRecButton.desactivate(); }
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example right after start. The file is then deleted.
            mediaRecorder.stop();  // stop the recording
            Log.d(TAG, "stopCamcorder : after stop");
        } catch (Exception e){
            super.makeToast(super.getString(
                    R.string.garleza_photo_error_occured));
            // remove the unusable file
            final File tmpFileToDelete = new File(fileName);
            if (tmpFileToDelete.exists()){
                tmpFileToDelete.delete();
            }
            e.printStackTrace();
        }
        launchAudioTask(52, parent.getResources().
                        getString(R.string.garleza_photo_t2s_take_movie_stop),
                true, true);


        // release the mediaRecorder (nothing if mediaRecorder does not exist)
        releaseMediaRecorder();

        // recording is cleared only after the recorder is released. Resetting time lets the next
        // face count be announced at once.
        recording = false;

        // reset the time variable
        time = 0;
    }

    // begin / stop video recording with a dedicated button
    private void launchOrStopCamcorder(){
        if (recording) {
            stopCamcorder();
        } else {
            startCamcorder();
        }
    }

    /**
     * recording becomes true only after start returns. Any exception from prepare or start leaves
     * it false, so startCamcorder keeps trying.
     */
    public void startReccord(boolean sizeRequireNext) throws Exception {
        try {
            // acquire and configure the media recorder
            prepareMediaRecorder(sizeRequireNext);
            // start record
            mediaRecorder.start();
        } catch (Exception e) {
            // free the recorder and relock the camera before the next attempt
            releaseMediaRecorder();
            throw e;
        }
        vibrate(300); // means : input well performed
        // inform that it is recording
        recording = true;
        if (handlerRecButton != null) { handlerRecButton.activate(); }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum kee) {

        super.handleKeyEvent(kee);
        switch (kee){

            // blockFlood runs first and records the press time even when the one-second guard
            // after onResume then drops the press. A press within 1000 ms of the last accepted one
            // shows an error toast instead.
            case YES:
                // stop the current speech
                this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
                // block event if pressed twice too quickly
                if (blockFlood()) {
                    // block event just after onResume
                    if (oneSecond()) {
                        launchOrStopCamcorder();
                    }
                } else {
                    super.makeToast(super.getString(
                            R.string.garleza_photo_error_occured));
                }
                break;
            case MENU:
                // The menu is unavailable while recording, as getGlobalMenuScreen also returns
                // null then.
                if (!recording) {
                    this.launchContextualMenuScreen(this.getGlobalMenuScreen());
                }
                break;
            // this case is called when user wants zoom the camera ratio
            case UP:
                // The zoom moves 5 steps per key press.
                setZoom(5);
                break;
            // this case also
            case DOWN:
                setZoom(-5);
                break;
            // case ONE is taken for manage the flash mode
            case ONE:
                if (CameraUtils.hasFlash(parent)) {
                    changeFlash();
                }
                break;
            // exit when the camera could not be opened
            case NO:
                // NO exits only when the camera failed to open.
                if (cameraOpenFailed) {
                    super.parent.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
                new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.MENU).
                        addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue058").addKey(
                        FragmentKeyboard.KeyboardEventEnum.MODE).build(),
                new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.UP, "\ue060").
                        addKey(FragmentKeyboard.KeyboardEventEnum.DOWN, "\ue061").addKey(FragmentKeyboard.KeyboardEventEnum.MODE).build()
        );
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return recording?null:FragmentMenuCameraParameters.createInstance(201);
    }

    /**
     * @return true if more than one second has passed since onResume()
     * */
    private boolean oneSecond() {
        // onResumeTime is 0 until onResume completes, so the guard passes before that.
        long now = System.currentTimeMillis();
        return ((now - onResumeTime) > 1000);
    }

    /**
     * Block any use of the record key for 1 second after the last accepted one
     *
     * @return true if the event is accepted
     */
    private boolean blockFlood() {
        long now = System.currentTimeMillis();
        // -1 means no press has been accepted yet. Example: after a press accepted at 5000 ms, a
        // press at 5800 is refused and one at 6001 is accepted and becomes the new reference.
        // Refused presses do not move the reference.
        if (((now - lastAcceptedPressTime) > 1000) || (lastAcceptedPressTime == -1)) {
            lastAcceptedPressTime = now;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBrailleCursorChanged(int index) {
        // nothing happens
    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector gesturesDetector, float factor) {
        // not used
    }

    @Override
    public void onPinchThreshold(GarlezaGesturesDetector gesturesDetector, int direction) {
        // not used
    }

    @Override
    public int getRealCount() {
        return 0;
    }

    // stop and release camera
    private void releaseCamera(){
        try {
            if (camera != null) {
                // Teardown runs in reverse order of surfaceCreated: face detection, then preview,
                // then release. The finally block nulls camera even when a step throws.
                if (getFacialDetection(camera) == Boolean.TRUE) {
                    camera.stopFaceDetection();
                }
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera = null;
        }
    }

    @Override
    public void onPause() {
        // Recording is stopped before the camera is released, because the recorder holds the
        // unlocked camera and releaseMediaRecorder relocks it. The scanner is disconnected only
        // afterwards, so the stopped file can still be scanned. With cameraOpenFailed set there is no camera or
        // recorder to touch.
        if (handlerRecButton != null) { handlerRecButton.desactivate(); }
        if (recording && !cameraOpenFailed) {
            this.launchOrStopCamcorder();
        }
        if (!cameraOpenFailed) {
            releaseCamera();
        }
        camera = null;
        if (mediaScannerUtilities != null) {
            mediaScannerUtilities.disconnect();
            mediaScannerUtilities = null;
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (cameraOpenFailed) {
            // the camera could not be opened : show the error screen
            super.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentErrorGeneric(13), true);
        } else {

            // The connection is asynchronous. mediaScannerConnected becomes true only in the
            // callback, and until then finished recordings are not scanned.
            if (mediaScannerUtilities == null) {
                mediaScannerUtilities = new MediaScannerUtilities(
                        this.parent.getApplicationContext(), this);
                mediaScannerUtilities.connect();
            }

            if (videosSizesUtility == null) {
                videosSizesUtility = new PictureUtilities.VideosSizes();
                videosSizesUtility.setSavedSize(this.parent.getApplicationContext());
            }

            // refresh the screen when there is no camera
            if (camera == null) {
                this.refreshUi();
            }

            if (!noT2sAtStart) {
                // stuff for flash dedicated T2S
                if (CameraUtils.hasFlash(parent) ==Boolean.TRUE) {
                    launchAudioTask(52, this.parent.getResources().
                                    getString(R.string.garleza_photo_t2s_take_movie_welcome_flash), true,
                            true);
                } else {
                    launchAudioTask(52, this.parent.getResources().
                                    getString(R.string.garleza_photo_t2s_take_movie_welcome_no_flash), true,
                            true);
                }
            } else {
                launchAudioTask(52, this.parent.getResources().
                                getString(R.string.garleza_photo_t2s_take_movie_stop), true,
                        true);
            }

            // setFlashFromBack uses camera and myCameraSurfaceView, so it runs only when the
            // camera opened.
            setFlashFromBack();

            // Set last, so the one-second guard on YES counts from the end of onResume.
            onResumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void handleSwitchToPortait() {
        // keep the camera preview aligned with the screen
        updateCameraOrientation();

        super.handleSwitchToPortait();
    }

    @Override
    public void handleSwitchToLandscape(boolean fromResume) {
        // keep the camera preview aligned with the screen
        updateCameraOrientation();

        super.handleSwitchToLandscape(fromResume);
    }

    @Override
    public void mediaScannerConnected() {
        mediaScannerConnected = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaRecorder != null && myCameraSurfaceView != null) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // While recording nothing is announced, and time is reset so the first detection after
        // recording is spoken at once.
        if (recording) {
            this.time = 0;
        } else if (getFacialDetection(camera) == Boolean.TRUE) {
            // announce the number of faces at most every 500 ms
            if (((System.currentTimeMillis() - time) > 500) || time == 0) {
                // time is refreshed after each check even with no faces, which restarts the 500 ms
                // window. A changed count is always spoken; an unchanged one only when speech is
                // idle.
                if ((faces != null) && (faces.length > 0)) {
                    if ((faces.length != facesDetect)
                            || (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())) {
                        launchAudioTask(52,
                                faces.length + ", " + getString(R.string.garleza_photo_t2s_face_detection), true, true);
                    }
                    facesDetect = faces.length;
                }
                time = System.currentTimeMillis();
            }
        }
    }

    // facial detection is never used on the front camera
    boolean getFacialDetection(Camera camera) {
        if (DBSingleton.DB_SINGLETON.getCameraChoosen() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return false;
        } else {
            return DBSingleton.DB_SINGLETON.getFacialRecognition() &&
                    camera.getParameters().getMaxNumDetectedFaces() > 0;
        }
    }

    /**
     * update camera orientation depending on screen orientation
     */
    public void updateCameraOrientation() {
        if (camera != null) {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(DBSingleton.DB_SINGLETON.getCameraChoosen(), info);
            boolean cameraUsedIsFront = info.facing ==
                    Camera.CameraInfo.CAMERA_FACING_FRONT;
            int rotationCamera = info.orientation;
            int degrees = getDegreesOrientation();
            int result;
            if (cameraUsedIsFront) {
                // Example: a front camera with orientation 270 at screen rotation 90 gives (270 +
                // 90) % 360 = 0, then (360 - 0) % 360 = 0. A back camera with orientation 90 at
                // rotation 0 gives (90 - 0 + 360) % 360 = 90. Adding 360 keeps the result
                // non-negative.
                result = (rotationCamera + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (rotationCamera - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        }
    }

    public int getDegreesOrientation() {
        WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenOrientation = windowManager.getDefaultDisplay().getRotation();

        int degrees = 0;

        // Any value other than the four Surface constants maps to 0.
        switch (screenOrientation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default:
                break;
        }
        return degrees;
    }

    // orientation hint used for the recorded video
    public int getOrientation() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(DBSingleton.DB_SINGLETON.getCameraChoosen(), info);
        boolean cameraUsedIsFront = info.facing ==
                Camera.CameraInfo.CAMERA_FACING_FRONT;
        int rotationCamera = info.orientation;
        int degrees = getDegreesOrientation();
        int result;
        // Unlike the preview, the recording hint has no mirror step. Example: a back camera at 90
        // in rotation 90 gives (90 + 360 - 90) % 360 = 0. A front camera at 270 in rotation 90
        // gives (270 + 360 + 90) % 360 = 0. Results are always between 0 and 359.
        if (cameraUsedIsFront) {
            result = (rotationCamera + 360 + degrees) % 360;
        } else {  // back-facing
            result = (rotationCamera + 360 - degrees) % 360;
        }
        return result;
    }
}
