package com.garleza.ocrion;

public enum OcrWorkerType {
    Local, CloudVision,

    /** Lets FragmentPerformOcr pick the best worker. */
    AUTO
}
