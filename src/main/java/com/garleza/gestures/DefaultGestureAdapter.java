/*
 * Supplies do-nothing implementations of every listener interface declared by
 * GarlezaGesturesDetector. One subclass instance can then be passed to each of the detector's
 * setters and override only the callbacks it needs. Three of the implemented interfaces declare no
 * methods, so implementing them adds nothing to call.
 */
package com.garleza.gestures;

/**
 * Default adapter for {@link GarlezaGesturesDetector}
 */

public class DefaultGestureAdapter implements GarlezaGesturesDetector.ClickListener,
											  GarlezaGesturesDetector.PinchListener,
											  GarlezaGesturesDetector.ReleaseScreenListener,
											  GarlezaGesturesDetector.ScrollHorizontalListener,
											  GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener,
											  GarlezaGesturesDetector.ScrollVerticalListener,
											  GarlezaGesturesDetector.TapTapListener,
											  GarlezaGesturesDetector.TouchScreenListener {

  private final boolean DEBUG = false;

  /**
   * Returning false makes actionTouch skip its keyboard-tracking block entirely, so
   * onScrollToShowOrHideKeyboard below is never called unless a subclass overrides this to return
   * true.
   */
  @Override
  public boolean isHideKeyboardOnScrollEnabled() {
	return false;
  }

  @Override
  public void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector gestureDetector, boolean IsDirectionUp) {

  }

  @Override
  public void onScrollVertical2FingersThreshold(GarlezaGesturesDetector gesturesDetector, int direction) {

  }

  @Override
  public void onScrollVertical3FingersThreshold(GarlezaGesturesDetector gesturesDetector, int direction) {

  }

  @Override
  public void onPinchContinuous(GarlezaGesturesDetector gesturesDetector, float scale) {

  }

  @Override
  public void onPinchThreshold(GarlezaGesturesDetector gesturesDetector, int direction) {

  }

  @Override
  public void onBeginZoom() {

  }

  @Override
  public void onEndZoom() {

  }

  @Override
  public void onClick(GarlezaGesturesDetector gesturesDetector, int fingers) {

  }

  @Override
  public void onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector gesturesDetector, int mDirection) {

  }

  @Override
  public void onScrollVertical1FingerThreshold(GarlezaGesturesDetector gesturesDetector, int direction) {

  }
}
