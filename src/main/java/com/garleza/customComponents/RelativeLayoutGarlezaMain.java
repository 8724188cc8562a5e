/*
 * Root layout that decides, event by event, whether multi-finger gestures go to its own handler or
 * on to its children. onInterceptTouchEvent cancels a child's single-finger gesture when more
 * fingers land, checks whether the touch lies over the first view found that hands out a gesture
 * detector, and pushes that extended-mode flag to the activity. Intercepted events reach
 * onTouchEvent, which finds that same kind of view and feeds its detector. The activity must be
 * set before the first touch, as its blind-mode flag decides both the interception and the
 * extended mode.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garleza.SkeletonActivity;
import com.garleza.gestures.GarlezaGesturesDetector;

import java.util.Stack;

// root layout that routes multi-finger gestures to the first GarlezaEventListener child
public class RelativeLayoutGarlezaMain extends RelativeLayout implements LayoutGarlezaMain {
    private static final String TAG = RelativeLayoutGarlezaMain.class.getSimpleName();
    private SkeletonActivity skeletonActivity;
    /**
     * Updated only when an event is not a one-to-several transition, so after one finger it stays
     * 1 while more fingers are down.
     */
    private int previousCount = 0;
    /**
     * Whether the last checked touch lay over the gesture view; sent to the activity on each
     * check.
     */
    private boolean extendedMode = false;

    /**
     * Turning one of these off leaves those two- or three-finger events to the children and skips
     * the extended-mode update for them.
     */
    private boolean garlezaGesture2FingersEnabled = true;
    private boolean garlezaGesture3FingersEnabled = true;

    public RelativeLayoutGarlezaMain(Context context) {
        super(context);
        initializeLinearLayoutGarlezaMain(null);
    }

    public RelativeLayoutGarlezaMain(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeLinearLayoutGarlezaMain(attributeSet);
    }

    public RelativeLayoutGarlezaMain(Context context, AttributeSet attributeSet,
                                      int defStyle) {
        super(context, attributeSet, defStyle);
        initializeLinearLayoutGarlezaMain(attributeSet);
    }

    public SkeletonActivity getSkeletonActivity() {
        return skeletonActivity;
    }

    public void setSkeletonActivity(SkeletonActivity skeletonActivity) {
        this.skeletonActivity = skeletonActivity;
    }

    /**
     * Takes focus at once, both normally and in touch mode.
     */
    private void initializeLinearLayoutGarlezaMain(AttributeSet attributeSet) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.requestFocus();
        this.requestFocusFromTouch();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        final int count = ev.getPointerCount();

        // avoid action 2 fingers
        if (count == 2 && !isGarlezaGesture2FingersEnabled()) {
            result = false;
        }
        // avoid action 3 fingers
        else if (count == 3 && !isGarlezaGesture3FingersEnabled()) {
            result = false;
        } else {
            // Example: one finger down sets previousCount to 1; when a second lands, count 2
            // enters this branch and previousCount is left at 1, so later two-finger events enter
            // it too.
            if (previousCount == 1
                    && (count > 1)
                    && ev.getAction() != MotionEvent.ACTION_CANCEL) {
                // Outside blind mode the children get a cancel built from this event's times,
                // position and device, so they drop the single-finger gesture this layout is about
                // to take over.
                if (!isExtendedModeCanBeEnabled()) {
                    // cancel the ongoing single-finger gesture in the children
                    MotionEvent cancel = MotionEvent.obtain(ev.getDownTime(),
                            ev.getEventTime(), MotionEvent.ACTION_CANCEL,
                            ev.getX(), ev.getY(), ev.getPressure(),
                            ev.getSize(), ev.getMetaState(),
                            ev.getXPrecision(), ev.getYPrecision(),
                            ev.getDeviceId(), ev.getEdgeFlags());
                    dispatchTouchEvent(cancel);
                }
            } else {
                previousCount = count;
            }

            if (isExtendedModeCanBeEnabled()) {
                // An ACTION_UP clears extended mode; any other action value runs the hit test.
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    Stack<View> stack = new Stack<View>();
                    stack.push(this);
                    View widgetFound = null;

                    // Depth-first search from this layout; children are pushed in order, so the
                    // last child is searched first and the first GarlezaEventListener met wins.
                    while (!stack.isEmpty()) {
                        View view = stack.pop();
                        if (view instanceof GarlezaEventListener) {
                            widgetFound = view;
                            break;
                        } else if (view instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) view;
                            int nbChild = viewGroup.getChildCount();
                            for (int i = 0; i < nbChild; i++) {
                                stack.push(viewGroup.getChildAt(i));
                            }
                        }
                    }

                    if (widgetFound != null) {
                        float minX = 0;
                        float minY = 0;
                        // Adds each view's offset minus its parent's scroll up to this layout,
                        // giving bounds in this layout's coordinates; e.g. a view at x=20 in a
                        // child at x=100 scrolled by 30 gives minX = 20-30+100 = 90.
                        for (View v = widgetFound; v != this; v = (View) v.getParent()) {
                            View p = (View) v.getParent();
                            minX += v.getX() - p.getScrollX();
                            minY += v.getY() - p.getScrollY();
                        }
                        float maxX = minX + widgetFound.getWidth();
                        float maxY = minY + widgetFound.getHeight();
                        float x = ev.getX();
                        float y = ev.getY();
                        // Edges count as inside, and the touch must fall within both ranges.
                        if (x >= minX && x <= maxX) {
                            if (y >= minY && y <= maxY) {
                                extendedMode = true;
                            } else {
                                extendedMode = false;
                            }
                        } else {
                            extendedMode = false;
                        }
                    } else {
                        extendedMode = false;
                    }
                } else {
                    extendedMode = false;
                }
            } else {
                extendedMode = false;
            }

            // Runs on every event outside the disabled two- and three-finger cases, so the
            // activity must be set by then.
            skeletonActivity.setExtendedMode(extendedMode);

            // Returning true sends this and later events of the gesture to onTouchEvent;
            // single-finger events are never intercepted here.
            if (count > 1) {
                // intercept multi-finger touches unless extended mode can be enabled
                if (!isExtendedModeCanBeEnabled()) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finds the gesture view with the same search as the hit test, clearing the selected state
        // under each group walked on the way.
        Stack<View> stack = new Stack<View>();
        stack.push(this);
        GarlezaEventListener parent = null;

        while (!stack.isEmpty()) {
            View view = stack.pop();
            if (view instanceof GarlezaEventListener) {
                parent = (GarlezaEventListener) view;
                break;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int nbChild = viewGroup.getChildCount();
                viewGroup.dispatchSetSelected(false);
                for (int i = 0; i < nbChild; i++) {
                    stack.push(viewGroup.getChildAt(i));
                }
            }
        }

        if (parent != null) {
            GarlezaGesturesDetector mGarlezaDetector = parent.getGarlezaGesturesDetector();
            if (mGarlezaDetector != null) {
                mGarlezaDetector.actionTouch(event);
            }
        }
        // Always consumed, so the layout keeps getting the gesture even when no detector is found.
        return true;
    }

    public boolean isGarlezaGesture2FingersEnabled() {
        return garlezaGesture2FingersEnabled;
    }

    @Override
    public void setGarlezaGesture2FingersEnabled(boolean garlezaGesture2FingersEnabled) {
        this.garlezaGesture2FingersEnabled = garlezaGesture2FingersEnabled;
    }

    public boolean isGarlezaGesture3FingersEnabled() {
        return garlezaGesture3FingersEnabled;
    }

    @Override
    public void setGarlezaGesture3FingersEnabled(boolean garlezaGesture3FingersEnabled) {
        this.garlezaGesture3FingersEnabled = garlezaGesture3FingersEnabled;
    }

    public boolean isExtendedModeCanBeEnabled() {
        // Needs the activity to be set; its blind mode alone decides whether extended mode can be
        // on.
        return skeletonActivity.isBlindMode;
    }
}
