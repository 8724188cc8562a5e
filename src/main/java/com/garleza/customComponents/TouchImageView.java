/*
 * Lets a pinch zoom the image and a one-finger drag pan it, by keeping imageMatrix and currentZoom
 * in step. The constructor installs an internal touch listener through super, and
 * setOnTouchListener is overridden to store the caller's listener, which receives each event after
 * the internal handling. The first pinch, or setZoom, switches the view to matrix scaling by
 * rebuilding a fitted, centred starting matrix.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose image is zoomed with two fingers (between 1 and the max zoom) and moved with
 * one finger while zoomed. A listener given to setOnTouchListener still gets every touch after
 * the view has used it.
 */
public class TouchImageView extends ImageView {

    /**
     * The accumulated zoom and pan, which only affects drawing once the scale type is MATRIX.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * The previous pointer position, used to compute drag deltas.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, where 1 means fitted.
     */
    private float currentZoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private OnTouchListener userTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The zoom is clamped first, and the factor is then recomputed so the matrix
                // scales only by the allowed part. Example: at zoom 2.8 with max 3, a detector
                // factor of 1.2 gives newZoom 3 and factor 3/2.8 ≈ 1.071.
                float newZoom = Math.max(minZoom, Math.min(maxZoom, currentZoom * factor));
                factor = newZoom / currentZoom;
                currentZoom = newZoom;
                // Rebuilds the matrix from what the current scale type shows, so zooming does not
                // jump from an identity matrix.
                if (getScaleType() != ScaleType.MATRIX) {
                    fitImageToMatrix();
                }
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
        // The call goes to super because this class's own setOnTouchListener only stores the
        // listener.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is fed to the detector first, so isInProgress reflects the current
                // gesture before drag handling.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag pans only with one finger, outside a pinch, and while zoomed in;
                        // last is updated regardless, so the next drag does not jump.
                        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && currentZoom > minZoom) {
                            imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                            setImageMatrix(imageMatrix);
                        }
                        last.set(event.getX(), event.getY());
                        break;
                    default:
                        break;
                }
                // The user listener's return value is ignored, and the event is always consumed.
                if (userTouchListener != null) {
                    userTouchListener.onTouch(v, event);
                }
                return true;
            }
        });
    }

    /** Switches to matrix scaling, starting from how the current scale type shows the image. */
    private void fitImageToMatrix() {
        Drawable drawable = getDrawable();
        // Clears any earlier zoom and pan. When the drawable or view size is unknown, the matrix
        // stays identity.
        imageMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fit-centre: a 1000x500 view with a 500x500 image gives scale min(2, 1) = 1, then a
            // shift of 250 horizontally and 0 vertically.
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        // Once MATRIX is set, onScale no longer rebuilds the matrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is not passed to super, which keeps the internal zoom and pan handler in
        // place.
        userTouchListener = listener;
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public void setMinZoom(float min) {
        // Affects only later clamps and the drag check; the current zoom is left as it is.
        minZoom = min;
    }

    /** Shows the image at this zoom, centred. */
    public void setZoom(float zoom) {
        // The value is not clamped to the min and max. Called before layout, a width and height of
        // 0 leave an identity matrix scaled about (0,0).
        currentZoom = zoom;
        fitImageToMatrix();
        imageMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(imageMatrix);
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }
}
