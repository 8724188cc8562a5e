/*
 * Replacement for the modified tess-two (com.googlecode.leptonica.android) the OCR and magnifier call:
 * called members only, handing on to Leptonica through org.bytedeco:leptonica (loads on x86-64 and Arm64).
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.BOX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Box {

    BOX box;
    private final int[] x = new int[1], y = new int[1], w = new int[1], h = new int[1];

    Box(BOX box) {
        this.box = box;
        boxGetGeometry(box, x, y, w, h);
    }

    public Box(int x, int y, int w, int h) {
        this(boxCreate(x, y, w, h));
    }

    public int getX() {
        return x[0];
    }

    public int getY() {
        return y[0];
    }

    public int getWidth() {
        return w[0];
    }

    public int getHeight() {
        return h[0];
    }

    public void recycle() {
        if (box != null) boxDestroy(box);
        box = null;
    }
}
