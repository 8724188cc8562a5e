/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.NUMA;
import org.bytedeco.leptonica.PIXA;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Pixa {

    PIXA pixa;

    Pixa(PIXA pixa) {
        this.pixa = pixa;
    }

    public static Pixa createPixa(int size) {
        return new Pixa(pixaCreate(size));
    }

    /** One image per box, cut out of pix. */
    public static Pixa createFromPixBoxa(Pix pix, Boxa boxa) {
        PIXA p = pixaCreateFromBoxa(pix.pix, boxa.boxa, 0, 0, (int[]) null);
        return p == null || p.isNull() ? null : new Pixa(p);
    }

    public int size() {
        return pixaGetCount(pixa);
    }

    /** In this fork, the number of images (its callers count lines with it). */
    public int getWidth() {
        return size();
    }

    public Pix getPix(int index) {
        return Pix.of(pixaGetPix(pixa, index, L_CLONE));
    }

    public Box getBox(int index) {
        org.bytedeco.leptonica.BOX b = pixaGetBox(pixa, index, L_CLONE);
        return b == null || b.isNull() ? null : new Box(b);
    }

    public boolean addPix(Pix pix, int mode) {
        return pixaAddPix(pixa, pix.pix, mode) == 0;
    }

    public boolean addBox(Box box, int mode) {
        return pixaAddBox(pixa, box.box, mode) == 0;
    }

    /** sortType: L_SORT_BY_WIDTH (5), L_SORT_BY_HEIGHT (6), ...; sortOrder: L_SORT_INCREASING (1) or decreasing (2). */
    public Pixa sort(int sortType, int sortOrder) {
        return new Pixa(pixaSort(pixa, sortType, sortOrder, (NUMA) null, L_CLONE));
    }

    public void recycle() {
        if (pixa != null) pixaDestroy(pixa);
        pixa = null;
    }
}
