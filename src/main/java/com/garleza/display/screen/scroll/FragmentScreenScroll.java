/*
 * Creates a full-size ScrollViewGarleza inside the root view built by the parent screen and
 * registers this fragment as its tap, pinch, vertical-scroll, click, scroll and keyboard listener.
 * Pinch gestures zoom the scroll view and resize the title, and isZoomInProgress records that a
 * zoom happened until it ends outside blind mode. The class also steps the stored speech rate,
 * passes title touches on to the scroll view, and shows or hides the keyboard while scrolling.
 */
package com.garleza.display.screen.scroll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garleza.SkeletonActivity;
import com.garleza.customComponents.ScrollViewGarleza;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

/**
 * A fragment that can contains a single scrollView Garleza
 */
public abstract class FragmentScreenScroll extends FragmentScreen implements ScrollViewGarleza.ScrollViewListener {

	protected CharSequence mContentMemory;

	// Main scroll view
	protected ScrollViewGarleza scrollView;
	
	/* Used to know if zoom are in progress*/
	protected boolean isZoomInProgress=false;

	public FragmentScreenScroll(){ super(); }
	public FragmentScreenScroll(int titleId){ super(titleId); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Create scroll view
		scrollView = new ScrollViewGarleza(getCurrentContext());
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.setClickable(true);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setScrollbarFadingEnabled(false);
		scrollView.setFocusable(false);
		scrollView.setBackground(null);

		// Must run after scrollView is assigned, since every registration dereferences it.
		setUpListeners();

		((ViewGroup)rootView).addView(scrollView);

		return rootView;
	}


	@Override
	public void onPause(){
		super.onPause();
	}


	public void setUpListeners(){
		scrollView.setTapTapListener(this);

		scrollView.setPinchListener(this);

		scrollView.setScrollVerticalListener(this); 
		scrollView.setClickListener(this);
		
		scrollView.setScrollViewListener(this); 
		scrollView.setScrollToShowOrHideKeyboardListener(this);
	}

	/* callback when pinch are still in progress*/
	@Override
	public void onPinchContinuous(GarlezaGesturesDetector tgd, float pinchValueRatio) {
		// Zoom is skipped in blind mode, when the parent locks zoom, or with the large top bar.
		if(!isBlindMode() && !parent.isZoomLocked && parent.getTopbarType() != FragmentTopbar.TopbarType.LARGE){
			scrollView.setZoom(pinchValueRatio);
			//Resize the title to follow the zoom
			setTitleSize();
			isZoomInProgress = true;
		}
	}


	@Override
	protected void changeSpeechRate(int speed) {
		vibrate();
		// The rate starts at 1 when no value is stored and moves in steps of 0.2 while staying
		// strictly between 0.4 and 3; for example 2.9 stays 2.9 when raised, because 3.1 is not
		// below 3.
		float currentRate = ParametersInstance.getFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, 1f);
		if (speed > 0) {
			if ((currentRate + 0.2f) < 3) currentRate += 0.2f;
		} else {
			if ((currentRate - 0.2f) > 0.4f) currentRate -= 0.2f;
		}
		// The engine receives the rate as text, and the same value is stored so that the next call
		// steps from it.
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate("" + currentRate);
		ParametersInstance.setFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, currentRate);
	}
	
	@Override
	public void onEndZoom() {
		super.onEndZoom();
		if(!isBlindMode()){
			// In blind mode the flag stays set after the zoom ends.
			isZoomInProgress=false;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		event.setSource(android.R.id.title);
		// A drag on the title also scrolls the content, and the event still reaches the parent
		// screen.
		if(v.equals(titleView)) {
			scrollView.dispatchTouchEvent(event);
		}
		return super.onTouch(v, event);
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		// True by default but can be redefined
		return true;
	}

	@Override
	public void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector scrollViewGarleza, boolean scrollingUp) {
		if(!parent.isBlindMode) {
			// Acts only when the zoom keyboard mode is 2.
			if (isHideKeyboardOnScrollEnabled() && getZoomKeyboardMode() == 2) {
				if (scrollingUp) {
					// We show the keyboard when scrolling up
					showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
				} else {
					// We hide the keyboard only if the cursor is not on the last item
					if (getIndexCursor() < getRealCount() - 1) {
						hideFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
					}
				}
			}
		}
	}
}
