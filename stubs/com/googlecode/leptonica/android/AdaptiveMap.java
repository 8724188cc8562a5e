/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class AdaptiveMap {

    public static Pix backgroundNormMorph(Pix pix) {
        return backgroundNormMorph(pix, 4, 15, 200);
    }

    /** Evens out the background of an 8 bpp image to bgval. */
    public static Pix backgroundNormMorph(Pix pix, int reduction, int size, int bgval) {
        return Pix.of(pixBackgroundNormMorph(pix.pix, (PIX) null, reduction, Math.max(size, 7), bgval));
    }
}
