package com.garleza.ocrion;

import android.hardware.Camera;

import com.garleza.camera.TakePictureWorker;
import com.garleza.display.screen.camera.FragmentTakePictureAbstract;
import com.garleza.filemanager.FilesTestBase;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/** The OCR and the magnifier with a back camera whose picture is a printed page; English comes from the app's assets. */
@Config(shadows = PageCamera.class)
public abstract class OcrTestBase extends FilesTestBase {
    protected static final String[] PAGE = {"The quick brown fox jumps", "over the lazy dog near", "the river bank today."};

    @Before
    public void cameraAndLanguage() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        PageCamera.picture = Pages.page(PAGE);
    }

    protected static void setPicture(byte[] jpeg) {
        PageCamera.picture = jpeg;
    }

    /** The page the camera photographs (JPEG). */
    protected static byte[] picture() {
        return PageCamera.picture;
    }

    protected static Camera camera(FragmentTakePictureAbstract screen) throws Exception {
        Field field = FragmentTakePictureAbstract.class.getDeclaredField("takePictureWorker");
        field.setAccessible(true);
        return ((TakePictureWorker) field.get(screen)).getCamera();
    }

    /** Media the app adds to the gallery, as the phone's media provider keeps them (Robolectric's refuses file paths). */
    protected final java.util.List<android.content.ContentValues> media = new java.util.ArrayList<>();

    @Before
    public void mediaProvider() {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
                return null;
            }

            public String getType(android.net.Uri uri) {
                return null;
            }

            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                media.add(values);
                return android.net.Uri.withAppendedPath(uri, String.valueOf(media.size()));
            }

            public int delete(android.net.Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** The camera's preview frame of the page lying on a dark table: its grey levels, then neutral colour. */
    protected static byte[] previewFrame(Camera camera, byte[] jpeg) throws Exception {
        return previewFrame(camera, jpeg, 0.8, 0);
    }

    /** The same, the sheet taking this share of the frame (its text filling the sheet's width), moved left by this share of the width. */
    protected static byte[] previewFrame(Camera camera, byte[] jpeg, double share, double left) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(jpeg));
        BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.setColor(java.awt.Color.DARK_GRAY);
        g.fillRect(0, 0, size.width, size.height);
        int sw = (int) (size.width * share), sh = (int) (size.height * share), dx = (int) (size.width * left);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect((size.width - sw) / 2 - dx, (size.height - sh) / 2, sw, sh);
        double scale = 0.9 * Math.min(sw / (double) page.getWidth(), sh / (double) page.getHeight());
        int w = (int) (page.getWidth() * scale), h = (int) (page.getHeight() * scale);
        g.drawImage(page, (size.width - w) / 2 - dx, (size.height - h) / 2, w, h, null);
        g.dispose();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        grey.getRaster().getDataElements(0, 0, size.width, size.height, frame);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }
}
