/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Scale {

    public static Pix scale(Pix pix, float scale) {
        return Pix.of(pixScale(pix.pix, scale, scale));
    }
}
