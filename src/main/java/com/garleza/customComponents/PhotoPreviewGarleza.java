/*
 * Shows a live camera preview on a surface, rotated to match the display, and draws a list of
 * add-ons over it. The surface callbacks drive the camera: surfaceCreated attaches the display or
 * reports a missing camera, surfaceChanged attaches it again and starts the preview with its
 * orientation set, and surfaceDestroyed stops the preview without releasing the camera. Touches go
 * to a gesture detector; most of its listeners start as one default adapter and can be replaced
 * one by one. The listener passed in hears of camera errors and of each preview start.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.garleza.customComponents.photoPreview.PhotoPreviewAddOn;
import com.garleza.gestures.DefaultGestureAdapter;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// camera preview surface with gesture handling and drawable add-ons
public class PhotoPreviewGarleza extends SurfaceView implements
        SurfaceHolder.Callback, View.OnClickListener, GarlezaEventListener {
    /**
     * Camera supplied by the owner; this view starts and stops its preview but never opens or
     * releases it.
     */
    private Camera camera;
    /**
     * Id passed to Camera.getCameraInfo to learn the facing and sensor orientation, so it must
     * match the camera above.
     */
    private int cameraId;
    private SurfaceHolder surfaceHolder;
    /**
     * Pending runnable that endAutoScroll removes from this view's handler.
     */
    private Runnable autoScrollRunnable;
    private boolean autoScroll = false;
    /**
     * When set, every touch is consumed here after the detector sees it, so SurfaceView's own
     * handling never runs.
     */
    private boolean blockScroll = false;
    /**
     * Half the system paging touch slop, rounded, set in the constructor.
     */
    private int TOUCH_SLOP = 0;

    private GarlezaGesturesDetector mGarlezaDetector;

    private DefaultGestureAdapter mGestureAdapter;

    /**
     * Drawn in insertion order by onDraw; addPhotoPreviewAddOn keeps it free of duplicates.
     */
    private final List<PhotoPreviewAddOn> photoPreviewAddOnList = new ArrayList<PhotoPreviewAddOn>();

    private PhotoPreviewGarlezaListener photoPreviewGarlezaListener;

    public PhotoPreviewGarleza(Context context, Camera camera, int cameraId,
                                PhotoPreviewGarlezaListener photoPreviewGarlezaListener) {
        super(context);
        this.photoPreviewGarlezaListener = photoPreviewGarlezaListener;
        this.cameraId = cameraId;

        setSelected(false);
        // The detector must exist before the listener setters below, since each of them delegates
        // to it.
        mGarlezaDetector = new GarlezaGesturesDetector();
        mGestureAdapter = new DefaultGestureAdapter();
        // set a default gesture adapter.
        setTapTapListener(mGestureAdapter);
        setPinchListener(mGestureAdapter);


        setScrollVerticalListener(mGestureAdapter);
        setScrollHorizontalListener(mGestureAdapter);
        setTouchScreenListener(mGestureAdapter);
        setReleaseScreenListener(mGestureAdapter);

        TOUCH_SLOP = Math.round(ViewConfiguration.get(getContext())
                .getScaledPagingTouchSlop() / 2f);
        setCameraInternal(camera);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // SurfaceView skips onDraw by default; clearing this flag lets the add-ons be drawn.
        setWillNotDraw(false);
    }

    //
    // ////////////////////////////////////////////////////////
    // INITIALIZATION
    // //////////////////////////////////////////////////////
    //

    public void setCamera(Camera camera) {
        // Only stores the camera; a preview already running is not moved, and the stored camera is
        // used from the next surface callback.
        this.camera = camera;
    }

    private void setCameraInternal(Camera camera) {
        setCamera(camera);
        requestLayout();
    }

    //
    // ////////////////////////////////////////////////////////
    // INITIALIZATION OF THE PREVIEW
    // //////////////////////////////////////////////////////
    //

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera the owner is told through onCameraError, a Throwable is tracked, and the
        // view is not faded in.
        if (camera == null) {
            if (photoPreviewGarlezaListener != null) {
                photoPreviewGarlezaListener.onCameraError();
            }
            AnalyticsWrapper.trackException(getContext(), new Throwable());
        } else {
            try {
                // A failed attach is only logged; surfaceChanged attaches again before starting the
                // preview.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            animate().alphaBy(1).start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Face detection is stopped before the preview; the camera stays open and its owner must
        // release it.
        if (camera != null) {
            camera.stopFaceDetection();
            camera.stopPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Uses the field, which holds the same holder as getHolder, and returns early while it has
        // no surface.
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        try {
            // Any camera failure is logged and reported as an error, so onPreviewStarted is not
            // called for it.
            camera.setPreviewDisplay(holder);
            // The display is attached first, then orientation and parameters are set before
            // startPreview, in that order.
            startPreviewInGoodOrientation();
        } catch (Exception e) {
            e.printStackTrace();
            // A null camera is no failure here: surfaceCreated reported it, or its owner released it.
            if (photoPreviewGarlezaListener != null && camera != null) {
                photoPreviewGarlezaListener.onCameraError();
            }
        }


        // Runs even when starting the preview failed, so the alpha is raised in both cases.
        animate().alphaBy(1).start();
    }

    //
    // ////////////////////////////////////////////////////////
    // TOUCH EVENTS
    // //////////////////////////////////////////////////////
    //

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down during auto-scroll only stops it and is consumed without reaching the detector.
        if (autoScroll) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    endAutoScroll();
                    return true;
            }
        }

        boolean val = false;

        if (mGarlezaDetector != null) {
            val = mGarlezaDetector.actionTouch(ev);
        }

        if (blockScroll) {
            val = false;
        }

        // A true result from the detector hands the event on to SurfaceView; otherwise it is
        // consumed, and returning true keeps the rest of the gesture coming here.
        if (val) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Each setter replaces one listener on the detector; the click and keyboard listeners start
     * unset, the rest start as the default adapter.
     */
    public void setClickListener(GarlezaGesturesDetector.ClickListener clickListener) {
        mGarlezaDetector.setClickListener(clickListener);
    }

    public void setTapTapListener(GarlezaGesturesDetector.TapTapListener tapTapListener) {
        mGarlezaDetector.setTapTapListener(tapTapListener);
    }

    public void setPinchListener(GarlezaGesturesDetector.PinchListener pinchListener) {
        mGarlezaDetector.setPinchListener(pinchListener);
    }

    public void setScrollVerticalListener(
            GarlezaGesturesDetector.ScrollVerticalListener scrollVerticalListener) {
        mGarlezaDetector.setScrollVerticalListener(scrollVerticalListener);
    }

    public void setScrollHorizontalListener(
            GarlezaGesturesDetector.ScrollHorizontalListener scrollHorizontalListener) {
        mGarlezaDetector
                .setScrollHorizontalListener(scrollHorizontalListener);
    }

    public void setTouchScreenListener(GarlezaGesturesDetector.TouchScreenListener touchScreenListener) {
        mGarlezaDetector.setTouchScreenListener(touchScreenListener);
    }

    public void setReleaseScreenListener(
            GarlezaGesturesDetector.ReleaseScreenListener releaseScreenListener) {
        mGarlezaDetector.setReleaseScreenListener(releaseScreenListener);
    }

    public void setScrollToShowOrHideKeyboardListener(
            GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener listener) {
        mGarlezaDetector.setScrollToShowOrHideKeyboardListener(listener);
    }

    //
    // //////////////////////////////////////////////////////
    // CHANGE PROPERTY
    // //////////////////////////////////////////////////////
    //

    public void endAutoScroll() {
        autoScroll = false;
        // Removes the pending runnable from this view's handler so it cannot run after auto-scroll
        // ends.
        if (autoScrollRunnable != null) {
            getHandler().removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }
    }

    public void setBlockScroll(boolean block) {
        blockScroll = block;
    }

    @Override
    public GarlezaGesturesDetector getGarlezaGesturesDetector() {
        // Lets a parent layout feed multi-finger touches to this view's detector.
        return mGarlezaDetector;
    }

    //
    // ////////////////////////////////////////////////////////
    // START PREVIEW
    // //////////////////////////////////////////////////////
    //

    private void startPreviewInGoodOrientation() {
        // Sets preview and picture rotation from the sensor orientation and the display rotation,
        // then starts the preview; exceptions from the camera calls are caught by surfaceChanged.
        boolean bool_front_camera = false;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(getCameraId(), camInfo);

        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            bool_front_camera = true;
        } else {
            bool_front_camera = false;
        }

        // Angle the sensor image must be turned clockwise to stand upright in the device's natural
        // orientation.
        int cameraRotationOffset = camInfo.orientation;

        Camera.Parameters parameters = camera.getParameters();

        // get the rotation of the device
        int rotation = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Any rotation value not matched below leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        // Example: a front camera at 270 with the display at 0 gives (270+0)%360 = 270, then
        // (360-270)%360 = 90; a back camera at 90 with the display at 90 gives (90-90+360)%360 =
        // 0.
        if (bool_front_camera) {
            result = (cameraRotationOffset + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraRotationOffset - degrees + 360) % 360;
        }

        // set the display orientation of the preview
        camera.setDisplayOrientation(result);

        // Rotation for captured pictures, set through setRotation: front adds the display angle,
        // back subtracts it, e.g. front 270 at display 90 gives (270+360+90)%360 = 0, back 90 at
        // display 270 gives (90+360-270)%360 = 180.
        int rotation2 = 0;
        if (bool_front_camera) {
            rotation2 = (cameraRotationOffset + 360 + degrees) % 360;
        } else {
            rotation2 = (cameraRotationOffset + 360 - degrees) % 360;
        }

        parameters.setRotation(rotation2);
        camera.setParameters(parameters);
        // onPreviewStarted is reached only when every camera call above succeeded.
        camera.startPreview();
        if (photoPreviewGarlezaListener != null) {
            photoPreviewGarlezaListener.onPreviewStarted();
        }
    }

    //
    // ////////////////////////////////////////////////////////
    // ADD-ONS MANAGER
    // //////////////////////////////////////////////////////
    //

    public void addPhotoPreviewAddOn(PhotoPreviewAddOn photoPreviewAddOn) {
        // An equal add-on already in the list is ignored, and the view is redrawn only when the
        // list changes.
        if (!photoPreviewAddOnList.contains(photoPreviewAddOn)) {
            photoPreviewAddOnList.add(photoPreviewAddOn);
            invalidate();
        }
    }

    public void removePhotoPreviewAddOn(PhotoPreviewAddOn photoPreviewAddOn) {
        if (photoPreviewAddOnList.contains(photoPreviewAddOn)) {
            photoPreviewAddOnList.remove(photoPreviewAddOn);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each add-on paints over the frame with the view's current size; later ones draw on top.
        for (PhotoPreviewAddOn photoPreviewAddOn : photoPreviewAddOnList) {
            photoPreviewAddOn.draw(canvas, getWidth(), getHeight());
        }
    }

    @Override
    public void onClick(View view) {
    }
}
