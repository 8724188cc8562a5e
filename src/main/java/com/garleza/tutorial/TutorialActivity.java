/*
 * Builds this activity's content from tutorial screens made for the steps read from its launching
 * intent, and reports "Tutorial" as its tracked app name.
 */
package com.garleza.tutorial;

import com.garleza.SkeletonActivity;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.utils.TutorialUtils;

public class TutorialActivity extends SkeletonActivity {
	
	@Override
	public void initializeContentFragments() {
		setupFragments(TutorialUtils.createTutorialScreens(this, TutorialStep.getTutorialStepsForIntent(getIntent())));
	}
	
	@Override
	public String getTrackedAppName() {
		return "Tutorial";
	}
}
