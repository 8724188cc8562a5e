/*
 * Supplies default camera settings for the capture screen. getParameters starts from the device's
 * parameters and selects auto focus, flash, scene mode and white balance, NV21 preview and JPEG
 * picture formats wherever each is supported. It then sets JPEG quality 90, the largest picture
 * size and the preview size nearest the screen, and turns face detection off.
 */
package com.garleza.display.screen.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;

import com.garleza.camera.TakePictureViewCallback;
import com.garleza.utilities.CameraUtils;

import java.util.List;

public class FragmentTakePictureDefault extends FragmentTakePictureAbstract {

  public FragmentTakePictureDefault(TakePictureViewCallback aTakePictureViewCallback) {
    super(aTakePictureViewCallback);
  }

  public FragmentTakePictureDefault(int aLocalizedFragmentTitleStringId,
      TakePictureViewCallback aTakePictureViewCallback, int aCameraId) {
    super(aLocalizedFragmentTitleStringId, aTakePictureViewCallback, aCameraId);
  }

  public FragmentTakePictureDefault() {
    super();
  }

  protected void definePreviewSize(Camera.Parameters aParameters) {

    // Screen size in pixels is the target that the preview size is measured against.
    Display display = parent.getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    int width = -1;
    int height = -1;
    List<Camera.Size> listPreviewSize = aParameters.getSupportedPreviewSizes();
    for (int i = 0; i < listPreviewSize.size(); i++) {
      Camera.Size s = listPreviewSize.get(i);
      float nowDist =
          ((screenWidth - width) * (screenWidth - width)) + ((screenHeight - height) * (screenHeight
              - height));
      float newDist =
          ((screenWidth - s.width) * (screenWidth - s.width)) + ((screenHeight - s.height) * (screenHeight
              - s.height));
      // The first size is always taken, and a later one replaces it only when it is strictly
      // closer by squared width and height distance and its width is a multiple of 4. Example: for
      // a 1280x720 screen with sizes 640x480 then 1280x720, the first is taken at distance
      // 640²+240²=467200, and the second, at distance 0 with a width divisible by 4, replaces it.
      if (width == -1 || height == -1 || (nowDist > newDist && s.width % 4 == 0)) {
        width = s.width;
        height = s.height;
      }
    }
    // An empty size list leaves -1 by -1 here.
    aParameters.setPreviewSize(width, height);
  }

  protected void definePictureSize(Camera.Parameters aParameters) {

    List<Camera.Size> listPictureSize = aParameters.getSupportedPictureSizes();
    int width = -1;
    int height = -1;

    for (int i = 0; i < listPictureSize.size(); i++) {
      Camera.Size s = listPictureSize.get(i);
      // A size replaces the current best only if it is larger in both dimensions, so after
      // 4000x3000 a 4160x2340 size is skipped; an empty list leaves -1 by -1.
      if (s.height > height && s.width > width) {
        width = s.width;
        height = s.height;
      }
    }
    aParameters.setPictureSize(width, height);
  }

  /**
   * Fill appendParameters with override this and append Parameters.setters that you want to append.
   * For example if you want to set Whitebalance to automatic, just call appendParameters
   * .setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
   */
  @Override public Camera.Parameters getParameters(Camera aCamera) {
    Camera.Parameters aCameraParameters = aCamera.getParameters();
    if (CameraUtils.isAutofocusSupported(aCamera, Camera.Parameters.FOCUS_MODE_AUTO)) {
      aCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }
    if (CameraUtils.isFlashModesSupported(aCamera, Camera.Parameters.FLASH_MODE_AUTO)) {
      aCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
    }
    if (CameraUtils.isSceneModesSupported(aCamera, Camera.Parameters.SCENE_MODE_AUTO)) {
      aCameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
    }
    if (CameraUtils.isWhiteBalanceSupported(aCamera, Camera.Parameters.WHITE_BALANCE_AUTO)) {
      aCameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    }
    if (CameraUtils.isPreviewFormatSupported(aCamera, ImageFormat.NV21)) {
      aCameraParameters.setPreviewFormat(ImageFormat.NV21);
    }
    if (CameraUtils.isPictureFormatSupported(aCamera, ImageFormat.JPEG)) {
      aCameraParameters.setPictureFormat(ImageFormat.JPEG);
    }
    aCameraParameters.setJpegQuality(90);
    definePictureSize(aCameraParameters);
    definePreviewSize(aCameraParameters);
    // Face detection is switched off through the worker as part of the default setup.
    setFaceDetection(false);

    return aCameraParameters;
  }
}
