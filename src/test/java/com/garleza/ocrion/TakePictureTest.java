/*
 * Runs the OCR from its camera screen. openCamera launches the activity, waits until the screen's
 * worker holds a camera, then starts the preview by hand. Key presses then take a picture, ask for
 * the straightness or border aids, or open the language list. focus completes the auto focus each
 * of these asks for, and results are checked through the app's speech, the files it saves and its
 * stored preferences. The page in front of the camera comes from the base class, and preview
 * frames are drawn from that page.
 */
package com.garleza.ocrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.camera.FragmentTakePictureAbstract;
import com.garleza.ocrion.fragments.FragmentOCRLanguageList;
import com.garleza.ocrion.fragments.FragmentPerformOcr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The OCR item of the home photographs a page and reads it aloud; the aids; the language; saving. */
@RunWith(RobolectricTestRunner.class)
public class TakePictureTest extends OcrTestBase {
    /**
     * Set by openCamera, which every test calls first.
     */
    private OCRionActivity ocr;
    private Camera camera;

    private void openCamera() throws Exception {
        ocr = open(OCRionActivity.class, new Intent("com.garleza.action.LAUNCH_OCR"));
        FragmentTakePictureAbstract screen = (FragmentTakePictureAbstract) screen(ocr);
        // The camera is opened outside the test's flow, so the field is polled; an exception from
        // the reflective read counts as not ready yet.
        assertTrue(await(() -> {
            try {
                return camera(screen) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        camera = camera(screen);
        // Robolectric's preview view gets no surface: what the view does once its surface is sized (a back
        // camera held upright: pictures unrotated), then its report that the preview runs.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(0);
        camera.setParameters(parameters);
        screen.onPreviewStarted();
    }

    private void focus() {
        // Fails if the key pressed did not ask for focus. The success callback is then delivered,
        // and settle runs whatever it posted.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Shell.settle();
    }

    @Test
    public void photographsAPageReadsItAloudAndSavesTheResult() throws Exception {
        openCamera();
        // After focus, YES on the camera screen leads to the recognition screen.
        key(ocr, KeyboardEventEnum.YES);
        focus();
        assertTrue(await(() -> screen(ocr) instanceof FragmentPerformOcr));
        // The phrase spans the second and third lines of the page, so the spoken text must carry
        // across the line break.
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("lazy dog near the river bank today"));

        key(ocr, KeyboardEventEnum.MENU);
        // The save choice is picked from the menu by name and writes both the text and the image.
        choose(ocr, "saveTextAndImage");
        // The text goes to a notes folder on the card; the image goes to DCIM/OCR.
        File notes = new File(card, "ClariaNote");
        File pictures = new File(card, "DCIM/OCR");
        assertTrue(shown(ocr), await(() -> shown(ocr).contains("Saved")));
        File[] texts = notes.listFiles();
        File[] images = pictures.listFiles();
        assertEquals(1, texts.length);
        assertEquals(1, images.length);
        // The text and the image share a base name, so each note can be paired with its picture.
        assertEquals(texts[0].getName().replace(".txt", ""), images[0].getName().replace(".jpg", ""));
        assertTrue(new String(Files.readAllBytes(texts[0].toPath()), StandardCharsets.UTF_8).contains("lazy dog"));
        assertTrue(images[0].length() > 0);
        // The saved image must be registered with the media provider by its path; media records
        // each insert in order, so the first one is this image.
        assertEquals(images[0].getAbsolutePath(), media.get(0).getAsString(android.provider.MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void orientationAndBorderAids() throws Exception {
        openCamera();
        // Default frame: the sheet fills 80% of the frame, centred on a dark table.
        byte[] frame = previewFrame(camera, PageCamera.picture);
        key(ocr, KeyboardEventEnum.TWO);
        focus();
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("The page is straight"));

        key(ocr, KeyboardEventEnum.THREE);
        focus();
        // At 60% the sheet leaves dark table on every side, so all four edges can be found.
        shadowOf(camera).invokePreviewCallback(previewFrame(camera, PageCamera.picture, 0.6, 0));
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("All borders are visible"));
        // the sheet pushed off the left edge
        key(ocr, KeyboardEventEnum.THREE);
        focus();
        // Shifted left by a quarter of the width: a 60% sheet normally starts at 20% of the width,
        // so its left edge lands at minus 5% and drops out of view while the right edge sits at
        // 55%, leaving three borders.
        shadowOf(camera).invokePreviewCallback(previewFrame(camera, PageCamera.picture, 0.6, 0.25));
        // Polled rather than checked once, since this announcement may come after the callback
        // returns.
        assertTrue(String.valueOf(Shell.spoken()), await(() -> Shell.said("3 borders visible: top , bottom , right")));
    }

    @Test
    public void theRecognitionLanguageIsChosenFromTheMenu() throws Exception {
        // A French file is added next to English so the list holds two entries.
        Pages.installLanguage("fra");
        openCamera();
        key(ocr, KeyboardEventEnum.MENU);
        FragmentOCRLanguageList languages = (FragmentOCRLanguageList) screen(ocr);
        assertEquals(2, languages.getAdapter().getRealCount());
        // List order is not assumed; the French row is found by its three-letter code.
        int french = languages.getAdapter().getOCRLanguage(0).getIso3Language().equals("fra") ? 0 : 1;
        click(ocr, french);
        // The choice is stored in the OCR's shared preferences, and the screen returns to the
        // camera.
        assertEquals("fra", app.getSharedPreferences("OcrLocalLang", Context.MODE_PRIVATE).getString("CurrentOCRLanguage", null));
        assertTrue(screen(ocr) instanceof FragmentTakePictureAbstract);
    }
}
