/*
 * Runs the take-picture screen against Robolectric's shadow camera and watches it in two ways:
 * through a Recorder callback, and through the Camera object taken from the screen's worker. The
 * test registers a camera before starting the screen and waits for the ready callback before
 * sending any key, because each step reads state that the previous step produced.
 */
package com.garleza.display.screen.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.garleza.camera.TakePictureViewCallback;
import com.garleza.camera.TakePictureWorker;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.List;

/** The take-picture screen on Robolectric's camera: preview, YES focuses then takes the picture, ONE cycles the flash. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    static class Recorder implements TakePictureViewCallback {
        /**
         * A CopyOnWriteArrayList lets callbacks add entries while the test iterates the list in
         * contains or toString, without a ConcurrentModificationException.
         */
        final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();
        public void onPictureTaken(byte[] data) { calls.add("picture"); }
        public void onPreviewFrame(byte[] data) { }
        public void onFaceDetection(Camera.Face[] faces) { }
        public void onAutoFocus(boolean success) { calls.add("focus"); }
        public void onCameraError() { calls.add("error"); }
        public void onPreviewReady() { calls.add("ready"); }
        public Camera.Parameters appendParameters(Camera.Parameters params) { return null; }
    }

    /**
     * Reads the private takePictureWorker field by reflection so the test gets the same Camera
     * instance the screen opened, and can inspect its shadow and its parameters.
     */
    private static Camera camera(FragmentTakePictureAbstract screen) throws Exception {
        Field field = FragmentTakePictureAbstract.class.getDeclaredField("takePictureWorker");
        field.setAccessible(true);
        return ((TakePictureWorker) field.get(screen)).getCamera();
    }

    @Test
    public void previewThenPictureAndFlash() throws Exception {
        // Robolectric reports no cameras unless one is registered, so a back-facing camera at id 0
        // gives the screen something to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Recorder recorder = new Recorder();
        FragmentTakePictureDefault screen = new FragmentTakePictureDefault(recorder);
        ShellActivity activity = Shell.start(screen);
        // Waits at most 40 settle rounds and stops at the first recorded callback. The assertion
        // then requires that callback to be exactly ready, so an error or an early focus fails.
        for (int i = 0; i < 40 && recorder.calls.isEmpty(); i++) {
            Shell.settle();
        }
        assertEquals("[ready]", recorder.calls.toString());
        Camera camera = camera(screen);

        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The shadow camera only records the focus request, so the test completes focus with
        // success true itself; the picture is expected to follow.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        for (int i = 0; i < 40 && !recorder.calls.contains("picture"); i++) {
            Shell.settle();
        }
        assertTrue(recorder.calls.toString(), recorder.calls.contains("picture"));

        // Each ONE press moves the flash one step, read back from the camera's current parameters:
        // auto, then on, then off.
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertEquals("auto", camera.getParameters().getFlashMode());
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertEquals("on", camera.getParameters().getFlashMode());
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertEquals("off", camera.getParameters().getFlashMode());
    }
}
