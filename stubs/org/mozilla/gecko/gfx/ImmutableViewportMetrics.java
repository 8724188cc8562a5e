package org.mozilla.gecko.gfx;

/** Gecko engine stand-in: the visible part of the page (the stand-in draws nothing, so 1:1). */
public class ImmutableViewportMetrics {
    public final float zoomFactor;
    public final float viewportRectLeft;
    public final float viewportRectTop;
    public final float viewportRectRight;
    public final float viewportRectBottom;

    public ImmutableViewportMetrics(final float left, final float top, final float right, final float bottom) {
        zoomFactor = 1.0f;
        viewportRectLeft = left;
        viewportRectTop = top;
        viewportRectRight = right;
        viewportRectBottom = bottom;
    }
}
