/*
 * Navigates between tutorial screens and logs tutorial analytics. createTutorialScreens maps a
 * step index to a screen through TutorialStep.getScreen, and goToNextStep builds the screen for
 * the next index, launching it, or, once no screen comes back, runs the post-tutorial actions and
 * finishes the activity. Screens carry their own index and the shared step list so each can call
 * goToNextStep with them.
 */
package com.garleza.tutorial.utils;

import android.content.Context;
import android.content.Intent;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.List;

public class TutorialUtils {
    private static final String TAG = TutorialUtils.class.getSimpleName();

    /**
     * Starts at index 0, the first step of the list.
     */
    public static FragmentScreen createTutorialScreens(Context context, List<TutorialStep> tutorialSteps) {
        return createTutorialScreens(context, 0, tutorialSteps);
    }

    public static FragmentScreen createTutorialScreens(Context context, int currentStep, List<TutorialStep> tutorialSteps) {
        FragmentScreen fragmentScreen = null;

        // Returns null for a null or empty list or an index outside 0..size-1, which is how
        // goToNextStep detects the end.
        if (tutorialSteps != null && !tutorialSteps.isEmpty() && currentStep >= 0 && currentStep < tutorialSteps.size()) {
            TutorialStep tutorialStep = tutorialSteps.get(currentStep);
            fragmentScreen = tutorialStep.getScreen(context, currentStep, tutorialSteps);
        }

        return fragmentScreen;
    }

    /**
     * With five steps and currentStep 4, index 5 is out of range, so next is null and the tutorial
     * ends; the fragment's activity must be a SkeletonActivity for the cast below.
     */
    public static void goToNextStep(FragmentScreen fragmentScreen, int currentStep, List<TutorialStep> tutorialSteps) {
        FragmentScreen next = TutorialUtils.createTutorialScreens(fragmentScreen.getActivity(), currentStep + 1, tutorialSteps);
        if (next != null) {
            // Launch the next tutorial screen
            fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, next, true);
        } else {
            // Check and perform post tutorial actions if needed
            boolean isAsync = PostTutorialUtils.doPostTutorialActionsIfNeeded((SkeletonActivity) fragmentScreen.getActivity(), fragmentScreen, true);
            // The activity is closed only when the post-tutorial actions report nothing pending.
            if (!isAsync) {
                fragmentScreen.getActivity().finish();
            }
        }
    }

    private static final String TUTORIAL_TAG = "[Tutorial] ";

    /**
     * Logs the step's tracked screen name as the event name under the "[Tutorial] " category.
     */
    public static void trackTutorialEvent(Context context, TutorialStep tutorialStep) {
        trackTutorialEvent(context, tutorialStep.getTrackedScreenName());
    }

    public static void trackTutorialEvent(Context context, String eventName) {
        AnalyticsWrapper.trackEvent(context, TUTORIAL_TAG, eventName,
                AnalyticsWrapper.TrackerType.Amplitude
        );

    }

    /**
     * Treats a null intent, a missing action, ACTION_MAIN or the complete-tutorial action as a
     * full tutorial; any other action, e.g. one sent from a settings shortcut, gives false and the
     * short step list.
     */
    public static boolean isCompleteTutorial(Intent intent) {
        boolean isCompleteTutorial = false;
        if (intent == null || intent.getAction() == null || Intent.ACTION_MAIN.equals(intent.getAction()) || "com.garleza.action.LAUNCH_COMPLETE_TUTORIAL".equals(intent.getAction())) {
            isCompleteTutorial = true;
        }
        return isCompleteTutorial;
    }
}
