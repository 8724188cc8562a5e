package org.mozilla.gecko;

/** Gecko engine stand-in: zoom limits (no zoom in the stand-in). */
public class ZoomConstraints {
    private static final ZoomConstraints DEFAULT = new ZoomConstraints();

    public static ZoomConstraints getZoomConstraints() {
        return DEFAULT;
    }
}
