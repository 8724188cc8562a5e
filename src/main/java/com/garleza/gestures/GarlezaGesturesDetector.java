/*
 * Turns the MotionEvents passed to actionTouch, in order, into callbacks: taps with their finger
 * count, one-finger horizontal and downward swipes, two-finger pinch and vertical scroll,
 * three-finger vertical scroll, and optional keyboard drags. When the pointer count differs from
 * the previous event, up to three finger positions are stored as a reference, and later events are
 * measured against it. Each threshold callback sets threshold_blocked, which only a new reference
 * clears.
 */
package com.garleza.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.garleza.MyLog;

public class GarlezaGesturesDetector {

  //region | FIELDS |

  private static final String TAG = GarlezaGesturesDetector.class.getSimpleName();

  private ClickListener mClickListener;

  private PinchListener mPinchListener;

  private ScrollHorizontalListener mScrollHorizontalListener;

  private ScrollVerticalListener mScrollVerticalListener;

  // VARIABLE POUR GERER LES GESTES //
  private long lastDownTime;

  /**
   * Reference finger positions, written only when the pointer count changes; hx1/hy1 copy finger
   * 0's position.
   */
  private float x1, y1, x2, y2, x3, y3, hx1, hy1;

  /**
   * Pointer count of the previous event; zeroing it makes the next event record a new reference
   * and clear threshold_blocked.
   */
  private int oldCountFinger;

  /**
   * Pinch ratio limits: a ratio below 0.8 reports -1 and one above 1.2 reports 1.
   */
  private final float zoom_thresold_down = 0.8f;

  private final float zoom_thresold_up = 1.2f;

  private boolean threshold_blocked = false;

  private static final int TYPE_TRANSLATION = 0;

  private static final int TYPE_ZOOM = 3;

  float oldDist = 1;

  /**
   * Holds TYPE_ZOOM from the first pinch move until the pointer count changes or a cancel arrives,
   * and both of those call onEndZoom.
   */
  private int currentMode = -1;

  /**
   * Spacing between fingers 0 and 1 at the reference; the pinch ratio divides by it.
   */
  private float distance;

  /**
   * Reported to onClick, so a two-finger tap gives 2 even though its final ACTION_UP has one
   * pointer.
   */
  private int nbFingerMax = 0;

  private static final int TAP_TIMEOUT = 800;

  private static final int TOUCH_SLOP = 25;

  private final int scrollThreshold = 50;

  /**
   * Allows one horizontal swipe per touch; it is restored on ACTION_UP or cancel.
   */
  private boolean canHorizontalScroll = true;

  private ScrollToShowOrHideKeyboardListener mScrollToShowOrHideKeyboardListener;

  //endregion | FIELDS |

  public void setScrollHorizontalListener(ScrollHorizontalListener scrollHorizontalListener) {
	this.mScrollHorizontalListener = scrollHorizontalListener;
  }

  public void setTapTapListener(TapTapListener tapTapListener) {

  }

  public void setPinchListener(PinchListener pinchListener) {
	this.mPinchListener = pinchListener;
  }

  public void setScrollVerticalListener(ScrollVerticalListener scrollVerticalListener) {
	this.mScrollVerticalListener = scrollVerticalListener;
  }

  public void setTouchScreenListener(TouchScreenListener touchScreenListener) {

  }

  public void setReleaseScreenListener(ReleaseScreenListener releaseScreenListener) {

  }

  public void setScrollToShowOrHideKeyboardListener(ScrollToShowOrHideKeyboardListener listener) {
	this.mScrollToShowOrHideKeyboardListener = listener;
  }

  /**
   * Processes a touch event and notifies the registered listeners of the detected gestures.
   * <br/>
   *
   * @param ev The touch screen event.
   * @return boolean Return true if this event has been consumed or false if not
   */
  public boolean actionTouch(MotionEvent ev) {
	boolean consume = false;
	// A cancel ends any zoom, clears the per-touch tracking state and returns at once.
	switch (ev.getAction()) {
	  case (MotionEvent.ACTION_CANCEL): {
		if (currentMode == TYPE_ZOOM && mPinchListener != null) {
		  mPinchListener.onEndZoom();
		}
		currentMode = TYPE_TRANSLATION;
		oldCountFinger = 0;
		nbFingerMax = 0;
		lastDownTime = 0;
		canHorizontalScroll = true;
		return true;
	  }
	}

	// SCROLL TO HIDE KEYED BOARD
	if (mScrollToShowOrHideKeyboardListener != null && mScrollToShowOrHideKeyboardListener.isHideKeyboardOnScrollEnabled()) {

	  // Runs apart from the gesture logic below, and each report moves the origin to the current
	  // point. For example, a down at y=100 and a move to y=190 reports true and makes 190 the new
	  // origin.
	  switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		  originActionDown = new PointF(ev.getX(), ev.getY());
		  break;
		case MotionEvent.ACTION_MOVE:
		  if (originActionDown != null) {
			float yDiff = ev.getY() - originActionDown.y;
			if (Math.abs(yDiff) > 80) {
			  originActionDown = new PointF(ev.getX(), ev.getY());
			  if (yDiff > 0) {
				mScrollToShowOrHideKeyboardListener.onScrollToShowOrHideKeyboard(GarlezaGesturesDetector.this, true);
			  } else {
				mScrollToShowOrHideKeyboardListener.onScrollToShowOrHideKeyboard(GarlezaGesturesDetector.this, false);
			  }
			}
		  }
		  break;
		// getAction() keeps the pointer index for secondary pointers, so pointer up and down
		// events land here and stop tracking.
		case MotionEvent.ACTION_UP:
		default:
		  originActionDown = null;
	  }
	}

