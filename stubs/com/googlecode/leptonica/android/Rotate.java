/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Rotate {

    /** Rotates by degrees (clockwise), bringing in white. */
    public static Pix rotate(Pix pix, float degrees, boolean quality) {
        return Pix.of(pixRotate(pix.pix, (float) Math.toRadians(degrees),
                quality ? L_ROTATE_AREA_MAP : L_ROTATE_SAMPLING, L_BRING_IN_WHITE, 0, 0));
    }

    /** Rotates by quads quarter turns clockwise (negative: counter-clockwise). */
    public static Pix rotateOrth(Pix pix, int quads) {
        return Pix.of(pixRotateOrth(pix.pix, ((quads % 4) + 4) % 4));
    }

    public static Pix rotate180(Pix pix) {
        return Pix.of(pixRotate180((PIX) null, pix.pix));
    }
}
