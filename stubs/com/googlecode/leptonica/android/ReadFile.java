/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class ReadFile {

    /** Decodes an encoded image (JPEG, PNG, BMP...). */
    public static Pix readMem(byte[] encodedData) {
        return Pix.of(pixReadMem(encodedData, encodedData.length));
    }

    /** The luminance plane of a camera preview frame (NV21 / YUV420) as an 8 bpp image. */
    public static Pix readYUV(byte[] yuv, int width, int height) {
        PIX pix = pixCreate(width, height, 8);
        int wpl = pixGetWpl(pix);
        int[] words = new int[wpl * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                words[y * wpl + (x >> 2)] |= (yuv[y * width + x] & 0xFF) << (8 * (3 - (x & 3)));
            }
        }
        IntPointer data = pixGetData(pix);
        data.capacity(words.length).put(words);
        return new Pix(pix);
    }
}
