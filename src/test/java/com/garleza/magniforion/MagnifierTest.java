/*
 * Robolectric tests that drive the magnifier activity through its keys and inspect the bitmap it
 * shows. openCamera opens the activity with the LAUNCH_MAGNIFORION action, stores it in the
 * magnifier field and waits for the camera fragment's camera. A YES key followed by a successful
 * shadow autofocus callback leads either to the result screen or, for unreadable bytes, to an
 * error toast. On the result screen, DOWN changes the contrast mode, DEL rotates the picture and
 * YES starts the OCR with the photo's file path. The helpers open, screen, key, await, camera,
 * setPicture, picture, app, card and shown(activity) come from OcrTestBase.
 */
package com.garleza.magniforion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.camera.FragmentTakePictureAbstract;
import com.garleza.magniforion.fragments.FragmentDisplayResult;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrTestBase;
import com.ortiz.touch.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The magnifier photographs a page, shows it in high-contrast modes, rotates it and sends it to the OCR. */
@RunWith(RobolectricTestRunner.class)
public class MagnifierTest extends OcrTestBase {
    /**
     * Set by openCamera; image, shown and the key presses all read it, so every test opens the
     * camera first.
     */
    private MagnifOrionActivity magnifier;

    private TouchImageView image() {
        return (TouchImageView) magnifier.findViewById(com.garleza.ocrion.R.id.img);
    }

    /**
     * Returns null until the view exists, is visible and holds a BitmapDrawable, so the tests poll
     * it with await rather than reading it once.
     */
    private Bitmap shown() {
        TouchImageView view = image();
        return view != null && view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Samples every third pixel in both directions. A 9×9 bitmap is read at x and y in {0, 3, 6},
     * which gives nine samples. A high-contrast picture therefore yields a small set that the
     * tests can count and compare.
     */
    private static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 3) {
            for (int x = 0; x < bitmap.getWidth(); x += 3) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    private Camera openCamera() throws Exception {
        magnifier = open(MagnifOrionActivity.class, new Intent("com.garleza.action.LAUNCH_MAGNIFORION"));
        FragmentTakePictureAbstract camera = (FragmentTakePictureAbstract) screen(magnifier);
        // Exceptions thrown while the camera is still being opened count as not ready yet. The
        // await ends only when a camera is available or the time runs out.
        assertTrue(await(() -> {
            try {
                return camera(camera) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return camera(camera);
    }

    @Test
    public void aPictureThatCannotBeReadGoesBackToTheCamera() throws Exception {
        // Bytes that do not form an image, so the capture cannot be decoded.
        setPicture("no picture".getBytes());
        Camera device = openCamera();
        key(magnifier, KeyboardEventEnum.YES);
        // Reports a successful focus to the autofocus callback the magnifier registered on the
        // shadow camera.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // The message is shown; its speech may be cancelled when the screen closes right after it.
        assertTrue(await(() -> "Error, please retry".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        // After the error the magnifier stays on (or returns to) the camera screen.
        assertTrue(screen(magnifier) instanceof FragmentTakePictureAbstract);
    }

    @Test
    public void photographsMagnifiesRotatesAndSendsToOcr() throws Exception {
        Camera device = openCamera();
        // The colour effects the phone's camera offers (Robolectric's reports none).
        Camera.Parameters parameters = device.getParameters();
        // Robolectric's camera parameters list no colour effects, so three are declared here. The
        // TWO key then has an effect to move to: from none to negative.
        parameters.set("effect-values", "none,negative,mono");
        parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        device.setParameters(parameters);
        key(magnifier, KeyboardEventEnum.TWO);
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, device.getParameters().getColorEffect());

        key(magnifier, KeyboardEventEnum.YES);
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // The result screen must show a bitmap before its colours are read.
        assertTrue(await(() -> screen(magnifier) instanceof FragmentDisplayResult && shown() != null));
        Bitmap first = shown();
        Set<Integer> contrast = colours(first);
        // The set itself is the failure message; a two-colour picture is the high-contrast
        // rendering.
        assertEquals(contrast.toString(), 2, contrast.size());

        // DOWN: the next mode, other colours.
        key(magnifier, KeyboardEventEnum.DOWN);
        // Compared by reference: a new Bitmap object means the view was redrawn for the next mode.
        assertTrue(await(() -> shown() != null && shown() != first));
        assertNotEquals(contrast, colours(shown()));

        // DEL turns the picture a quarter.
        Bitmap before = shown();
        key(magnifier, KeyboardEventEnum.DEL);
        assertTrue(await(() -> shown() != null && shown() != before));
        // A quarter turn swaps the dimensions, so a 640×480 picture becomes 480×640.
        assertEquals(before.getWidth(), shown().getHeight());
        assertEquals(before.getHeight(), shown().getWidth());

        // YES hands the photo to the OCR.
        key(magnifier, KeyboardEventEnum.YES);
        // Peek leaves the started intent in the queue; the next line consumes it.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent ocr = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garleza.action.VIEW_OCR", ocr.getAction());
        // The file named in the intent must hold exactly the bytes of the photographed picture.
        assertArrayEquals(picture(), Files.readAllBytes(new File(ocr.getStringExtra("com.garleza.extra.IMAGE_FILEPATH")).toPath()));
    }

    /** A photo is taken, shown, and handed to the OCR with YES. */
    private void photographAndSendToTheOcr() throws Exception {
        Camera device = openCamera();
        key(magnifier, KeyboardEventEnum.YES);
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertTrue(await(() -> screen(magnifier) instanceof FragmentDisplayResult && shown() != null));
        key(magnifier, KeyboardEventEnum.YES);
        // Ends with the OCR intent still queued, since peek does not consume it, so callers read
        // it with getNextStartedActivity.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
    }

    @Test
    public void thePhotoSentToTheOcrStaysInTheAppsOwnFolderAndIsRead() throws Exception {
        photographAndSendToTheOcr();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The photo must not have been written to a magniforionData folder on the card.
        assertFalse(new File(card, "magniforionData").exists());
        OCRionActivity ocr = open(OCRionActivity.class, intent);
        // The OCR activity's text is the failure message, and the wait ends when the page's words
        // are recognised.
        assertTrue(shown(ocr), await(() -> shown(ocr).contains("lazy dog")));
    }

    /** The magnifier goes to the background and comes back (the OCR's screen over it, or the display turned off and on). */
    private void pauseAndResume() {
        // Activity's lifecycle methods are called by reflection so the same activity instance is
        // paused and resumed. Idling the main looper afterwards runs what onResume posted.
        ReflectionHelpers.callInstanceMethod(magnifier, "performPause");
        ReflectionHelpers.callInstanceMethod(magnifier, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void backFromTheOcrThePictureStaysShownWhenTheDisplayTurnsOffAndOn() throws Exception {
        photographAndSendToTheOcr();
        // Lets the work queued by sending to the OCR finish before the first pause.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        pauseAndResume();
        assertTrue(shown() != null);
        pauseAndResume();
        assertTrue(shown() != null);
    }
}
