/*
 * Drives the photo activity under Robolectric with key events, menu taps and shadow camera
 * callbacks, then checks the files written, the results returned to callers and the torch state.
 * Before each test a back camera is registered at id 0 and the camera folder is emptied; after
 * each, everything Host opened is closed and the flash is reset to none. The static helpers open,
 * screen, key, tapRow, shoot, flash and cameraFolder are shared with the scanner, tag and video
 * tests. key, tapRow and shoot call Host.settle after they act, so the following assertion runs
 * only after that step.
 */
package com.garleza.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.hardware.Camera;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.photo.fragments.FragmentMenuDynamic;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.fragments.FragmentWelcomeToPhoto;
import com.garleza.photo.fragments.camera.FragmentNewTakePicture;
import com.garleza.utilities.CameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The folder is emptied so that the photo test's count of exactly one file holds;
        // listFiles returns null when the folder does not exist yet, and the loop guard stops at
        // once in that case.
        File[] old = new File(cameraFolder()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void close() throws Exception {
        Host.closeAll();
        // Calling flash with no modes puts the phone back to having no flash, so the next test
        // starts without one unless it asks for modes.
        flash();
    }

    /** A phone whose camera has a flash with these modes (none: no flash), asked afresh by the app. */
    static void flash(String... modes) throws Exception {
        // The flash feature is declared only when at least one mode is given.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, modes.length > 0);
        // The static hasFlashCache field of CameraUtils is cleared by reflection, so an answer
        // kept from an earlier test is not reused; a renamed field makes this throw.
        java.lang.reflect.Field known = CameraUtils.class.getDeclaredField("hasFlashCache");
        known.setAccessible(true);
        known.set(null, null);
        // The modes are set on camera 0's parameters and written back with setParameters, and the
        // camera is released before the app opens camera 0 itself.
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setSupportedFlashModes(modes);
        device.setParameters(parameters);
        device.release();
    }

    /** Whether a shown text view on the screen reads this. */
    static boolean shows(android.view.View view, String text) {
        // isShown is true only if the view and all its ancestors are visible; contentEquals
        // compares against the CharSequence that getText returns, which need not be a String.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Children are searched depth-first, and for a view that is not a ViewGroup the loop guard
        // fails at once, so the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static GarlezaPhotoActivity open(Intent intent) {
        // Runs before the activity is built; openWithTorch keeps the same order.
        Host.bindAppServices();
        // The explicit class name makes intents that carry only an action, such as ACTION_MAIN or
        // the custom launch actions, go to the photo activity.
        intent.setClassName(RuntimeEnvironment.getApplication(), GarlezaPhotoActivity.class.getName());
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the
        // activity is fully shown before it is returned.
        GarlezaPhotoActivity activity = Robolectric.buildActivity(GarlezaPhotoActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    static FragmentScreen screen(SkeletonActivity activity) {
        // The fragment in the SCREEN slot is the one that gets key events and menu taps; the cast
        // expects it to be a FragmentScreen.
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static void key(SkeletonActivity activity, KeyboardEventEnum key) {
        // The key goes straight to the screen fragment's handler, not through the activity's key
        // dispatch.
        screen(activity).handleKeyEvent(key);
        Host.settle();
    }

    /** A tap on the row of the menu shown whose handler is this method. */
    static void tapRow(SkeletonActivity activity, String method) {
        FragmentScreenListMenu menu = (FragmentScreenListMenu) screen(activity);
        // listElements holds one string-array resource id per row, and the last item of each array
        // names the row's handler. For example, tapRow(activity, "takeAPhoto") taps the row whose
        // array ends with "takeAPhoto".
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            String[] row = activity.getResources().getStringArray(rows[i]);
            if (method.equals(row[row.length - 1])) {
                // Uses i both as the child index and as the position, which holds when the list is
                // at its top and row i is laid out.
                menu.listViewMenu.performItemClick(menu.listViewMenu.getChildAt(i), i, i);
                Host.settle();
                return;
            }
        }
        // A row that cannot be found fails the test instead of tapping nothing.
        throw new AssertionError("no row " + method);
    }

    /** Where the camera screens save (fixed when their class loads). */
    static String cameraFolder() {
        try {
            // PATH_OF_PICS is a private static field read by reflection, so the tests use the very
            // folder the camera screens write to; a renamed field ends in an AssertionError.
            java.lang.reflect.Field field = FragmentNewTakePicture.class.getDeclaredField("PATH_OF_PICS");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** YES, then the lens focuses and the shutter goes. */
    static void shoot(GarlezaPhotoActivity activity) {
        // YES on the camera screen must request autofocus, and the assertion checks that it did.
        // The shadow then reports a successful focus to the registered callback, and the settle
        // lets the work that follows it run.
        key(activity, KeyboardEventEnum.YES);
        Camera camera = ((FragmentNewTakePicture) screen(activity)).getCamera();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Host.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takeAPhotoFromTheMenuSavesAJpegInTheCameraFolder() throws Exception {
        // All three modes are offered, so the flash key has each of them to step through.
        flash(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON);
        GarlezaPhotoActivity activity = open(new Intent(Intent.ACTION_MAIN));
        assertTrue(screen(activity) instanceof FragmentWelcomeToPhoto);
        tapRow(activity, "takeAPhoto");
        assertTrue(screen(activity) instanceof FragmentNewTakePicture);
        // The flash key shows the mode it is in: auto, then on, off and auto again.
        android.view.View decor = activity.getWindow().getDecorView();
        // Each icon is a single character: the first check is the starting mode, and each press of
        // ONE must show the next icon in the array, ending on the starting icon after three
        // presses.
        assertTrue(shows(decor, "\uE05B"));
        for (String icon : new String[] {"\uE05A", "\uE059", "\uE05B"}) {
            key(activity, KeyboardEventEnum.ONE);
            assertTrue(icon, shows(decor, icon));
        }
        shoot(activity);
        File folder = new File(cameraFolder());
        // list() returns null if the folder was never made, which the assertNotNull message
        // reports.
        String[] files = folder.list();
        assertNotNull(folder + " made", files);
        assertEquals(1, files.length);
        // The name must be IMG_ followed by eight digits, an underscore, six digits and .jpg.
        assertTrue(files[0], files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void theHomesPhotoCellAndItsLaunchPhotoEntryOpenThePhotoMenu() {
        // The tall h1200dp screen set on this test leaves room for more grid rows to be laid out
        // as child views, which getChildAt(cell) below needs.
        android.app.Activity home = Host.startHome(GarlezaLauncher.class);
        GridView grid = (GridView) home.findViewById(com.garleza.launcher.R.id.garleza_home_grid_launcher_gridview);
        // The adapter may be set only after some settles, so up to 20 are tried; if it never
        // appears, the next loop throws a NullPointerException.
        for (int i = 0; i < 20 && grid.getAdapter() == null; i++) {
            Host.settle();
        }
        int cell = -1;
        // The loop does not stop at a match, so the last cell labelled Photo is the one tapped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridItem && "Photo".equals(((GridItem) item).getGoodLabel(home))) {
                cell = i;
            }
        }
        assertTrue("a Photo cell", cell >= 0);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Host.settle();
        // The tap only records a start request; the recorded intent is checked and then opened as
        // a real activity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GarlezaPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen(open(started)) instanceof FragmentWelcomeToPhoto);
        // The home's list menu sends LAUNCH_PHOTO with no image.
        assertTrue(screen(open(new Intent("com.garleza.action.LAUNCH_PHOTO"))) instanceof FragmentWelcomeToPhoto);
    }

    @Test
    public void captureForACallerWritesItsFileOrReturnsTheBitmapAsData() {
        // getExternalFilesDir creates its folder, so the file can be written here, unlike in the
        // failure test, whose subfolder is never made.
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shot.jpg");
        GarlezaPhotoActivity activity = open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target)));
        shoot(activity);
        // With EXTRA_OUTPUT, success means RESULT_OK, the same file URI as the result data, the
        // file on disk and a finishing activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(target), shadowOf(activity).getResultIntent().getData());
        assertTrue(target.exists());
        assertTrue(activity.isFinishing());

        // Without EXTRA_OUTPUT the picture comes back in a "data" extra instead of a file.
        activity = open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("data"));
    }

    @Test
    public void theTorchRowTurnsTheFlashToTorchAndBack() throws Exception {
        flash(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        GarlezaPhotoActivity activity = open(new Intent(Intent.ACTION_MAIN));
        FragmentWelcomeToPhoto menu = (FragmentWelcomeToPhoto) screen(activity);
        tapRow(activity, "activeFlash");
        // The label shows what the next tap would do, so once the torch is on the row reads the
        // torch_mode_off text; the variable is named after the state.
        String on = activity.getString(R.string.garleza_photo_torch_mode_off);
        // The label may change only after later settles, so up to ten are tried before it is
        // asserted.
        for (int i = 0; i < 10 && !on.equals(torchLabel(menu)); i++) {
            Host.settle();
        }
        assertEquals(on, torchLabel(menu));
        // The flash mode is read back from camera 0 itself, not only from the label.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        tapRow(activity, "activeFlash");
        String off = activity.getString(R.string.garleza_photo_torch_mode_on);
        for (int i = 0; i < 10 && !off.equals(torchLabel(menu)); i++) {
            Host.settle();
        }
        assertEquals(off, torchLabel(menu));
    }

    @Test
    public void leavingThePhotoMenuRightAfterTheTorchTapLetsTheCameraGo() throws Exception {
        org.robolectric.android.controller.ActivityController<GarlezaPhotoActivity> phone = openWithTorch();
        FragmentWelcomeToPhoto menu = (FragmentWelcomeToPhoto) screen(phone.get());
        // The torch row, then the app is left before the torch is answered.
        menu.activeFlash();
        // There is no settle between activeFlash and pause, so the pause comes before the torch
        // request is answered; afterwards the fragment's private cam field must be null.
        phone.pause();
        Host.settle();
        java.lang.reflect.Field cam = FragmentWelcomeToPhoto.class.getDeclaredField("cam");
        cam.setAccessible(true);
        assertNull(cam.get(menu));
    }

    @Test
    public void comingBackAfterLeavingWithTheTorchOnOffersToTurnItOn() throws Exception {
        org.robolectric.android.controller.ActivityController<GarlezaPhotoActivity> phone = openWithTorch();
        FragmentWelcomeToPhoto menu = (FragmentWelcomeToPhoto) screen(phone.get());
        // Turns the torch on through the row, then waits until the label offers to turn it off.
        tapRow(phone.get(), "activeFlash");
        String off = phone.get().getString(R.string.garleza_photo_torch_mode_off);
        for (int i = 0; i < 10 && !off.equals(torchLabel(menu)); i++) {
            Host.settle();
        }
        assertEquals(off, torchLabel(menu));
        // Leaving lets the camera go, so the torch is off when the user comes back.
        phone.pause().stop().restart().start().resume();
        Host.settle();
        // After coming back the label is the torch_mode_on text, which offers to turn the torch on
        // again.
        assertEquals(phone.get().getString(R.string.garleza_photo_torch_mode_on), torchLabel(menu));
    }

    /** The photo menu on a phone whose flash has a torch mode, with the activity's life in the test's hands. */
    private static org.robolectric.android.controller.ActivityController<GarlezaPhotoActivity> openWithTorch() throws Exception {
        // Unlike open, this keeps the ActivityController so that a test can drive pause, stop and
        // restart itself; apart from that the steps match open.
        flash(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        Host.bindAppServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), GarlezaPhotoActivity.class.getName());
        org.robolectric.android.controller.ActivityController<GarlezaPhotoActivity> phone = Robolectric.buildActivity(GarlezaPhotoActivity.class, intent).setup();
        Host.settle();
        return phone;
    }

    private static String torchLabel(FragmentWelcomeToPhoto menu) {
        // The torch row is found by its string-array id, and extraElements holds the text shown
        // beside each row at the same index.
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == R.array.garleza_photo_operation_active_flash) {
                return menu.getAdapter().extraElements[i];
            }
        }
        // Returns null when no torch row is listed, which the waiting loops treat as not yet
        // matching.
        return null;
    }

    @Test
    public void aCameraSettingIsChosenFromItsMenuAndKept() {
        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.LAUNCH_CAMERA_SETTINGS"));
        assertTrue(screen(activity) instanceof FragmentMenuCameraParameters);
        tapRow(activity, "scannerFocus");
        assertTrue(screen(activity) instanceof FragmentMenuDynamic);
        // ONE chooses an option in the dynamic menu and returns to the settings menu; the choice
        // must then read back from DBSingleton as FOCUS_MODE_MACRO.
        key(activity, KeyboardEventEnum.ONE);
        assertTrue(screen(activity) instanceof FragmentMenuCameraParameters);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, DBSingleton.DB_SINGLETON.getScannerFocus());
    }

    @Test
    public void aCaptureWhoseFileCannotBeWrittenAnswersTheCallerCancelled() {
        // Nothing creates the missing subfolder, so the file cannot be written; the caller must
        // get RESULT_CANCELED and the activity must still finish.
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "missing/shot.jpg");
        GarlezaPhotoActivity activity = open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target)));
        shoot(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
