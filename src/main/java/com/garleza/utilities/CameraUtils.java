/*
 * Camera helpers on the deprecated android.hardware.Camera API: opening a camera by id, finding
 * the first id and a camera's facing, checking whether a value is in a camera's supported list,
 * and deciding face detection and autofocus support. The last two first match Build.MODEL against
 * the model lists in the public static strings and query the camera only when no list decides.
 * Flash availability is read from the package manager once and cached.
 */
package com.garleza.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraUtils {
    private static final String TAG = CameraUtils.class.getName();

    /**
     * Each list is a pipe-separated set of model names; membership is a substring test on the
     * whole string.
     */
    public static String FOCUS_NOT_WORKING_BACK_CAMERA_DEVICES = "|";
    public static String FACES_DETECTION_WORKING_FRONT_CAMERA_DEVICES = "GT-I9195|"; // Samsung S4 Mini
    public static String FACES_DETECTION_WORKING_BACK_CAMERA_DEVICES = "GT-I9195|"; // Samsung S4 Mini
    public static String FACES_DETECTION_NOT_WORKING_FRONT_CAMERA_DEVICES = "GT-I9100|D2203|GT-I9305|GT-I9300|"; // GT-I9100 -> Samsung S2, D2203 -> Xperia E3, GT-I9305 -> Samsung S3, GT-I9300 -> Samsung S3
    public static String FACES_DETECTION_NOT_WORKING_BACK_CAMERA_DEVICES = "GT-I9100|D2203|"; // GT-I9100 -> Samsung S2, D2203 -> Xperia E3

    public static boolean hasFaceDetection(Camera camera, int cameraId) {
        boolean faceDetection = false;
        int facing = getCameraFacing(cameraId);
        // Order matters: the working lists are checked before the not-working lists, so a model on
        // both counts as supported; unlisted models fall back to the camera's reported maximum
        // number of detectable faces.
        if(facing == Camera.CameraInfo.CAMERA_FACING_BACK && FACES_DETECTION_WORKING_BACK_CAMERA_DEVICES.contains(Build.MODEL)) faceDetection = true;
        else if(facing == Camera.CameraInfo.CAMERA_FACING_FRONT && FACES_DETECTION_WORKING_FRONT_CAMERA_DEVICES.contains(Build.MODEL)) faceDetection = true;
        else if(facing == Camera.CameraInfo.CAMERA_FACING_BACK && FACES_DETECTION_NOT_WORKING_BACK_CAMERA_DEVICES.contains(Build.MODEL)) faceDetection = false;
        else if(facing == Camera.CameraInfo.CAMERA_FACING_FRONT && FACES_DETECTION_NOT_WORKING_FRONT_CAMERA_DEVICES.contains(Build.MODEL)) faceDetection = false;
        else if(camera.getParameters().getMaxNumDetectedFaces() > 0) faceDetection = true;
        return faceDetection;
    }

    public static boolean hasAutofocus(Camera camera, int cameraId) {
        boolean hasAutofocus = false;
        int facing = getCameraFacing(cameraId);

        // Front cameras never report autofocus here, and back cameras on a listed model don't
        // either; any other camera counts as capable when it reports at least one focus mode.
        if(!(facing == Camera.CameraInfo.CAMERA_FACING_BACK && FOCUS_NOT_WORKING_BACK_CAMERA_DEVICES.contains(Build.MODEL))
                && facing != Camera.CameraInfo.CAMERA_FACING_FRONT
                && camera != null && camera.getParameters() != null) {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            hasAutofocus = supportedFocusModes != null && supportedFocusModes.size() > 0;
        }
        return hasAutofocus;
    }

    /**
     * This and the following checks read one supported list from the camera's parameters and test
     * whether the given value is in it; a null list means unsupported.
     */
    public static boolean isAutofocusSupported(Camera camera, String focusMode) {
        List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
        return supportedFocusModes != null && supportedFocusModes.contains(focusMode);
    }

    public static boolean isSceneModesSupported(Camera camera, String sceneMode) {
        List<String> supportedSceneModes = camera.getParameters().getSupportedSceneModes();
        return supportedSceneModes != null && supportedSceneModes.contains(sceneMode);
    }

    public static boolean isColorEffectSupported(Camera camera, String colorEffect) {
        List<String> supportedColorEffects = camera.getParameters().getSupportedColorEffects();
        return supportedColorEffects != null && supportedColorEffects.contains(colorEffect);
    }

    public static boolean isFlashModesSupported(Camera camera, String flashMode) {
        List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
        return supportedFlashModes != null && supportedFlashModes.contains(flashMode);
    }

    public static boolean isWhiteBalanceSupported(Camera camera, String whiteBalance) {
        List<String> supportedWhiteBalanceModes = camera.getParameters().getSupportedWhiteBalance();
        return supportedWhiteBalanceModes != null && supportedWhiteBalanceModes.contains(whiteBalance);
    }

    public static boolean isPreviewFormatSupported(Camera camera, Integer previewFormat) {
        List<Integer> supportedPreviewFormats = camera.getParameters().getSupportedPreviewFormats();
        return supportedPreviewFormats != null && supportedPreviewFormats.contains(previewFormat);
    }

    public static boolean isPictureFormatSupported(Camera camera, Integer pictureFormat) {
        List<Integer> supportedPictureFormats = camera.getParameters().getSupportedPictureFormats();
        return supportedPictureFormats != null && supportedPictureFormats.contains(pictureFormat);
    }

    /**
     * Returns null when Camera.open throws, for example when the camera is already in use, so
     * callers must check before use.
     */
    public static Camera getNewCameraInstance(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            // camera is not available (in use or device does not have a camera)
        }
        return camera;
    }

    public static int getDefaultCameraId() {
        int defaultCameraIndex = -1;
        int numberOfCamera = Camera.getNumberOfCameras();
        // Id 0 is used whenever any camera exists; -1 means the device reports none.
        if(numberOfCamera >= 1) defaultCameraIndex = 0;
        return defaultCameraIndex;
    }

    public static int getCameraFacing(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Pre-set to -1 so the result matches neither back nor front if getCameraInfo leaves the
        // field unset.
        cameraInfo.facing = -1;
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing;
    }

    /**
     * Null until the first successful lookup; a Boolean so that not yet known differs from false.
     */
    private static Boolean hasFlashCache = null;
    public static boolean hasFlash(Context context) {
        boolean result = false;
        if(CameraUtils.hasFlashCache == null) {
            // A null context answers false without caching, so a later call with a context still
            // does the lookup.
            if(context == null) return result;
            try {
                CameraUtils.hasFlashCache = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            } catch (Exception e) {
                // The cache is cleared on failure so the next call retries instead of remembering
                // false.
                CameraUtils.hasFlashCache = null;
                Log.e(TAG, "hasFlash: Probably context is not null but not usable!", e);
                return result;
            }
        }
        result = CameraUtils.hasFlashCache;
        return result;
    }
}
