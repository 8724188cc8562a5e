/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Binarize {

    public static Pix otsuAdaptiveThreshold(Pix pix) {
        return otsuAdaptiveThreshold(pix, 32, 32, 2, 2, 0.1F);
    }

    /** 1 bpp image of an 8 bpp one, thresholded by Otsu on sizeX x sizeY tiles (dark = foreground). */
    public static Pix otsuAdaptiveThreshold(Pix pix, int sizeX, int sizeY, int smoothX, int smoothY, float scoreFraction) {
        int sx = Math.max(16, Math.min(sizeX, pix.getWidth()));
        int sy = Math.max(16, Math.min(sizeY, pix.getHeight()));
        PIX out = new PIX();
        if (pixOtsuAdaptiveThreshold(pix.pix, sx, sy, smoothX, smoothY, scoreFraction, null, out) != 0) {
            throw new RuntimeException("otsuAdaptiveThreshold failed");
        }
        return new Pix(out);
    }
}
