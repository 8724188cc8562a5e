/*
 * Scroll view that sends touches through a gesture detector, resizes the text of its TextViews
 * when the zoom changes, and draws an optional image centered over its content. setZoom filters
 * out small changes, updates TextSizeWrapper's zoom coefficient and starts a task that walks the
 * view tree on the UI thread, skipping views marked as not adjusted. The foreground image is
 * stored as a resource id and is decoded, shrunk to fit and cached on the first draw after it is
 * set, with a mutex guarding the cache between draw and setForegroundImage. Auto-scroll is a flag
 * set by beginAutoScroll and cleared by endAutoScroll or by a down touch.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garleza.gestures.DefaultGestureAdapter;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Mutex;

import java.util.HashSet;

// scroll view with gesture handling, text zoom and a centered foreground image
public class ScrollViewGarleza extends ScrollView implements GarlezaEventListener {
    /**
     * Told of every scroll offset change, after ScrollView's own handling.
     */
    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldl, int oldt);
    }

    private static final String TAG = ScrollViewGarleza.class.getSimpleName();
    private GarlezaGesturesDetector mGarlezaDetector;

    /**
     * Held while the cached foreground bitmap is read in draw or dropped in setForegroundImage.
     */
    private final Mutex mutex = new Mutex();
    private ScrollViewListener scrollViewListener;
    /**
     * First runnable passed to smoothScrollAuto during an auto-scroll; endAutoScroll removes it
     * from this view's handler.
     */
    private Runnable autoScrollRunnable;
    private boolean autoScroll = false;

    // NotAdjustedViews contains the views not to be adjusted dynamically
    private HashSet<View> notAdjustedViews = null;

    /**
     * Resource id of the foreground image; 0 or less means none is drawn.
     */
    private int foregroundImageID;
    /**
     * Decoded and scaled copy cached between draws; the two fields below hold the top-left corner
     * that centers it.
     */
    private Bitmap foregroundImage;
    private int foregroundImageX;
    private int foregroundImageY;
    private Paint paint;

    private final int nbTouchTitle;
    private final int nbTouchScrollView;

    private ScrollZoomTask mScrollTask;
    /**
     * Last zoom scale accepted by setZoom, starting at 100.
     */
    private float previousScale;
    private DefaultGestureAdapter mGestureAdapter;

    public ScrollViewGarleza(Context mContext) {
        super(mContext);

        this.nbTouchTitle = 0;
        this.nbTouchScrollView = 0;
        mScrollTask = new ScrollZoomTask();
        previousScale = 100;
        // Detector first, as every listener setter below delegates to it; the click and keyboard
        // listeners start unset.
        setGarlezaGesturesDetector(new GarlezaGesturesDetector());
        mGestureAdapter = new DefaultGestureAdapter();
        // set a default gesture adapter.

        setTapTapListener(mGestureAdapter);
        setPinchListener(mGestureAdapter);
        setScrollVerticalListener(mGestureAdapter);
        setScrollHorizontalListener(mGestureAdapter);
        setTouchScreenListener(mGestureAdapter);
        setReleaseScreenListener(mGestureAdapter);

    }

    //
    // ////////////////////////////////////////////////////////
    // TOUCH EVENTS
    // //////////////////////////////////////////////////////
    //

    public void smoothScrollAuto(int y, final Runnable runnable) {
        // Scrolls only while auto-scroll is on; otherwise the call does nothing and the runnable
        // is not kept.
        if (autoScroll) {
            // Keeps only the first runnable, so later calls in the same auto-scroll do not replace
            // the one endAutoScroll removes.
            if (autoScrollRunnable == null) {
                autoScrollRunnable = runnable;
            }
            super.smoothScrollBy(0, y);
        }
    }

    /**
     * Feeds events from outside this view straight to the detector without any ScrollView
     * scrolling, and always consumes them.
     */
    public boolean onTouchNonNativeEvent(MotionEvent ev) {
        if (autoScroll) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    endAutoScroll();
                    return true;
            }
        }

        if (mGarlezaDetector != null) {
            mGarlezaDetector.actionTouch(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    endAutoScroll();
                    return true;
            }
        }

        boolean val = false;

        if (mGarlezaDetector != null) {
            val = mGarlezaDetector.actionTouch(ev);
        }

        // When the detector returns true, ScrollView also scrolls with the event; otherwise it is
        // consumed here.
        if (val) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Replacing the detector drops the listeners set on the old one, so set listeners afterwards;
     * the touch methods allow null, the setters do not.
     */
    public void setGarlezaGesturesDetector(GarlezaGesturesDetector garlezaDetector) {
        mGarlezaDetector = garlezaDetector;
    }

    public void setClickListener(GarlezaGesturesDetector.ClickListener clickListener) {
        mGarlezaDetector.setClickListener(clickListener);
    }

    public void setTapTapListener(GarlezaGesturesDetector.TapTapListener tapTapListener) {
        mGarlezaDetector.setTapTapListener(tapTapListener);
    }

    public void setPinchListener(GarlezaGesturesDetector.PinchListener pinchListener) {
        mGarlezaDetector.setPinchListener(pinchListener);
    }

    public void setScrollVerticalListener(
            GarlezaGesturesDetector.ScrollVerticalListener scrollVerticalListener) {
        mGarlezaDetector.setScrollVerticalListener(scrollVerticalListener);
    }

    //
    // //////////////////////////////////////////////////////
    // CHANGE PROPERTY
    // //////////////////////////////////////////////////////
    //

    public void beginAutoScroll() {
        autoScroll = true;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollHorizontalListener(
            GarlezaGesturesDetector.ScrollHorizontalListener scrollHorizontalListener) {
        mGarlezaDetector
                .setScrollHorizontalListener(scrollHorizontalListener);
    }

    public void setTouchScreenListener(GarlezaGesturesDetector.TouchScreenListener touchScreenListener) {
        mGarlezaDetector.setTouchScreenListener(touchScreenListener);
    }

    public void setReleaseScreenListener(
            GarlezaGesturesDetector.ReleaseScreenListener releaseScreenListener) {
        mGarlezaDetector.setReleaseScreenListener(releaseScreenListener);
    }

    public void setScrollToShowOrHideKeyboardListener(
            GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener listener) {
        mGarlezaDetector.setScrollToShowOrHideKeyboardListener(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public boolean isAutoScrolling() {
        return autoScroll;
    }

    public void endAutoScroll() {
        autoScroll = false;
        if (autoScrollRunnable != null) {
            getHandler().removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }
    }

    //
    // ////////////////////////////////////////////////////////
    // ZOOM HANDLER
    // //////////////////////////////////////////////////////
    //

    public void launchScrollZoomTask() {
        // cancel(true) stops the previous task if it is still pending; a resize it already posted
        // still runs.
        if (mScrollTask != null) {
            mScrollTask.cancel(true);
        }

        mScrollTask = new ScrollZoomTask();
        mScrollTask.execute();
    }

    public void setZoom(float newScale) {
        // Changes of 0.018 or less are ignored; e.g. from 100, a scale of 100.01 is dropped while
        // 101 updates the coefficient and resizes the text.
        if (Math.abs(previousScale - newScale) > 0.018) {
            previousScale = newScale;
            TextSizeWrapper.changeZoomCoefficient(newScale);
            launchScrollZoomTask();
        }
    }

    /**
     * The background part only posts the resize to the view's message queue, since views must be
     * changed on the UI thread.
     */
    private class ScrollZoomTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... urls) {
            ScrollViewGarleza.this.post(new Runnable() {
                @Override
                public void run() {
                    setZoomRecursive(ScrollViewGarleza.this);
                }
            });

            return null;
        }

        /**
         * A view in notAdjustedViews is skipped along with everything under it; other TextViews
         * take the current text size, and groups are walked child by child.
         */
        private void setZoomRecursive(View view) {
            if (notAdjustedViews == null || !notAdjustedViews.contains(view)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextSize(TextSizeWrapper.getTextSize());
                } else if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int nbChild = viewGroup.getChildCount();
                    for (int i = 0; i < nbChild; ++i) {
                        setZoomRecursive(viewGroup.getChildAt(i));
                    }
                }
            }
        }
    }

    @Override
    public GarlezaGesturesDetector getGarlezaGesturesDetector() {
        return mGarlezaDetector;
    }

    //
    // ////////////////////////////////////////////////////////
    // FOREGROUND IMAGE HANDLER
    // //////////////////////////////////////////////////////
    //

    @Override
    public void draw(Canvas canvas) {
        // Normal content is drawn first, so the image sits on top of the scrolled children.
        super.draw(canvas);

        mutex.lock();
        // Decodes only when nothing is cached, so the resource is read once per
        // setForegroundImage.
        if (foregroundImageID > 0) {
            if (foregroundImage == null) {
                int width = getWidth();
                int height = getHeight();
                Resources res = getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, foregroundImageID);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Shrinks to fit while keeping the aspect ratio and never enlarges; e.g. a
                // 2160x1000 image in a 1080x1920 view gives scaleW 0.5, scaleH 1.0, scale 0.5,
                // hence 1080x500.
                if ((bitmapWidth != width || bitmapHeight != height)) {
                    double imageScale = 1.0;
                    double scaleW = 1.0;
                    double scaleH = 1.0;

                    if (bitmapWidth > width) {
                        scaleW = (double) width / (double) bitmapWidth;
                    }

                    if (bitmapHeight > height) {
                        scaleH = (double) height / (double) bitmapHeight;
                    }

                    imageScale = Math.min(scaleW, scaleH);

                    // A zero-sized view gives scale 0, which leaves the bitmap at its own size.
                    if (imageScale > 0.0 && imageScale < 1.0) {
                        bitmapWidth *= imageScale;
                        bitmapHeight *= imageScale;
                    }

                    // createScaledBitmap may return the source bitmap itself, so the source is
                    // recycled only when a new one was made.
                    if (bitmapWidth != width || bitmapHeight != height) {
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
                                bitmapHeight, true);
                        if (bitmap != newBitmap) {
                            bitmap.recycle();
                        }
                        bitmap = newBitmap;
                    }
                }

                foregroundImage = bitmap;
                // Subtraction binds tighter than the shift, so this halves the spare room; the
                // 1080x500 example lands at (0, 710).
                foregroundImageX = width - bitmapWidth >> 1;
                foregroundImageY = height - bitmapHeight >> 1;
            }

            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            canvas.drawBitmap(foregroundImage, foregroundImageX, foregroundImageY, paint);
        }

        mutex.unlock();
    }

    public void removeForegroundImage() {
        // Id 0 stops the image from being drawn.
        setForegroundImage(0);
    }

    public void setForegroundImage(int imageID) {
        mutex.lock();
        foregroundImageID = imageID;

        // The cached bitmap is recycled under the lock so a draw cannot use it afterwards; the
        // next draw decodes the new id.
        if (foregroundImage != null) {
            foregroundImage.recycle();
            foregroundImage = null;
        }

        mutex.unlock();
        // postInvalidate schedules the redraw and can be called off the UI thread.
        postInvalidate();
        forceLayout();
        requestLayout();
    }

    //
    // /////////////////////////////////////////////////
    // ZOOM HANDLER
    // /////////////////////////////////////////////////
    //

    public void setNotAdjustedViews(HashSet<View> notAdjustedViews) {
        // Null means every view is resized; the set is read on each zoom pass.
        this.notAdjustedViews = notAdjustedViews;
    }
}