	int action = ev.getAction();
	// DETECTEUR DE GESTE

	float dx = 0, dy = 0;
	float d = 0;
	boolean translate = false;

	// Nombre de doigt qui se trouve sur l'ecran
	int countFinger = ev.getPointerCount();

	// Le nombre de doigt qui se trouve sur l'ecran a changer entre 2 evenements onTouch (premier appuie, relachement app doigt)
	if (countFinger != oldCountFinger) {
	  // Le thresold doit etre reinitialiser
	  threshold_blocked = false;
	  if (currentMode == TYPE_ZOOM && mPinchListener != null) {
		mPinchListener.onEndZoom();
	  }
	  currentMode = TYPE_TRANSLATION;
	  // d stays 0 on this branch, so translate stays true and the finger-count switch ignores this
	  // event.
	  translate = true;
	  // On sauvegarde la position X et Y du premier doigt
	  x1 = ev.getX(0);
	  y1 = ev.getY(0);

	  hx1 = x1;
	  hy1 = y1;

	  // Si le nombre de doigt est superieur a 1, on a le droit au zoom et a l'enregistrement du deuxieme doigt
	  if (countFinger > 1) {
		x2 = ev.getX(1);
		y2 = ev.getY(1);
		distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		if (countFinger > 2) {
		  // Trois doigt onTouch
		  x3 = ev.getX(2);
		  y3 = ev.getY(2);
		}
	  }
	} else {
	  // Si le nombre de doigt n'a pas changé entre 2 events et que le nombre de doigt est a 1 alors on peut effectuer la translation
	  dx = x1 - ev.getX(0);
	  dy = y1 - ev.getY(0);
	  d = (float) Math.sqrt(dx * dx + dy * dy);
	  // Si le nombre de doigt est supérieur a 1 alors on peut effectuer la translation ET le zoom
	  if (countFinger > 1) {
		dx = x2 - ev.getX(1);
		dy = y2 - ev.getY(1);
		d = Math.max(d, (float) Math.sqrt(dx * dx + dy * dy));
		if (countFinger > 2) {
		  dx = x3 - ev.getX(2);
		  dy = y3 - ev.getY(2);
		  d = Math.max(d, (float) Math.sqrt(dx * dx + dy * dy));
		}
	  }
	}/*we judge the type of touch action: ACTION_UP or ACTION_DOWN or ACTION_MOVE*/
	oldCountFinger = countFinger;

