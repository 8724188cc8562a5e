/*
 * Shows a tutorial text screen about the home keys and points at three keyboard keys with animated
 * arrows. Pressing ONE, TWO or MENU swaps the shown and spoken message for the matching resource
 * array. The arrows are drawn by a delayed runnable posted on a Handler made in onCreate.
 * startAnimation posts it at most once, and stopAnimation cancels it and hides the arrows. Resume,
 * configuration change and UI refresh restart it, so arrow positions are measured again from the
 * current key layout.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.animations.fullscreen.AbstractFullScreenAnimation;
import com.garleza.tutorial.animations.fullscreen.AnimatedArrowIndicator;
import com.garleza.tutorial.fragments.AbstractFragmentTutorialTextView;
import com.garleza.tutorial.utils.AnimationUtils;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentHomeButtonsTutorial extends AbstractFragmentTutorialTextView {

	/**
	 * Keys that get an arrow, in this order; a key whose view is not found by its tag is skipped.
	 */
	private static final List<FragmentKeyboard.KeyboardEventEnum> INDICATED_KEYS = Arrays.asList(
			new FragmentKeyboard.KeyboardEventEnum[]{FragmentKeyboard.KeyboardEventEnum.ONE,
					FragmentKeyboard.KeyboardEventEnum.TWO, FragmentKeyboard.KeyboardEventEnum.MENU});

	protected AbstractFullScreenAnimation animatedView = null;
	protected Handler handler = null;
	/**
	 * Non-null only while a start is pending, and it is the guard that stops startAnimation from
	 * posting twice.
	 */
	protected StartAnimationRunnable startAnimationRunnable = null;

	public FragmentHomeButtonsTutorial() {

	}

	public FragmentHomeButtonsTutorial(int currentStepIndex, List<TutorialStep> tutorialSteps) {
		super(R.array.garleza_settings_tutorial_home_buttons_title, currentStepIndex, tutorialSteps);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		startAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop animation
		stopAnimation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(R.array.garleza_settings_tutorial_home_buttons);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Stopping first cancels any pending start and hides the old arrows, so the restart
		// measures the keys in the new orientation.
		stopAnimation();
		startAnimation();
	}

	@Override
	public void refreshUi() {
		super.refreshUi();
		stopAnimation();
		startAnimation();
	}

	public void setTextContent(int arrrayId) {
		// The array must hold at least two entries: index 0 is displayed as the title, and index 1
		// is both the paragraph text and what is read aloud.
		String[] message = getResources().getStringArray(arrrayId);
		if (message != null) {
			setTextContent(message[0], message[1], UtilityBox.READ_MODE.PARAGRAPH);
			// Scrolls back to the top so a switched message starts from its beginning.
			scrollView.setScrollY(0);
			launchAudioTask(52, message[1], true, false);
		}
	}

	protected void buildAnimatedView() {
		ArrayList<Point> indicatorPositions = new ArrayList<Point>();
		// Read once per build, so every arrow follows the same orientation rule below.
		boolean isLandscape = UtilityBox.isLandscape(parent);

		for (FragmentKeyboard.KeyboardEventEnum keyEvent : INDICATED_KEYS) {

			if (parent != null) {
				FragmentKeyboard fragmentKeyboard = parent.getFragmentKeyboard();
				if (fragmentKeyboard != null) {
					View keyView = fragmentKeyboard.getView().findViewWithTag(keyEvent);
					if (keyView != null) {
						int[] viewPosition = new int[2];
						keyView.getLocationOnScreen(viewPosition);
						Point indicatorPosition = new Point(viewPosition[0], viewPosition[1]);
						// Depending on landscape and portrait, the origin of the animation changes
						// If landscape : indicator to the left of the key, vertically centered
						// If not landscape : indicator above the key, horizontally centered
						if (isLandscape) {
							// Example: a key at (400, 1000) measuring 80 by 60 gives (340, 1030)
							// in landscape and (440, 955) in portrait.
							indicatorPosition.x = indicatorPosition.x - Math.round(keyView.getMeasuredWidth() * 0.75f);
							indicatorPosition.y = indicatorPosition.y + Math
									.round(keyView.getMeasuredHeight() * 0.5f);
						} else {
							indicatorPosition.x = indicatorPosition.x + Math.round(keyView.getMeasuredWidth() * 0.5f);
							indicatorPosition.y = indicatorPosition.y - Math
									.round(keyView.getMeasuredHeight() * 0.75f);
						}

						indicatorPositions.add(indicatorPosition);
					}
				}
			}
		}
		// Replaces the previous animation object; if no key view is found the position list is
		// empty.
		animatedView = new AnimatedArrowIndicator(indicatorPositions);
	}

	protected void startAnimation() {
		if (startAnimationRunnable == null) {
			startAnimationRunnable = new StartAnimationRunnable();
			// The short delay is used if arrows are already showing, otherwise the longer one;
			// handler must exist, so onCreate must have run first.
			handler.postDelayed(startAnimationRunnable, animatedView != null && animatedView.isDisplayed()
					? AnimationUtils.QUICKSTART_ANIMATION_DELAY : AnimationUtils.START_ANIMATION_DELAY);
		}
	}

	protected void stopAnimation() {
		if (startAnimationRunnable != null) {
			handler.removeCallbacks(startAnimationRunnable);
			startAnimationRunnable = null;
		}
		if (animatedView != null) {
			animatedView.hide();
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class handles the event first, and the three arrowed keys then switch the
		// message.
		super.handleKeyEvent(event);
		switch (event) {
			case ONE :
				setTextContent(R.array.garleza_settings_tutorial_home_buttons_infos);
				break;
			case TWO :// Android
				setTextContent(R.array.garleza_settings_tutorial_home_buttons_android);
				break;
			case MENU :// microphone
				setTextContent(R.array.garleza_settings_tutorial_home_buttons_microphone);
				break;
			default :
				break;
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue042")
				.addKey(FragmentKeyboard.KeyboardEventEnum.TWO, "\ue045")
				.addKey(FragmentKeyboard.KeyboardEventEnum.MENU, "\ue047")
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").buildAsList();
	}

	protected class StartAnimationRunnable implements Runnable {

		@Override
		public void run() {
			// Building when the delayed run fires measures the key positions after the keyboard
			// has been laid out.
			buildAnimatedView();
			animatedView.refreshView(parent);
			// Cleared so a later startAnimation can post again.
			startAnimationRunnable = null;
		}
	}

	public static class Creator implements TutorialScreenCreator {

		public Creator() {
		}

		@Override
		public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex,
				List<TutorialStep> tutorialSteps) {
			return new FragmentHomeButtonsTutorial(currentStepIndex, tutorialSteps);
		}
	}

}
