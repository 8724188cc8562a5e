/*
 * Pulses a round view's opacity from opaque to transparent and back, without end. The view sits at
 * the screen centre, shifted by fractions of the screen's width and height.
 */
package com.garleza.tutorial.animations.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.garleza.tutorial.utils.AnimationUtils;

import java.util.concurrent.TimeUnit;

public class AnimatedLongClickPoint extends AbstractFullScreenAnimation {

	/**
	 * Fractions of screen width and height, not pixels; zero keeps the view centred.
	 */
	protected float xOffset = 0f;
	protected float yOffset = 0f;

	public AnimatedLongClickPoint() {
		this(0, 0);
	}

	public AnimatedLongClickPoint(float xOffset, float yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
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
		final AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setStartOffset(800);
		animation.setDuration(TimeUnit.SECONDS.toMillis(2));
		animation.setRepeatMode(AlphaAnimation.REVERSE);
		animation.setRepeatCount(AlphaAnimation.INFINITE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		return animation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point buildStartingPoint(Display display, DisplayMetrics metrics) {
		// With a width of 1080, xOffset 0.1 and a 100-pixel minimum width, x is 540 - 50 + 108 =
		// 598.
		return new Point(metrics.widthPixels / 2 - view.getMinimumWidth() / 2 + Math.round(metrics.widthPixels
				* xOffset), metrics.heightPixels / 2 - view.getMinimumHeight() / 2
				+ Math.round(metrics.heightPixels * yOffset));
	}
}
