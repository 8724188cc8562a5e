/*
 * Slides a round view down the screen, from 15% to 60% of its height, and jumps back to the top
 * after each pass, without end. Horizontally the view stays at the screen centre, shifted by a
 * fraction of the screen width.
 */
package com.garleza.tutorial.animations.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.garleza.tutorial.utils.AnimationUtils;

import java.util.concurrent.TimeUnit;

public class AnimatedTopToBottomTranslatePoint extends AbstractFullScreenAnimation {

    protected float xOffset = 0f;

    public AnimatedTopToBottomTranslatePoint() {
        this(0);
    }

    public AnimatedTopToBottomTranslatePoint(float xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View buildView(Context context, Display display, DisplayMetrics metrics) {
        return AnimationUtils.buildRoundView(context, metrics);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Animation buildAnimation(Display display, DisplayMetrics metrics) {
        // The x deltas are zero, so there is no horizontal motion. The y path is absolute: a
        // height of 1920 gives 288 to 1152.
        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
                Math.round(metrics.heightPixels * 0.15f), Animation.ABSOLUTE, Math.round(metrics.heightPixels * 0.6f));
        animation.setStartOffset(500);
        animation.setDuration(TimeUnit.SECONDS.toMillis(3));
        // RESTART makes each pass begin again at the top instead of reversing upward.
        animation.setRepeatMode(TranslateAnimation.RESTART);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Point buildStartingPoint(Display display, DisplayMetrics metrics) {
        // y is 0 because the translation alone sets the vertical position.
        return new Point(metrics.widthPixels / 2 - view.getMinimumWidth() / 2 + Math.round(metrics.widthPixels
                * xOffset), 0);
    }
}