	boolean isClicked = false;
	// Masking maps pointer-down actions, whatever their index bits, to ACTION_DOWN, so a new
	// finger restarts the tap timer.
	if ((action & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
	  action = MotionEvent.ACTION_DOWN;
	}
	switch (action) {
	  case MotionEvent.ACTION_DOWN: {
		lastDownTime = System.currentTimeMillis();
		break;
	  }
	  case MotionEvent.ACTION_UP:
		// A release 300 ms after the down with d=10 is a tap. A move reaching TOUCH_SLOP zeroes
		// lastDownTime, so the elapsed time then exceeds 800 and a drag never counts as a tap.
		isClicked = System.currentTimeMillis() - lastDownTime <= TAP_TIMEOUT && d <= TOUCH_SLOP;
		// Forces the next ACTION_DOWN to record a fresh reference.
		oldCountFinger = 0;
		canHorizontalScroll = true;
		break;
	  case MotionEvent.ACTION_MOVE: {
		lastDownTime = d >= TOUCH_SLOP ? 0 : lastDownTime;// If the finger is moving, reset the lastDownTime
		translate = d >= TOUCH_SLOP ? false : translate;
	  }
	}

	nbFingerMax = Math.max(countFinger, nbFingerMax);
	if (isClicked) {
	  if (mClickListener != null) {
		mClickListener.onClick(GarlezaGesturesDetector.this, nbFingerMax);
	  }

	  // Reinitialisation des variables
	  lastDownTime = 0;
	  nbFingerMax = 0;
	  consume = true;
	} else {
	  double y;
	  switch (countFinger) {
		case 1:
		  // LE RELACHEMENT DE L ECRAN NE DOIT PAS DECLENCHE D'EVENEMENT !
		  if (translate) {
			break;
		  }
		  dx = hx1 - ev.getX(0);
		  dy = hy1 - ev.getY(0);

		  if (d >= TOUCH_SLOP) {

			// A 35 px move left (dx=35) reports -1 at once, while a move right must reach d=40.
			// canHorizontalScroll is cleared even if nothing was reported, and the reference is
			// re-recorded on the next event.
			if (Math.abs(dx) >= Math.abs(dy)) {
			  if (canHorizontalScroll && (dx > 0 && d >= 30 || dx < 0 && d >= 40)) {
				hScrollOneFingerMode(ev, -dx);
				canHorizontalScroll = false;
			  }
			  oldCountFinger = 0;
			  break;
			}

			// -dy is positive for a downward move; after a report the reference resets, so a
			// further 300 px drag can fire again.
			vScrollOneFingerMode(ev, -dy);
			if (threshold_blocked) {
			  oldCountFinger = 0;
			}
		  }
		  break;
		case 2:
		  if (translate) {
			break;
		  }
		  float x_1 = ev.getX(0);
		  float y_1 = ev.getY(0);
		  float x_2 = ev.getX(1);
		  float y_2 = ev.getY(1);
		  float d1x = Math.abs(x1 - x_1);
		  float d1y = Math.abs(y1 - y_1);
		  float d2x = Math.abs(x2 - x_2);
		  float d2y = Math.abs(y2 - y_2);

		  dx = x_1 - x_2;
		  dy = y_1 - y_2;

		  // d is now the fingers' current spacing, not a displacement.
		  d = (float) Math.sqrt(dx * dx + dy * dy);
		  // A spacing change wins over scrolling. A reference of 200 moving to 230 enters zoom
		  // with ratio 1.15 and continuous callbacks only, while 250 gives 1.25 and reports 1.
		  if (Math.abs(d - distance) >= TOUCH_SLOP) {
			lastDownTime = 0;
			if (currentMode != TYPE_ZOOM && mPinchListener != null) {
			  mPinchListener.onBeginZoom();
			}
			currentMode = TYPE_ZOOM;
			pinchToZoom(d, distance);
		  } else if ((d1y >= TOUCH_SLOP || d2y >= TOUCH_SLOP) && d1x < TOUCH_SLOP && d2x < TOUCH_SLOP) {
			lastDownTime = 0;
			if (d1y >= d2y) {
			  y = y1 - y_1;
			  vScrollTwoFingerMode((float) y);
			} else {
			  y = y2 - y_2;
			  vScrollTwoFingerMode((float) y);
			}
		  }
		  break;
		case 3:
		  if (translate) {
			break;
		  }
		  // Uses the largest vertical travel among the three fingers; for example, -30, 60 and 10
		  // give 60, which reports 1.
		  double dd1 = y1 - ev.getY(0);
		  double dd2 = y2 - ev.getY(1);
		  double dd3 = y3 - ev.getY(2);
		  y = dd1;
		  if (Math.abs(dd2) > Math.abs(y)) y = dd2;
		  if (Math.abs(dd3) > Math.abs(y)) y = dd3;
		  if (Math.abs(y) >= TOUCH_SLOP && !isClicked) {
			lastDownTime = 0;
			vScrollThreeFingerMode((float) y);
		  }
	  }

	  // A release that was not a tap still clears tap timing and the finger count.
	  if (action == MotionEvent.ACTION_UP) {
		lastDownTime = 0;
		nbFingerMax = 0;
	  }
	  // Allow click case although only one finger is detected in consumEvent
	  consume = countFinger <= 1;
	}
	return consume;
  }

  /**
   * Reports only downward drags of more than 300 px, always with direction 1.
   */
  private void vScrollOneFingerMode(MotionEvent event, float dy) {
	float yPosGestureScrollTresholdDetected = 300;
	if (dy >= 0 && !threshold_blocked && dy > yPosGestureScrollTresholdDetected) {
	  if (mScrollVerticalListener != null) {
		MyLog.log(this, "vScrollOneFingerMode");
		mScrollVerticalListener.onScrollVertical1FingerThreshold(GarlezaGesturesDetector.this, 1);
		threshold_blocked = true;
	  }
	}
  }

