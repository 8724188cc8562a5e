/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIXA;

import static org.bytedeco.leptonica.global.leptonica.*;

public class ConnectedComponent {

    /** Bounding boxes of the 8-connected components of a 1 bpp image. */
    public static Boxa findConnectedComponents(Pix pix) {
        return Boxa.of(pixConnComp(pix.pix, (PIXA) null, 8));
    }
}
