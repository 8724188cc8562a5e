/*
 * Replacement for the modified tess-two TessBaseAPI that the OCR calls: called members only, handing on to
 * Tesseract through org.bytedeco:tesseract (loads on x86-64 and Arm64), with the language data in <datapath>/tessdata.
 */
package com.googlecode.tesseract.android;

import com.googlecode.leptonica.android.Boxa;
import com.googlecode.leptonica.android.Pix;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.leptonica.BOXA;

import java.io.File;

import static org.bytedeco.leptonica.global.leptonica.*;

public class TessBaseAPI {

    public static final class PageSegMode {
        public static final int PSM_AUTO = 3;
        public static final int PSM_SINGLE_LINE = 7;
    }

    private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

    /** Loads the language data from datapath/tessdata; false when it cannot be loaded. */
    public boolean init(String datapath, String language) {
        return api.Init(new File(datapath, "tessdata").getPath(), language) == 0;
    }

    public void setPageSegMode(int mode) {
        api.SetPageSegMode(mode);
    }

    public void clear() {
        api.Clear();
    }

    public void setImage(Pix pix) {
        api.SetImage(pix.getNativePix());
    }

    public String getUTF8Text() {
        BytePointer text = api.GetUTF8Text();
        if (text == null || text.isNull()) return "";
        String s = text.getString(java.nio.charset.StandardCharsets.UTF_8);
        text.deallocate();
        return s;
    }

    /** Frees the engine's recognition data; init must be called again before another use. */
    public void end() {
        api.End();
    }

    public int meanConfidence() {
        return api.MeanTextConf();
    }

    public Boxa getBoxaTextLines() {
        return wrap(api.GetTextlines((PointerPointer) null, (PointerPointer) null));
    }

    /** The text line boxes, followed by one box per line whose X is the line's block id. */
    public Boxa getBoxaTextLinesAndBlockIDs() {
        PointerPointer ids = new PointerPointer(1);
        BOXA boxa = api.GetTextlines((PointerPointer) null, ids);
        if (boxa == null || boxa.isNull()) return null;
        int n = boxaGetCount(boxa);
        IntPointer blockIds = new IntPointer(ids.get(0)).capacity(n);
        for (int i = 0; i < n; i++) {
            boxaAddBox(boxa, boxCreate(blockIds.get(i), 0, 1, 1), L_INSERT);
        }
        return wrap(boxa);
    }

    private static Boxa wrap(BOXA boxa) {
        return boxa == null || boxa.isNull() ? null : new Boxa(boxa);
    }
}
