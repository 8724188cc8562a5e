/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Edge {

    public static Pix edgeFilter(Pix pix) {
        return edgeFilter(pix, 2, 15);
    }

    /** 1 bpp edge image (Sobel, all directions): a pixel is an edge where the gradient reaches the larger threshold. */
    public static Pix edgeFilter(Pix pix, int threshold1, int threshold2) {
        PIX grey = pixGetDepth(pix.pix) == 8 ? pixClone(pix.pix) : pixConvertTo8(pix.pix, 0);
        PIX sobel = pixSobelEdgeFilter(grey, L_ALL_EDGES);
        pixDestroy(grey);
        PIX weak = pixThresholdToBinary(sobel, Math.max(threshold1, threshold2));
        pixDestroy(sobel);
        pixInvert(weak, weak);
        return new Pix(weak);
    }
}
