/*
 * Shows the closing tutorial screen: a text-view tutorial step built from the end message array,
 * whose only navigation key is YES, labelled with a finish text that the Creator reads from
 * resources.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.fragments.FragmentGenericTextViewTutorial;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;

import java.util.List;

public class FragmentEndTutorial extends FragmentGenericTextViewTutorial {

	/**
	 * Stays empty unless the Creator sets it, so a fragment made through the no-argument
	 * constructor shows a YES key with an empty label.
	 */
	private String finishButtonLabel = "";

	public FragmentEndTutorial() {

	}

	public FragmentEndTutorial(int currentStepIndex, List<TutorialStep> tutorialSteps) {
		super(-2, R.array.garleza_settings_tutorial_end2_message_array, currentStepIndex, tutorialSteps);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder()
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES, finishButtonLabel).buildAsList();
	}

	public static class Creator implements TutorialScreenCreator {

		public Creator() {
		}

		@Override
		public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex,
				List<TutorialStep> tutorialSteps) {
			FragmentEndTutorial fragment = new FragmentEndTutorial(currentStepIndex, tutorialSteps);
			// Set right after construction, before the keyboard asks this fragment for its keys.
			fragment.finishButtonLabel = context.getString(R.string.garleza_settings_tutorial_end_button);

			return fragment;
		}
	}

}
