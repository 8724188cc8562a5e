/*
 * Teaches the long click on a short list of sample names. A short click opens an error notice, a
 * long click opens a success notice whose YES advances the tutorial, and the OK action advances
 * directly. A point animation, built once in onCreate, is shown by a delayed runnable posted on a
 * Handler. startAnimation posts it only when none is pending, and stopAnimation cancels it and
 * hides the point. Each notice screen records a tutorial tracking event when it is created.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.settings.R;
import com.garleza.tutorial.animations.fullscreen.AbstractFullScreenAnimation;
import com.garleza.tutorial.animations.fullscreen.AnimatedLongClickPoint;
import com.garleza.tutorial.fragments.AbstractFragmentTutorialList;
import com.garleza.tutorial.utils.AnimationUtils;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;

import java.util.Arrays;
import java.util.List;

public class FragmentLongClickTutorial extends AbstractFragmentTutorialList {

	protected AbstractFullScreenAnimation animatedView = null;
	protected Handler handler = null;
	protected StartAnimationRunnable startAnimationRunnable = null;

	public FragmentLongClickTutorial() {

	}

	public FragmentLongClickTutorial(ListStringAdapter adapter, int currentStepIndex,
			List<TutorialStep> tutorialSteps) {
		super(adapter, R.array.garleza_settings_tutorial_longclick_title, currentStepIndex, tutorialSteps);
	}

	/**
	 * Creates the adapter from the given context and hands it to the base list fragment; the
	 * Creator builds screens through this method.
	 */
	public static FragmentLongClickTutorial createInstance(Context context, int currentStepIndex,
			List<TutorialStep> tutorialSteps) {
		ListStringAdapter adapter = new ListStringAdapter(context);
		return new FragmentLongClickTutorial(adapter, currentStepIndex, tutorialSteps);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The offsets are fixed, so the same animation object serves every restart instead of
		// being rebuilt on each run.
		animatedView = new AnimatedLongClickPoint(0f, -0.15f);
	}

	@Override
	public void initContent() {
		// Fixed sample rows, which the adapter keeps as its content.
		List<String> contactNames = Arrays.asList("James Bond", "Mary Poppins", "Harry Potter");
		getAdapter().setContent(contactNames);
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
	public void onItemClick(int position) {
		String[] message = getResources().getStringArray(R.array.garleza_settings_tutorial_longclick_error);
		// Index 0 of the message array is displayed and index 1 is read; the notice opens as a
		// contextual menu screen.
		launchContextualMenuScreen(new FragmentNotifyError(message[0], message[1]));
	}

	@Override
	public void onPressOk(int position) {
		goToNextStep();
	}

	@Override
	public boolean onItemLongClick(int position) {
		String[] message = getResources().getStringArray(R.array.garleza_settings_tutorial_longclick_done);
		launchContextualMenuScreen(new FragmentNotifySuccess(message[0], message[1]));
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Only starts, without stopping first: if a start is already pending nothing new is
		// posted, otherwise the point is shown again after the delay.
		startAnimation();
	}

	@Override
	public void refreshUi() {
		super.refreshUi();
		startAnimation();
	}

	@Override
	public ListStringAdapter getAdapter() {
		// The constructor that takes an adapter accepts only a ListStringAdapter, and this cast
		// relies on that.
		return (ListStringAdapter) super.getAdapter();
	}

	protected void startAnimation() {
		if (animatedView != null) {
			if (startAnimationRunnable == null) {
				startAnimationRunnable = new StartAnimationRunnable();
				// The short delay is used when the point is already displayed, the longer one
				// otherwise; handler comes from onCreate, which must have run.
				handler.postDelayed(startAnimationRunnable, animatedView.isDisplayed()
						? AnimationUtils.QUICKSTART_ANIMATION_DELAY : AnimationUtils.START_ANIMATION_DELAY);
			}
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

	protected class StartAnimationRunnable implements Runnable {

		@Override
		public void run() {
			animatedView.refreshView(parent);
			// Cleared after showing so a later startAnimation can post again.
			startAnimationRunnable = null;
		}
	}

	protected class FragmentNotifyError extends FragmentScreenScrollYesNoSynchronous {

		public FragmentNotifyError(String display, String read) {
			super(display, read);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recorded when the error notice is created, which happens on a short item click.
			TutorialUtils.trackTutorialEvent(parent, "Short Click Done");
		}

		@Override
		public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
			return new FragmentKeyboard.NavigationKeyboardBuilder()
					.addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041").buildAsList();
		}

	}

	protected class FragmentNotifySuccess extends FragmentScreenScrollYesNoSynchronous {

		public FragmentNotifySuccess(String display, String read) {
			super(display, read);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TutorialUtils.trackTutorialEvent(parent, "Long Click Done");
		}

		@Override
		public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
			return new FragmentKeyboard.NavigationKeyboardBuilder()
					.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").buildAsList();
		}

		@Override
		public void yesAction() {
			// Advances the outer tutorial fragment, not this notice.
			FragmentLongClickTutorial.this.goToNextStep();
		}
	}

	public static class Creator implements TutorialScreenCreator {

		public Creator() {
		}

		@Override
		public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex,
				List<TutorialStep> tutorialSteps) {
			return FragmentLongClickTutorial.createInstance(context, currentStepIndex, tutorialSteps);
		}
	}
}
