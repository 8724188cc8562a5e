/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Pix {

    PIX pix;
    int foreground = 0xFF000000;
    int background = 0xFFFFFFFF;

    public Pix(PIX pix) {
        if (pix == null || pix.isNull()) throw new RuntimeException("leptonica returned no image");
        this.pix = pix;
    }

    static Pix of(PIX pix) {
        return pix == null || pix.isNull() ? null : new Pix(pix);
    }

    public PIX getNativePix() {
        return pix;
    }

    public int getWidth() {
        return pixGetWidth(pix);
    }

    public int getHeight() {
        return pixGetHeight(pix);
    }

    public int getDepth() {
        return pixGetDepth(pix);
    }

    public Pix copy() {
        return new Pix(pixCopy(null, pix));
    }

    public void invert() {
        pixInvert(pix, pix);
    }

    /** Colours (ARGB) that a 1 bpp image is drawn with by WriteFile.writeBitmap. */
    public void set1bppColors(int foreground, int background) {
        this.foreground = foreground;
        this.background = background;
    }

    /** Percentage of foreground pixels of a 1 bpp image. */
    public double get1bppColors() {
        int[] count = new int[1];
        pixCountPixels(pix, count, null);
        return 100.0 * count[0] / ((double) getWidth() * getHeight());
    }

    public void recycle() {
        if (pix != null) pixDestroy(pix);
        pix = null;
    }
}
