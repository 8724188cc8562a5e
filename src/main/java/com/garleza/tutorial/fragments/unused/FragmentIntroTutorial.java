/*
 * Shows the tutorial's opening screen with a start key (YES) and a not-now key (ONE). Choosing not
 * now, or pressing NO on the first step, records a skip and marks the tutorial as ignored in the
 * TutorialManager. It then either runs postponed post-tutorial actions or finishes the host
 * activity.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.fragments.FragmentGenericTextViewTutorial;
import com.garleza.tutorial.utils.PostTutorialUtils;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;
import com.garleza.utilities.tutorial.TutorialManager;

import java.util.List;

public class FragmentIntroTutorial extends FragmentGenericTextViewTutorial {

	private String startButtonLabel = "";
	private String notNowButtonLabel = "";

	public FragmentIntroTutorial() {

	}

	public FragmentIntroTutorial(int currentStepIndex, List<TutorialStep> tutorialSteps) {
		super(-2, R.array.garleza_settings_tutorial_intro, currentStepIndex, tutorialSteps);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// NO on the first step skips the tutorial for now.
		if (event == FragmentKeyboard.KeyboardEventEnum.NO && currentStepIndex <= 0) {
			// This branch bypasses the base class, so this NO never reaches its handling; the
			// vibration gives feedback instead.
			vibrate();
			handleExitRemindLater();
		} else {
			// For every other event the base class acts first, and ONE then also leaves through
			// the remind-later path.
			super.handleKeyEvent(event);
			switch (event) {
				case ONE :
					handleExitRemindLater();
					break;
				default :
					break;
			}
		}
	}

	public void handleExitRemindLater() {
		TutorialUtils.trackTutorialEvent(parent, "Skipped");
		// The manager is initialized with the host before its ignored state is saved.
		TutorialManager.i().initialize(parent);
		TutorialManager.i().saveIgnoredState(true);
		onExit();
	}

	private void onExit() {
		// Do actions that were postponed after triggered tutorial.
		// If no action, just leave.
		boolean isPostTutorialActionHandled = PostTutorialUtils.doPostTutorialActionsIfNeeded(parent, this);
		// doPostTutorialActionsIfNeeded returns false when it handled nothing, and only then is
		// the host activity finished here.
		if (!isPostTutorialActionHandled) {
			// Exit
			parent.finish();
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder()
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES, startButtonLabel).addRowSeparator()
				.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, notNowButtonLabel).buildAsList();
	}

	public static class Creator implements TutorialScreenCreator {

		public Creator() {
		}

		@Override
		public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex,
				List<TutorialStep> tutorialSteps) {
			FragmentIntroTutorial fragment = new FragmentIntroTutorial(currentStepIndex, tutorialSteps);
			// Labels are set right after construction; the no-argument constructor leaves both
			// empty.
			fragment.startButtonLabel = context.getString(R.string.garleza_settings_tutorial_title_display);
			fragment.notNowButtonLabel = context
					.getString(R.string.garleza_settings_exit_tutorial_not_now_display);
			return fragment;
		}

	}

}
