/*
 * Blinks an arrow view, fading it in and out without end, and moves it to the next point in a
 * fixed list once per full blink. The repeat callback toggles isShowing on each repeat. With
 * reverse repeat mode this matches the fade direction, so the window jumps while the arrow is
 * fully faded out.
 */
package com.garleza.tutorial.animations.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.garleza.tutorial.utils.AnimationUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnimatedArrowIndicator extends AbstractFullScreenAnimation implements Animation.AnimationListener {

    protected int currentPositionIndex = 0;
    protected List<Point> indicatorPositions = null;
    protected Handler handler = null;
    private boolean isShowing = false;

    public AnimatedArrowIndicator(List<Point> indicatorPositions) {
        this.indicatorPositions = indicatorPositions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View buildView(Context context, Display display, DisplayMetrics metrics) {
        if (handler == null) {
            handler = new Handler();
        }
        return AnimationUtils.buildArrowView(context, metrics);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Animation buildAnimation(Display display, DisplayMetrics metrics) {
        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setStartOffset(500);
        animation.setDuration(TimeUnit.SECONDS.toMillis(2));
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        animation.setRepeatCount(AlphaAnimation.INFINITE);
        animation.setAnimationListener(this);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Wraps around the list: with three positions, index 2 goes back to 0. The list must not be
     * empty.
     */
    protected void setNextPositionIndex() {
        currentPositionIndex = (currentPositionIndex + 1) % indicatorPositions.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Point buildStartingPoint(Display display, DisplayMetrics metrics) {
        // Centres the arrow on the point using half its minimum size. For example, point (300,
        // 500) with a 100×60 minimum gives (250, 470).
        final Point indicatorPosition = indicatorPositions.get(currentPositionIndex);
        return new Point(indicatorPosition.x - view.getMinimumWidth() / 2, indicatorPosition.y - view.getMinimumHeight()
                / 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationStart(Animation animation) {
        isShowing = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        isShowing = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        // Trace: the start sets true. The first repeat, when the fade-out begins, flips it to
        // false. The second repeat, when the fade-in begins from invisible, flips it to true and
        // moves the window.
        isShowing = !isShowing;
        if (isShowing) {
            setNextPositionIndex();
            updateViewLayout();
        }
    }
}
