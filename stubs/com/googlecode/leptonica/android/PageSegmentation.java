/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;
import org.bytedeco.leptonica.PIXA;

import static org.bytedeco.leptonica.global.leptonica.*;

public class PageSegmentation {

    /** 1 bpp mask of the text line regions of a 1 bpp page image. */
    public static Pix getTextLineRegions(Pix pix) {
        PIX vws = new PIX();
        int[] found = new int[1];
        PIX mask = pixGenTextlineMask(pix.pix, vws, found, (PIXA) null);
        pixDestroy(vws);
        return Pix.of(mask);
    }
}
