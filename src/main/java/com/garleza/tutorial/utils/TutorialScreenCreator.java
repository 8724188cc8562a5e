/*
 * Contract for building the screen of one tutorial step, given its index and the full step list.
 */
package com.garleza.tutorial.utils;

import android.content.Context;

import com.garleza.display.screen.FragmentScreen;

import java.util.List;

public interface TutorialScreenCreator {
    FragmentScreen buildTutorialScreen(Context context, int currentStep, List<TutorialStep> tutorialSteps);
}
