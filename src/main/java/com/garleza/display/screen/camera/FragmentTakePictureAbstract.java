/*
 * Hosts a camera preview screen that drives a TakePictureWorker. The constructor builds the worker
 * and a ring of flash modes, onCreate gives the worker the application context, onResume asks it
 * for a new camera and onPause clears previewReady and releases the camera. onCameraCreated posts
 * to UiHandler, so initPhotoPreview builds and attaches the PhotoPreviewGarleza on the handler's
 * thread and then sets previewReady. Capture and flash actions are ignored until previewReady is
 * true. Camera parameters come from getParameters, the hook subclasses override, and from
 * getAppendParameters, which defers to the view callback.
 */
package com.garleza.display.screen.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garleza.R;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.camera.TakePictureViewCallbackEmptyImplementation;
import com.garleza.camera.TakePictureViewCallbackInternal;
import com.garleza.camera.TakePictureWorker;
import com.garleza.customComponents.PhotoPreviewGarleza;
import com.garleza.customComponents.PhotoPreviewGarlezaListener;
import com.garleza.customComponents.photoPreview.PhotoPreviewAddOn;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.CameraUtils;
import com.garleza.utilities.list.Ring;

import java.util.List;

public class FragmentTakePictureAbstract extends FragmentScreen implements View.OnClickListener,
    TakePictureViewCallbackInternal, PhotoPreviewGarlezaListener {

  private PhotoPreviewGarleza photoPreviewGarleza;
  private UiHandler handler;

  private TakePictureWorker takePictureWorker;

  private ProgressBar progressBar;
  /**
   * The constructor never leaves this null: a missing callback is replaced by the empty
   * implementation, so later calls need no null checks.
   */
  private TakePictureViewCallback takePictureViewCallback = null;

  /**
   * Cycle order for the ONE key, seeded off, auto, on, and changeable through addFlashMode and
   * clearFlashModesList.
   */
  private Ring<String> flashModes = null;

  /**
   * Time of the last key press accepted by the 5-second window in onKeyDown; the start value of -1
   * lets the first press through.
   */
  private long lastKeyDown = -1;
  /**
   * Default key set with ONE as the flash toggle and YES as capture; updateKeyBoard swaps ONE for
   * INFOS on devices without flash.
   */
  private List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
      new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\uE059")
          .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\uE057")
          .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU).build());

  /**
   * Set only by initPhotoPreview once the preview is attached, and cleared in onPause.
   */
  protected boolean previewReady = false;

  public FragmentTakePictureAbstract(int aLocalizedFragmentTitleStringId,
      TakePictureViewCallback aTakePictureViewCallback, int aCameraId) {
    super(aLocalizedFragmentTitleStringId);

    if (aTakePictureViewCallback == null) {
      takePictureViewCallback = new TakePictureViewCallbackEmptyImplementation();
    } else {
      takePictureViewCallback = aTakePictureViewCallback;
    }
    // The worker starts with a null context and receives the real one in onCreate, before onResume
    // asks it for a camera.
    takePictureWorker = new TakePictureWorker(null, this, takePictureViewCallback);
    takePictureWorker.setCameraId(aCameraId);

    flashModes = new Ring<String>();
    flashModes.add("off");
    flashModes.add("auto");
    flashModes.add("on");
  }

  public FragmentTakePictureAbstract(TakePictureViewCallback aTakePictureViewCallback) {
    this(-2, aTakePictureViewCallback, 0);
  }

  public FragmentTakePictureAbstract() {
    this(-2, null, 0);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    takePictureWorker.setContext(parent.getApplicationContext());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_native_camera, container, false);

    view.setOnClickListener(this);
    progressBar = (ProgressBar) view.findViewById(R.id.progressbar_preview);

    updateKeyBoard();

    // Handler() binds to the looper of the thread running onCreateView, so initPhotoPreview runs
    // on that thread. The handler must exist before onCameraCreated posts to it.
    handler = new UiHandler();
    // Stays visible until initPhotoPreview has applied the camera parameters.
    progressBar.setVisibility(View.VISIBLE);
    return view;
  }

  private void updateKeyBoard() {
    // Without flash there is nothing to toggle, so the ONE key is replaced by INFOS while YES and
    // GLOBAL_MENU are kept.
    if (!CameraUtils.hasFlash(parent)) {
      navigationKeyboards = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
          new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.INFOS)
              .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\uE057")
              .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU).build());
    }
  }

  @Override public void onPause() {
    // Cleared before the release, so the capture and flash handlers stop reaching the camera once
    // it is freed.
    previewReady = false;
    takePictureWorker.releaseCameraAndPreview();
    super.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onBrailleCursorChanged(int position) {

  }

  @Override public int getRealCount() {
    return 0;
  }

  @Override public void onResume() {
    super.onResume();
    // Each resume requests a fresh camera, matching the release done in onPause.
    takePictureWorker.askNewCamera();
  }

  @Override public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
    return navigationKeyboards;
  }

  @Override public void onPinchContinuous(GarlezaGesturesDetector aGestureDetector, float aScale) { }

  @Override public void onPinchThreshold(GarlezaGesturesDetector aGestureDetector, int aMode) { }

  @Override public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
    // super handles the event first; YES, ONE and MODE then act only when previewReady, so presses
    // made before the preview is attached do nothing here.
    super.handleKeyEvent(event);
    switch (event) {
      case YES:
        if (previewReady) {
          takePicture(true);
        }
        break;
      case ONE:
        if (previewReady) {
          inverseFlash();
        }
        break;
      case MODE:
        if (previewReady) {
          setIconFlash();
        }
        break;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    long currentKeyDown = System.currentTimeMillis();
    // A press within 5000 ms of the last accepted one skips this block and goes to super. For
    // example, a press at t=0 is accepted, one at t=3000 falls through, and one at t=5001 is
    // accepted again. The timestamp is updated before the previewReady check, so a press while the
    // preview is not ready still starts a new window.
    if (currentKeyDown - lastKeyDown > 5000) {
      lastKeyDown = currentKeyDown;
      if (!previewReady) return false;
      // Only the hardware camera key is turned into a YES capture; other keys accepted by the
      // window fall through to super.
      if (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
        handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onClick(View aV) {
    askAutofocus();
  }

  /*
  * Camera related methods
  */

  @Override public void onCameraCreated(boolean isCreated) {
    // Carries the creation flag as a Boolean to the handler's thread, 100 ms later, where
    // initPhotoPreview reads getView().
    Message msg = handler.obtainMessage(UiHandler.INIT_PHOTO_PREVIEW, isCreated);
    handler.sendMessageDelayed(msg, 100L);
  }

  public void askAutofocus() {
    takePictureWorker.doAutoFocus();
  }

  public void takePicture(boolean isZoomGarlezaFocus) {
    takePictureWorker.takePicture(isZoomGarlezaFocus);
  }

  /**
   * This method is dedicated to set photoPreview. It will also start init of parameters when the
   * camera has been created.
   *
   * @param aView the current viewGroup
   * @param isOpenned The return from the async task that open the camera.
   * @return boolean is Preview ready. Important for not launch photo that have preview not
   * fully ready
   */
  boolean initPhotoPreview(View aView, boolean isOpenned) {
    // If the camera opened but getCamera() returns null, nothing is attached and previewReady
    // stays false, while the method still returns true; the result only mirrors isOpenned.
    if (isOpenned) {
      try {
        if (takePictureWorker.getCamera() != null) {
          // set parameters to the camera :
          takePictureWorker.initCameraParameters();

          // Hidden only after the parameters have been applied.
          progressBar.setVisibility(View.INVISIBLE);

          // The preview gets this fragment as its PhotoPreviewGarlezaListener, which is where
          // onPreviewStarted comes from.
          photoPreviewGarleza =
              new PhotoPreviewGarleza(getActivity().getBaseContext(), takePictureWorker.getCamera(),
                  takePictureWorker.getCameraId(), this);
          photoPreviewGarleza.setPinchListener(this);
          photoPreviewGarleza.setOnTouchListener(this);
          takePictureWorker.setPhotoPreviewGarleza(photoPreviewGarleza);
          FrameLayout preview = (FrameLayout) aView.findViewById(R.id.camera_preview);
          preview.addView(photoPreviewGarleza);
          // Both the fragment view and the container get layout and redraw requests, so the newly
          // added preview is measured and drawn.
          aView.requestLayout();
          aView.invalidate();
          preview.requestLayout();
          preview.invalidate();

          // previewReady is set only after the preview is attached, and onPreviewReady then tells
          // the callback that capture is possible.
          previewReady = true;
          takePictureViewCallback.onPreviewReady();
        }
      } catch (Exception e) {
        // Any failure during setup is logged, tracked and reported through onCameraError, and
        // previewReady stays false.
        Log.e("runtime", "initPhotoPreview: ", e);
        AnalyticsWrapper.trackException(parent.getApplicationContext(), e);
        AnalyticsWrapper.trackEvent(parent, "Error", "Exception", "" + e);
        takePictureViewCallback.onCameraError();
      }
    } else {
      // Camera has not been created
      AnalyticsWrapper.trackEvent(parent, "Error", "Cause", "Init preview failed");
      takePictureViewCallback.onCameraError();
    }
    return isOpenned;
  }

  @Override public void onCameraError() {
    Log.e("MARLOW", "onCameraError: ", new Throwable());
    takePictureViewCallback.onCameraError();
  }

  @Override public void onPreviewStarted() {
    takePictureWorker.initCameraParametersThatNeedStartPreview();
  }

  private void inverseFlash() {

    // With null parameters, a camera error is reported and the ring is not advanced.
    Camera.Parameters parameters = takePictureWorker.getCameraParameters();
    if (parameters == null) {
      AnalyticsWrapper.trackEvent(parent, "Error", "Cause", "NULL Camera Parameters");
      takePictureViewCallback.onCameraError();
    } else {
      // An empty ring, for example after clearFlashModesList, makes the key do nothing.
      if (flashModes.getSize() > 0) {
        // Steps the ring with next() and passes the entry that get() then returns to setFlash.
        flashModes.next();
        setFlash(flashModes.get());
      }
    }
  }

  protected void setFlash(String flashModeToSet) {
    // A null or empty mode is ignored, including the spoken feedback.
    if (!TextUtils.isEmpty(flashModeToSet)) {
      // Keeps the ring positioned on the requested mode, so the next ONE press continues from it
      // even when a caller set the mode directly.
      flashModes.reach(flashModeToSet);

      Camera.Parameters parameters = takePictureWorker.getCameraParameters();

      // An unsupported mode falls back to "off" if the camera supports it; otherwise the
      // parameters are left unchanged. For example, requesting "on" on a camera that supports only
      // "off" applies "off", and setIconFlash announces off.
      if (CameraUtils.isFlashModesSupported(takePictureWorker.getCamera(), flashModeToSet)) {
        parameters.setFlashMode(flashModeToSet);
        takePictureWorker.setCameraParameters(parameters);
      } else if (CameraUtils.isFlashModesSupported(takePictureWorker.getCamera(), "off")) {
        parameters.setFlashMode("off");
        takePictureWorker.setCameraParameters(parameters);
      }
      setIconFlash();
    }
  }

  private void setIconFlash() {
    // Reads the mode back from the camera, so the label and the announcement reflect what was
    // applied rather than what was requested.
    Camera.Parameters parameters = takePictureWorker.getCameraParameters();
    String currentFlashMode = parameters.getFlashMode();
    String audioToPlay = null;
    if ("off".equals(currentFlashMode)) {
      setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\uE059");
      audioToPlay = getString(R.string.garleza_camera_tts_flash_off);
    } else if ("auto".equals(currentFlashMode)) {
      setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\uE05B");
      audioToPlay = getString(R.string.garleza_camera_tts_flash_automatic);
    } else if ("on".equals(currentFlashMode)
        || "torch".equals(currentFlashMode)
        || "red-eye".equals(currentFlashMode)) {
      setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\uE05A");
      audioToPlay = getString(R.string.garleza_camera_tts_flash_on);
    }

    // Any other mode, or a null one, leaves the label unchanged and plays nothing.
    if (audioToPlay != null) {
      launchAudioTask(52, audioToPlay, true, true);
    }
  }

  public void addFlashMode(String aFlashMode) {
    flashModes.add(aFlashMode);
  }

  public void clearFlashModesList() {
    flashModes.clear();
  }

  /*
      E X P O S E D   C A M E R A   M E T H O D S
   */
  public void setCameraParameters(Camera.Parameters aParameters) {
    takePictureWorker.setCameraParameters(aParameters);
  }

  public Camera.Parameters getCameraParameters() {
    return takePictureWorker.getCameraParameters();
  }

  public void setTakePictureViewCallback(TakePictureViewCallback aTakePictureViewCallback) {
    takePictureViewCallback = aTakePictureViewCallback;
    takePictureWorker.setTakePictureViewCallback(takePictureViewCallback);
  }

  public Camera getCamera() {
    return takePictureWorker.getCamera();
  }

  public void setCameraId(int aCameraId) {
    takePictureWorker.setCameraId(aCameraId);
  }

  public int getCameraId() {
    return takePictureWorker.getCameraId();
  }

  public int getPreviewHeight() {
    // Returns -1 when the parameters or their preview size are missing.
    return getCameraParameters() != null && getCameraParameters().getPreviewSize() != null
        ? getCamera().getParameters().getPreviewSize().height : -1;
  }

  public int getPreviewWidth() {
    return getCameraParameters() != null && getCameraParameters().getPreviewSize() != null
        ? getCamera().getParameters().getPreviewSize().width : -1;
  }

  public void setFaceDetection(boolean aIsFaceDetectionEnabled) {
    takePictureWorker.setFaceDetection(aIsFaceDetectionEnabled);
  }

  /**
   * photoPreviewGarleza exists only after initPhotoPreview has attached the preview.
   */
  public void addPhotoPreviewAddOn(PhotoPreviewAddOn aPhotoPreviewAddOn) {
    // Any call made before that point finds the field null.
    photoPreviewGarleza.addPhotoPreviewAddOn(aPhotoPreviewAddOn);
  }

  public void removePhotoPreviewAddOn(PhotoPreviewAddOn aPhotoPreviewAddOn) {
    photoPreviewGarleza.removePhotoPreviewAddOn(aPhotoPreviewAddOn);
  }

  /**
   * INIT_PHOTO_PREVIEW carries the Boolean from onCameraCreated; CAMERA_FOCUS_ON_FACE registers
   * the worker as the camera's face detection listener.
   */
  private class UiHandler extends Handler {

    public static final int INIT_PHOTO_PREVIEW = 0;
    public static final int CAMERA_FOCUS_ON_FACE = 1;

    @Override public void handleMessage(Message aMsg) {
      if (aMsg.what == INIT_PHOTO_PREVIEW) {
        initPhotoPreview(getView(), (Boolean) aMsg.obj);
      } else if (aMsg.what == CAMERA_FOCUS_ON_FACE) {
        takePictureWorker.getCamera().setFaceDetectionListener(takePictureWorker);
      }
    }
  }

  /*
      T H E   C A M E R A   P A R T
   */

  /**
   * Fill appendParameters with override this and append Parameters.setters that you want to append.
   * For example if you want to set Whitebalance to automatic, just call appendParameters
   * .setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
   */
  @Override public Camera.Parameters getParameters(Camera aCamera) {
    // The base version returns the device's parameters unchanged; subclasses override it to adjust
    // them.
    return aCamera.getParameters();
  }

  /**
   * Declared final, so every subclass routes appended parameters through the view callback.
   */
  @Override public final Camera.Parameters getAppendParameters(Camera.Parameters aCameraParameters) {
    return takePictureViewCallback.appendParameters(aCameraParameters);
  }
}
