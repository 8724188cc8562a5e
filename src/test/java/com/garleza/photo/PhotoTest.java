package com.garleza.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.photo.fragments.FragmentWelcomeToPhoto;
import com.garleza.photo.fragments.camera.FragmentNewTakePicture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        File[] old = new File(cameraFolder()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void close() {
        Host.closeAll();
    }

    static GarlezaPhotoActivity open(Intent intent) {
        Host.bindAppServices();
        intent.setClassName(RuntimeEnvironment.getApplication(), GarlezaPhotoActivity.class.getName());
        GarlezaPhotoActivity activity = Robolectric.buildActivity(GarlezaPhotoActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    static FragmentScreen screen(SkeletonActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static void key(SkeletonActivity activity, KeyboardEventEnum key) {
        screen(activity).handleKeyEvent(key);
        Host.settle();
    }

    /** A tap on the row of the menu shown whose handler is this method. */
    static void tapRow(SkeletonActivity activity, String method) {
        FragmentScreenListMenu menu = (FragmentScreenListMenu) screen(activity);
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            String[] row = activity.getResources().getStringArray(rows[i]);
            if (method.equals(row[row.length - 1])) {
                menu.listViewMenu.performItemClick(menu.listViewMenu.getChildAt(i), i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + method);
    }

    /** Where the camera screens save (fixed when their class loads). */
    static String cameraFolder() {
        try {
            java.lang.reflect.Field field = FragmentNewTakePicture.class.getDeclaredField("PATH_OF_PICS");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void p1TakeAPhotoFromTheMenuSavesAJpegInTheCameraFolder() {
        GarlezaPhotoActivity activity = open(new Intent(Intent.ACTION_MAIN));
        assertTrue(screen(activity) instanceof FragmentWelcomeToPhoto);
        tapRow(activity, "takeAPhoto");
        assertTrue(screen(activity) instanceof FragmentNewTakePicture);
        key(activity, KeyboardEventEnum.YES);
        Camera camera = ((FragmentNewTakePicture) screen(activity)).getCamera();
        // The lens focuses.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Host.settle();
        File folder = new File(cameraFolder());
        String[] files = folder.list();
        assertNotNull(folder + " made", files);
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }
}
