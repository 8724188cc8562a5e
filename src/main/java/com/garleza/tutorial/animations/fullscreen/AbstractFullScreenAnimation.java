/*
 * Shows a subclass-built view as a full-screen overlay window and plays a subclass-built animation
 * on it. The first display call gets the WindowManager, then builds a container, the view and the
 * animation once, in that order. Each later display call reuses them and only restarts the
 * animation. updateViewLayout asks for a starting point, which becomes the window's x/y offset,
 * and then adds the window or updates it in place. The isDisplayed flag records whether the
 * container is attached, so hide only removes it when it is. refreshView tears the container down
 * so the next display rebuilds everything from fresh display metrics.
 */
package com.garleza.tutorial.animations.fullscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public abstract class AbstractFullScreenAnimation {

	public static final String TAG = AbstractFullScreenAnimation.class.getSimpleName();
	protected LinearLayout viewContainer = null;
	protected View view = null;
	protected Animation animation = null;
	protected Point startingPoint = null;
	/**
	 * Set only by updateViewLayout and hide, so it reflects the outcome of the last add, update or
	 * remove call.
	 */
	private boolean isDisplayed = false;
	
	protected WindowManager windowManager = null;

	public boolean isDisplayed() {
		return isDisplayed;
	}

	protected abstract View buildView(Context context, Display display, DisplayMetrics metrics);

	protected abstract Animation buildAnimation(Display display, DisplayMetrics metrics);

	protected abstract Point buildStartingPoint(Display display, DisplayMetrics metrics);

	/**
	 * Dropping the container is what forces display to call the build methods again; without it
	 * the old view and animation, sized from old metrics, would be reused.
	 */
	public void refreshView(Context context) {
		hide();
		if (viewContainer != null) {
			viewContainer.removeAllViews();
			viewContainer = null;
		}
		display(context);
	}

	public void display(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		// Metrics are read only at this first build, so sizes and paths stay fixed until
		// refreshView.
		if (viewContainer == null) {
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			viewContainer = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams = getViewContainerLayoutParams();
			viewContainer.setLayoutParams(layoutParams);
			view = buildView(context, display, metrics);
			animation = buildAnimation(display, metrics);
			viewContainer.addView(view, layoutParams);
		}
		// Cancelling and reattaching before startNow makes every display call restart the
		// animation from its beginning, including its start offset.
		animation.cancel();
		view.setAnimation(animation);
		updateViewLayout();
		animation.startNow();
	}

	public void hide() {
		if (isDisplayed()) {
			try {
				windowManager.removeView(viewContainer);
				isDisplayed = false;
			} catch (Exception e) {
				// A failed removal leaves the container counted as attached, so a later hide tries
				// again.
				isDisplayed = true;
				Log.w(TAG, "Exception while hiding " + getClass(), e);
			}
		}
	}

	protected void updateViewLayout() {
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Must run before getWindowManagerLayoutParams, which reads startingPoint.x and
			// startingPoint.y.
			startingPoint = buildStartingPoint(display, metrics);
			WindowManager.LayoutParams layoutParams = getWindowManagerLayoutParams();

			try {
				if (isDisplayed()) {
					windowManager.updateViewLayout(viewContainer, layoutParams);
				} else {
					windowManager.addView(viewContainer, layoutParams);
				}
				isDisplayed = true;
			} catch (Exception e) {
				// A failed add or update leaves it counted as detached, so the next call goes
				// through addView again.
				isDisplayed = false;
				Log.w(TAG, "Exception while displaying " + getClass(), e);
			}
		}
	}

	protected android.widget.LinearLayout.LayoutParams getViewContainerLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The window is screen-sized and offset by startingPoint. It is not touchable and not
	 * focusable, so input goes to the windows behind the overlay.
	 */
	protected WindowManager.LayoutParams getWindowManagerLayoutParams() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, startingPoint.x, startingPoint.y,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.alpha = 1f;
		return layoutParams;
	}
}
