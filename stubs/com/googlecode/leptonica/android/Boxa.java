/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.BOXA;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Boxa {

    BOXA boxa;

    public Boxa(BOXA boxa) {
        this.boxa = boxa;
    }

    static Boxa of(BOXA boxa) {
        return boxa == null || boxa.isNull() ? null : new Boxa(boxa);
    }

    public int getCount() {
        return boxaGetCount(boxa);
    }

    /** The box at index (a clone that the Boxa owns). */
    public Box getBox(int index) {
        return new Box(boxaGetBox(boxa, index, L_CLONE));
    }

    public Box getBoxCopy(int index) {
        return new Box(boxaGetBox(boxa, index, L_COPY));
    }

    public boolean removeBox(int index) {
        return boxaRemoveBox(boxa, index) == 0;
    }

    public void recycle() {
        if (boxa != null) boxaDestroy(boxa);
        boxa = null;
    }
}
