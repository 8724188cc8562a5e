/*
 * Drives the OCR activity from an image already on the card instead of the camera. Each test
 * writes a rendered page as a JPEG, opens the activity with an intent that points at that file,
 * and waits for the recognised text to appear on screen. One test passes the path as an extra; the
 * other passes a file URI typed as JPEG.
 */
package com.garleza.ocrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garleza.ocrion.fragments.FragmentPerformOcr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** An image file from the gallery, or one viewed, is read by the local OCR. */
@RunWith(RobolectricTestRunner.class)
public class OcrFileTest extends OcrTestBase {
    @Test
    public void readsTheTextOfAnImageFile() throws Exception {
        File photo = new File(card, "DCIM/letter.jpg");
        // Files.write creates no folders, so without this the write would fail on the missing DCIM
        // folder.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Pages.page(PAGE));
        // The launch action carries the image's absolute path in an extra, so no content URI or
        // gallery lookup is involved.
        OCRionActivity ocr = open(OCRionActivity.class, new Intent("com.garleza.action.LAUNCH_OCR_ON_FILE")
                .putExtra("com.garleza.extra.IMAGE_FILEPATH", photo.getAbsolutePath()));
        // The activity opens straight on the recognition screen, with no camera step.
        assertTrue(screen(ocr) instanceof FragmentPerformOcr);
        // The three lines of PAGE must come back joined into one sentence; the screen text serves
        // as the failure message if the wait runs out.
        assertTrue(shown(ocr), await(() -> shown(ocr).contains("The quick brown fox jumps over the lazy dog near the river bank today.")));
    }

    @Test
    public void aViewedImageIsReadNotTheMagnifiersLastPicture() throws Exception {
        // A different page sits in a second file on the card, so reading the wrong image would
        // show its text instead of the bread note.
        Files.write(new File(card, "magniforionData").toPath(), Pages.page("Stale picture of the magnifier"));
        File photo = new File(card, "note.jpg");
        Files.write(photo.toPath(), Pages.page("Remember to buy fresh bread"));
        OCRionActivity ocr = open(OCRionActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        // Checks that the manifest routes a JPEG view intent to this activity, not only that the
        // activity copes when started directly.
        assertEquals(OCRionActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"), 0).activityInfo.name);
        assertTrue(shown(ocr), await(() -> shown(ocr).contains("fresh bread")));
    }
}
