/*
 * Runs the code scanner end to end. Frames built from a ZXing-encoded matrix are pushed through
 * the shadow camera's preview callback until the decoder moves on to the result screen. The
 * result's menu is then used to import a contact card, save a note or search the web for a
 * barcode. The shared PhotoTest helpers open the activity, press keys and tap rows; CameraSurface,
 * installed as a shadow, is readied before any frame. Each test registers a back camera and closes
 * the host afterwards.
 */
package com.garleza.photo;

import static com.garleza.photo.PhotoTest.key;
import static com.garleza.photo.PhotoTest.open;
import static com.garleza.photo.PhotoTest.screen;
import static com.garleza.photo.PhotoTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.photo.fragments.qrcode.detectors.FragmentDecoderQRCodeVoicEye;
import com.garleza.photo.fragments.qrcode.menu.FragmentQRCodeMenu;
import com.garleza.photo.fragments.qrcode.result.FragmentQRCodeResult;
import com.garleza.photo.fragments.qrcode.utils.FragmentEditTitle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The QR code and barcode scanner: camera frames through the decoder, the result and its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSurface.class)
public class ScannerTest {
    /**
     * The vCard text is encoded as the QR payload and must come back unchanged, with its CRLF line
     * ends; the note test expects only its name and phone lines.
     */
    static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ada Lovelace\r\nTEL:+44 20 7946 0000\r\nEND:VCARD\r\n";

    @Before
    public void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /** A preview frame showing this code, white around it. */
    static byte[] frame(BitMatrix code, int width, int height) {
        // An NV21 frame has a luma plane of width*height bytes followed by interleaved chroma of
        // half that, so width*height*3/2 in all: a 640 by 480 preview gives 307200 + 153600 =
        // 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 makes the chroma neutral, so the picture is grey-scale; the loop below overwrites
        // only the luma plane.
        java.util.Arrays.fill(nv21, (byte) 128);
        // The code is centred, so a 200-wide matrix in a 640-wide frame gets left = 220; a code
        // larger than the frame gets negative offsets and is cropped.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Luma 16 for set modules and 235 for everything else, the ends of the video
                // range, so all of the frame outside the code is white.
                nv21[y * width + x] = (byte) (black ? 16 : 235);
            }
        }
        return nv21;
    }

    /** The scanner sees this code in the next frames the camera hands it. */
    static void show(GarlezaPhotoActivity activity, BitMatrix code) throws Exception {
        // The surface is readied before the scanner's camera and preview size are read.
        CameraSurface.ready(activity);
        Host.settle();
        FragmentDecoderQRCodeVoicEye scanner = (FragmentDecoderQRCodeVoicEye) screen(activity);
        Camera camera = scanner.getCamera();
        byte[] nv21 = frame(code, scanner.getPreviewWidth(), scanner.getPreviewHeight());
        // Sends at most ten frames and stops as soon as the screen changes. Each frame is followed
        // by a 510 ms real-time sleep, so a code that is never decoded costs about five seconds.
        for (int i = 0; i < 10 && screen(activity) == scanner; i++) {
            shadowOf(camera).invokePreviewCallback(nv21);
            Host.settle();
            Thread.sleep(510);
        }
    }

    @Test
    public void scannedVCardIsSavedThroughTheContactsImport() throws Exception {
        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.LAUNCH_CODE_SCANNER"));
        assertTrue(screen(activity) instanceof FragmentDecoderQRCodeVoicEye);
        show(activity, new QRCodeWriter().encode(CARD, BarcodeFormat.QR_CODE, 200, 200));
        assertTrue(screen(activity) instanceof FragmentQRCodeResult);

        key(activity, KeyboardEventEnum.MENU);
        assertTrue(screen(activity) instanceof FragmentQRCodeMenu);
        tapRow(activity, "saveVCard");
        // Started services are read in order until the import action appears; if none has it,
        // started ends as null and the next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !"com.garleza.action.IMPORT_VCARD".equals(started.getAction())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The service is given a path to a file that holds the card, and the file's contents must
        // equal CARD exactly.
        String card = new String(Files.readAllBytes(new File(started.getStringExtra("com.garleza.extra.EXTRA_PATH")).toPath()), StandardCharsets.UTF_8);
        assertEquals(CARD, card);
    }

    /** Scans the card and saves it as a note with this title. */
    static GarlezaPhotoActivity saveNote(String title) throws Exception {
        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.LAUNCH_CODE_SCANNER"));
        show(activity, new QRCodeWriter().encode(CARD, BarcodeFormat.QR_CODE, 200, 200));
        key(activity, KeyboardEventEnum.MENU);
        tapRow(activity, "saveToGarlezaNote");
        ((FragmentEditTitle) screen(activity)).setTextContent(title);
        // YES confirms the title that was just typed.
        key(activity, KeyboardEventEnum.YES);
        return activity;
    }

    @Test
    public void aNoteIsSavedWhenItsFolderDoesNotExistYet() throws Exception {
        // The test requires the notes folder to be absent at the start, so the save must create
        // it.
        File folder = new File(Environment.getExternalStorageDirectory(), "ClariaNote");
        assertFalse(folder.exists());
        saveNote("Ada");
        String note = new String(Files.readAllBytes(new File(folder, "Ada.txt").toPath()), StandardCharsets.UTF_8);
        // The note is the title and then the card's name and phone, one per line, each ending in a
        // newline, with none of the vCard markup.
        assertEquals("Ada\nAda Lovelace\n+44 20 7946 0000\n", note);
    }

    @Test
    public void aNoteThatCannotBeWrittenIsToldAsAnError() throws Exception {
        // A plain file at the folder's path means the folder cannot be made, so the save fails and
        // a generic error toast is expected.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ClariaNote").createNewFile());
        GarlezaPhotoActivity activity = saveNote("Ada");
        assertEquals(activity.getString(R.string.garleza_photo_t2s_error_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBarcodeOffersAWebSearch() throws Exception {
        GarlezaPhotoActivity activity = open(new Intent("com.garleza.action.LAUNCH_CODE_SCANNER"));
        // An EAN-13 barcode, 300 by 120, goes through the same frame path as the QR codes.
        show(activity, new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 300, 120));
        assertTrue(screen(activity) instanceof FragmentQRCodeResult);
        key(activity, KeyboardEventEnum.MENU);
        tapRow(activity, "openBrowser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_BROWSER", browser.getAction());
        // The browser intent carries a search URL whose query is the 13 scanned digits.
        assertEquals("https://www.google.com/search?q=4006381333931", browser.getStringExtra("com.garleza.extra.URL"));
    }
}