  /**
   * dx is current minus reference x, so a leftward swipe gives -1 and a rightward one gives 1.
   */
  private void hScrollOneFingerMode(MotionEvent event, float dx) {
	if (!threshold_blocked && mScrollHorizontalListener != null) {
	  if (dx <= 0)
		mScrollHorizontalListener.onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector.this, -1);
	  else {
		mScrollHorizontalListener.onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector.this, 1);
	  }
	  threshold_blocked = true;
	}
  }

  private PointF originActionDown = null;

  /**
   * dy is reference minus current y, so a move of more than 50 px up reports 1 and more than 50 px
   * down reports -1.
   */
  private void vScrollTwoFingerMode(float dy) {
	if (!threshold_blocked && mScrollVerticalListener != null) {
	  if (dy < -scrollThreshold) {
		MyLog.log(this, "vScrollTwoFingerMode");
		mScrollVerticalListener.onScrollVertical2FingersThreshold(GarlezaGesturesDetector.this, -1);
		threshold_blocked = true;
	  } else if (dy > scrollThreshold) {
		mScrollVerticalListener.onScrollVertical2FingersThreshold(GarlezaGesturesDetector.this, 1);
		threshold_blocked = true;
	  }
	}
  }

  private void vScrollThreeFingerMode(float dy) {
	MyLog.logWarningWithCateogry(this, MyLog.GESTURES, "diff " + dy);
	if (!threshold_blocked && mScrollVerticalListener != null) {
	  if (dy < -scrollThreshold) {
		MyLog.log(this, "vScrollThreeFingerMode");
		mScrollVerticalListener.onScrollVertical3FingersThreshold(GarlezaGesturesDetector.this, -1);
		threshold_blocked = true;
	  } else if (dy > scrollThreshold) {
		MyLog.log(this, "vScrollThreeFingerMode");
		mScrollVerticalListener.onScrollVertical3FingersThreshold(GarlezaGesturesDetector.this, 1);
		threshold_blocked = true;
	  }
	}
  }

  /**
   * The ratio goes to onPinchContinuous on every call once spacing exceeds 10 px, even after the
   * threshold fired; a spacing of 150 against 200 gives 0.75 and reports -1.
   */
  private void pinchToZoom(float dist, float oldDist) {
	if (dist > 10) {
	  if (mPinchListener != null) {
		mPinchListener.onPinchContinuous(GarlezaGesturesDetector.this, dist / oldDist);
	  }
	}
	if (!threshold_blocked && mPinchListener != null) {
	  if (dist / oldDist > zoom_thresold_up) {
		mPinchListener.onPinchThreshold(GarlezaGesturesDetector.this, 1);
		MyLog.log(this, "pinchToZoom");
		threshold_blocked = true;
	  }
	  if (dist / oldDist < zoom_thresold_down) {
		mPinchListener.onPinchThreshold(GarlezaGesturesDetector.this, -1);
		MyLog.log(this, "pinchToZoom");
		threshold_blocked = true;
	  }
	}
  }

  public void setClickListener(ClickListener clickListener) {
	this.mClickListener = clickListener;
  }

  public interface ClickListener {

	void onClick(GarlezaGesturesDetector gesturesDetector, int nbFingers);
  }

  public interface TapTapListener {

  }

  public interface TouchScreenListener {

  }

  public interface ReleaseScreenListener {

  }

  public interface PinchListener {

	/**
	 * Receives the spacing ratio, not a distance.
	 */
	void onPinchContinuous(GarlezaGesturesDetector gesturesDetector, float dist);

	/**
	 * @param direction : -1 | 1
	 */
	void onPinchThreshold(GarlezaGesturesDetector gesturesDetector, int direction);

	void onBeginZoom();

	void onEndZoom();
  }

  /**
   * The callback gets true when the finger moved down more than 80 px and false when it moved up.
   */
  public interface ScrollToShowOrHideKeyboardListener {

	boolean isHideKeyboardOnScrollEnabled();

	void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector gesturesDetector, boolean isScrollingUp);
  }

  public interface ScrollVerticalListener {

	/**
	 * @param direction -1 | 1
	 */
	void onScrollVertical1FingerThreshold(GarlezaGesturesDetector gesturesDetector, int direction);

	/**
	 * @param direction : -1 | 1
	 */
	void onScrollVertical2FingersThreshold(GarlezaGesturesDetector gesturesDetector, int direction);

	/**
	 * @param direction : -1 | 1
	 */
	void onScrollVertical3FingersThreshold(GarlezaGesturesDetector gesturesDetector, int direction);
  }

  public interface ScrollHorizontalListener {

	/**
	 * @param direction -1 | 1
	 */
	void onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector gesturesDetector, int direction);
  }

}
