/*
 * Shows a centered loading message whose view pulses in opacity and drifts up and down while the
 * screen is shown. onCreateView builds the parent scroll text view and can set its text from a
 * string resource id in the arguments. It then starts two endless animators on the content view,
 * and onDestroyView cancels both before the view goes away.
 */
package com.garleza.display.screen.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;

import java.util.List;

/**
 * Screen to display during the loading. The centered text fades in and out and moves up and down
 *
 */
public class FragmentScreenLoading extends FragmentScreenScrollTextView {

	private ObjectAnimator fadeAnimator;
	private ObjectAnimator driftAnimator;

	/**
	 * Public constructor
	 */
	public FragmentScreenLoading() {
		super();
	}

	public FragmentScreenLoading(int titleId) {
		super(titleId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Center the content view
		scrollContentView.setGravity(Gravity.CENTER);

		try{
			// The id comes from the "text_ID" argument; with no arguments, a missing key (read as
			// 0) or an unknown id, the exception is swallowed and the text stays unset.
			setTextContent(getResources().getString(getArguments().getInt("text_ID")));
		} catch (Throwable e){
			// No text id given
		}

		// REVERSE with INFINITE repeats swings alpha 0.2 to 1 and back, so one full pulse takes
		// 2400 ms.
		fadeAnimator = ObjectAnimator.ofFloat(scrollContentView, "alpha", 0.2f, 1);
		fadeAnimator.setDuration(1200);
		fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
		fadeAnimator.setRepeatCount(Animation.INFINITE);
		fadeAnimator.start();
		
		// Same pattern for position: 50 to 80 pixels down and back, 5000 ms per round trip.
		driftAnimator = ObjectAnimator.ofFloat(scrollContentView, "translationY", 50f, 80f);
		driftAnimator.setDuration(2500);
		driftAnimator.setRepeatMode(ValueAnimator.REVERSE);
		driftAnimator.setRepeatCount(Animation.INFINITE);
		driftAnimator.start();
		
		return view; 
	}

	@Override
	public void onDestroyView() {
		// The animators repeat forever, so they are cancelled here, and nulling them lets a
		// repeated call skip the cancel.
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		if (driftAnimator != null) {
			driftAnimator.cancel();
			driftAnimator = null;
		}
		super.onDestroyView();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LOADING;
	}
}
