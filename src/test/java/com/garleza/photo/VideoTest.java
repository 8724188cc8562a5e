/*
 * Tests the movie camera screen and gallery playback under Robolectric. The recording test reads
 * the screen's private mediaRecorder and surface view by reflection and checks the shadow
 * recorder's state, source, encoder and output file. The playback test registers a MediaLibrary
 * provider holding one clip and presses YES through the gallery into the video player. Before each
 * test a back camera and a camcorder profile for every quality are registered; after each, the
 * host is closed and the flash reset to none.
 */
package com.garleza.photo;

import static com.garleza.photo.PhotoTest.cameraFolder;
import static com.garleza.photo.PhotoTest.flash;
import static com.garleza.photo.PhotoTest.key;
import static com.garleza.photo.PhotoTest.open;
import static com.garleza.photo.PhotoTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.photo.fragments.camera.FragmentTakeMovie;
import com.garleza.photo.fragments.gallery.FragmentVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

/** Recording a video and playing one from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // QUALITY_LOW is 0 and QUALITY_2160P is 8, so all nine qualities in between get the same
        // profile for camera 0, whichever one the screen asks for.
        for (int quality = CamcorderProfile.QUALITY_LOW; quality <= CamcorderProfile.QUALITY_2160P; quality++) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(10, 2, 128000, 1, 44100,
                    2, 30, 2000000, 640, 480, 2, 3));
        }
    }

    @After
    public void close() throws Exception {
        Host.closeAll();
        flash();
    }

    private static Object field(Object screen, String name) throws Exception {
        // Fields are looked up on FragmentTakeMovie, so screen must be that fragment or a
        // subclass.
        java.lang.reflect.Field field = FragmentTakeMovie.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private static MediaRecorder recorder(Object screen) throws Exception {
        return (MediaRecorder) field(screen, "mediaRecorder");
    }

    /** The colour in the middle of the flash icon, which the preview's overlay draws in its top-left corner. */
    private static int flashIcon(Object screen) throws Exception {
        View overlay = (View) field(screen, "myCameraSurfaceView");
        // The overlay is drawn into a bitmap of its own size, which needs the NATIVE graphics mode
        // to give real pixels; pixel (100, 100) requires the view to be at least 101 by 101
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 100);
    }

    @Test
    @Config(shadows = CameraSurface.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void yesRecordsAnH264VideoIntoTheCameraFolderAndYesStops() throws Exception {
        flash(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.TAKE_VIDEO"));
        assertTrue(screen(activity) instanceof FragmentTakeMovie);
        // The surface is readied before the overlay is drawn or any key is pressed.
        CameraSurface.ready(activity);
        // ONE turns the torch on and off; the icon shows which (grey: off, yellow: on).
        assertEquals(Color.rgb(128, 128, 128), flashIcon(screen(activity)));
        key(activity, KeyboardEventEnum.ONE);
        assertEquals(Color.rgb(255, 220, 0), flashIcon(screen(activity)));
        key(activity, KeyboardEventEnum.ONE);
        assertEquals(Color.rgb(128, 128, 128), flashIcon(screen(activity)));
        // Just over a second of real time passes before YES starts the recording and again before
        // YES stops it.
        Thread.sleep(1100);
        key(activity, KeyboardEventEnum.YES);
        MediaRecorder recorder = recorder(screen(activity));
        assertNotNull("recording", recorder);
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // While recording, the shadow must report the camera as video source, H.264 as encoder and
        // an output file named VID_, eight digits, an underscore, six digits and .mp4, directly in
        // the camera folder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
        assertEquals(MediaRecorder.VideoEncoder.H264, shadow.getVideoEncoder());
        File video = new File(shadow.getOutputPath());
        assertEquals(new File(cameraFolder()), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));

        Thread.sleep(1100);
        key(activity, KeyboardEventEnum.YES);
        // The second YES must stop the recorder and release it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    private static VideoView videoView(View view) {
        // Returns the first VideoView found depth-first, or null if there is none.
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = videoView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void yesOnAVideoOfTheGalleryPlaysIt() throws Exception {
        // setupContentProvider registers the provider under the media authority and runs onCreate,
        // so the tables exist before add is called.
        MediaLibrary media = Robolectric.setupContentProvider(MediaLibrary.class, "media");
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        File clip = new File(folder, "walk.mp4");
        // An empty file is enough: its row gets a _size of 0 and only its path is checked.
        new FileOutputStream(clip).close();
        // A taken of 1000 ms stores 1 second in date_added and date_modified.
        media.add(clip, true, 1000L);

        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.LAUNCH_GALLERY"));
        // Three YES presses must lead from the gallery's first screen to the player for the only
        // clip.
        key(activity, KeyboardEventEnum.YES);
        key(activity, KeyboardEventEnum.YES);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(screen(activity) instanceof FragmentVideoPlayer);
        VideoView view = videoView(activity.getWindow().getDecorView());
        // The player must be given the clip's file URI, built from the same path that was stored
        // as _data.
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(view).getVideoURIString());
        // Started, then resumed with the screen (as a device's VideoView plays on).
        int state = shadowOf(view).getCurrentVideoState();
        assertTrue("state " + state, state == ShadowVideoView.START || state == ShadowVideoView.RESUME);
    }
}
