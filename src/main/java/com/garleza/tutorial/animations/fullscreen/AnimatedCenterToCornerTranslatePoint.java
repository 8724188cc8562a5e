/*
 * Slides a round view diagonally from just off the screen centre to a point a quarter of the way
 * in from one corner, then back, without end. The window sits at (0, 0) and the translation uses
 * absolute pixel coordinates, so the whole path comes from the two point methods. Both methods
 * read the view's minimum size, so they rely on buildView having run first, as display does.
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

public class AnimatedCenterToCornerTranslatePoint extends AbstractFullScreenAnimation {

    /**
     * Each component is -1 for left or top and +1 for right or bottom, and it signs the offsets in
     * both point methods.
     */
    public static enum Direction {
        LeftTop(-1, -1), LeftBottom(-1, 1), RightTop(1, -1), RightBottom(1, 1);

        private int xDirection = 0;
        private int yDirection = 0;

        Direction(int xDirection, int yDirection) {
            this.xDirection = xDirection;
            this.yDirection = yDirection;
        }
    }

    protected Direction direction;

    public AnimatedCenterToCornerTranslatePoint(Direction direction) {
        this.direction = direction;
    }

    public Point getStartPoint(Display display, DisplayMetrics metrics) {
        // The start is the screen centre nudged 5% of the width toward the corner. With 1080×1920,
        // a 100×100 view and RightBottom, baseOffset is 54, giving (544, 964).
        final int baseOffset = Math.round(metrics.widthPixels * 0.05f);
        return new Point(metrics.widthPixels / 2 - view.getMinimumWidth() / 2 + Math.round(direction.xDirection
                * baseOffset), metrics.heightPixels / 2 - view.getMinimumHeight() / 2
                + Math.round(direction.yDirection * baseOffset));
    }

    public Point getEndPoint(Display display, DisplayMetrics metrics) {
        final float baseOffset = 0.25f;
        // The fraction is |dir·0.5 + 0.25|, so it is 0.75 for +1 and 0.25 for -1. With 1080×1920,
        // a 100×100 view and RightBottom, this gives (760, 1390).
        return new Point(Math.round(metrics.widthPixels * Math.abs(direction.xDirection * 0.5f + (.5f - baseOffset))
                - view.getMinimumWidth() / 2), Math.round(metrics.heightPixels
                * Math.abs(direction.yDirection * 0.5f + (.5f - baseOffset)) - view.getMinimumHeight() / 2));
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
        final Point startPoint = getStartPoint(display, metrics);
        final Point endPoint = getEndPoint(display, metrics);
        final TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, startPoint.x, Animation.ABSOLUTE, endPoint.x,
                Animation.ABSOLUTE, startPoint.y, Animation.ABSOLUTE, endPoint.y);
        animation.setStartOffset(500);
        animation.setDuration(TimeUnit.SECONDS.toMillis(3));
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Point buildStartingPoint(Display display, DisplayMetrics metrics) {
        // The window stays at the origin because the translation already carries absolute screen
        // positions.
        return new Point(0, 0);
    }
}
