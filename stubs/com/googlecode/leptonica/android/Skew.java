/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Skew {

    /** Skew angle in degrees of a 1 bpp image, 0 when none is found. */
    public static float findSkew(Pix pix) {
        float[] angle = new float[1], conf = new float[1];
        return pixFindSkew(pix.pix, angle, conf) == 0 ? angle[0] : 0F;
    }

    public static Pix findSkewAndRotate(Pix pix) {
        return findSkewAndRotateFromTemplate(pix, pix);
    }

    /** Deskews pix, then turns it a quarter when its text runs vertically. */
    public static Pix findSkewAndRotateOrth(Pix pix) {
        return findSkewAndRotateFromTemplateOrth(pix, pix);
    }

    /** Rotates image by the skew found on the 1 bpp template. */
    public static Pix findSkewAndRotateFromTemplate(Pix template, Pix image) {
        float angle = findSkew(template);
        if (angle == 0F) return image.copy();
        return Rotate.rotate(image, angle, image.getDepth() > 1);
    }

    public static Pix findSkewAndRotateFromTemplateOrth(Pix template, Pix image) {
        Pix rotated = findSkewAndRotateFromTemplate(template, image);
        if (!findTextVertical(template)) return rotated;
        Pix orth = Rotate.rotateOrth(rotated, 1);
        rotated.recycle();
        return orth;
    }

    /** Whether the text lines of a 1 bpp image run vertically. */
    public static boolean findTextVertical(Pix pix) {
        float[] up = new float[1], left = new float[1];
        if (pixOrientDetect(pix.pix, up, left, 0, 0) != 0) return false;
        return Math.abs(left[0]) > Math.abs(up[0]) && Math.abs(left[0]) > 5F;
    }
}
