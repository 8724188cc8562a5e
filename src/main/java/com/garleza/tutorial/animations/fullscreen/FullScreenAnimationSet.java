/*
 * Groups several overlay animations and forwards display, hide and refresh to each member, so they
 * behave as one. The set never builds a view of its own. It counts as displayed only when every
 * member is. An empty set therefore reports true and does nothing on each call. Members are held
 * in a hash set, so the same instance passed twice acts once, and the order in which members run
 * is unspecified.
 */
package com.garleza.tutorial.animations.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FullScreenAnimationSet extends AbstractFullScreenAnimation {

    /**
     * No method here adds members after construction, so the group is fixed once built.
     */
    private HashSet<AbstractFullScreenAnimation> animatedViews = new HashSet<AbstractFullScreenAnimation>();

    public FullScreenAnimationSet() {;}
    
    public FullScreenAnimationSet(List<AbstractFullScreenAnimation> views) {
        animatedViews.addAll(views);
    }

    public FullScreenAnimationSet(AbstractFullScreenAnimation... views) {
        this(Arrays.asList(views));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisplayed() {
        // Returns false at the first member that is not attached.
        for (AbstractFullScreenAnimation animatedView : animatedViews) {
            if (!animatedView.isDisplayed()) {
                return false;
            }
        }
        return true;
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView(Context context) {
        for (AbstractFullScreenAnimation animatedView : animatedViews) {
            animatedView.refreshView(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void display(Context context) {
        for (AbstractFullScreenAnimation animatedView : animatedViews) {
            animatedView.display(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide() {
        for (AbstractFullScreenAnimation animatedView : animatedViews) {
            animatedView.hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View buildView(Context context, Display display, DisplayMetrics metrics) {
        // The overridden display and refreshView never reach the base build path, so these build
        // methods are not called for the set itself.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Animation buildAnimation(Display display, DisplayMetrics metrics) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Point buildStartingPoint(Display display, DisplayMetrics metrics) {
        return null;
    }
}
