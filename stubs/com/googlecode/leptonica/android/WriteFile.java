/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.SizeTPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class WriteFile {

    /** Encodes the image in a Leptonica file format (IFF_BMP = 1, IFF_JFIF_JPEG = 2, IFF_PNG = 3...). */
    public static byte[] writeMem(Pix pix, int format) {
        BytePointer data = new BytePointer((long) 0);
        SizeTPointer size = new SizeTPointer(1);
        if (pixWriteMem(data, size, pix.pix, format) != 0) return null;
        byte[] out = new byte[(int) size.get()];
        data.capacity(out.length).get(out);
        lept_free(data);
        return out;
    }

    /** An ARGB bitmap of the image; 1 bpp images take the colours given by Pix.set1bppColors. */
    public static Bitmap writeBitmap(Pix pix) {
        int w = pix.getWidth(), h = pix.getHeight();
        int[] colors = new int[w * h];
        if (pix.getDepth() == 1) {
            int wpl = pixGetWpl(pix.pix);
            int[] words = new int[wpl * h];
            pixGetData(pix.pix).capacity(words.length).get(words);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    colors[y * w + x] = ((words[y * wpl + (x >> 5)] >>> (31 - (x & 31))) & 1) != 0
                            ? pix.foreground : pix.background;
        } else {
            PIX rgb = pixConvertTo32(pix.pix);
            int wpl = pixGetWpl(rgb);
            int[] words = new int[wpl * h];
            IntPointer data = pixGetData(rgb);
            data.capacity(words.length).get(words);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    colors[y * w + x] = 0xFF000000 | (words[y * wpl + x] >>> 8);
            pixDestroy(rgb);
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }
}
