/*
 * Runs the end-of-tutorial actions: when called with a completed flag it initialises the tutorial
 * manager on the activity, stores the passed state and logs a completion event. The return value
 * tells callers whether work is still pending; the shown code always returns false, so callers
 * continue at once.
 */
package com.garleza.tutorial.utils;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.tutorial.TutorialManager;

public class PostTutorialUtils {

    /**
     * Shorter form that passes false for the completed flag, which makes the call do nothing but
     * return false.
     */
    public static boolean doPostTutorialActionsIfNeeded(SkeletonActivity parent, FragmentScreen fragment) {
        return doPostTutorialActionsIfNeeded(parent, fragment, false);
    }

    public static boolean doPostTutorialActionsIfNeeded(SkeletonActivity parent, FragmentScreen fragment,
                                                        boolean isTutorialCompleted) {

        // initialize runs with the activity before the passed flag is saved.
        if(isTutorialCompleted) {

            // get tutorial manager
            TutorialManager.i().initialize(parent);

            // flag tutorial passed
            TutorialManager.i().savePassedState(true);

            // track end of tutorial
            AnalyticsWrapper.trackEvent(parent, "Tutorial", "Completed",
                    AnalyticsWrapper.TrackerType.Amplitude);
        }
        // false means nothing is pending, so goToNextStep finishes the activity immediately after
        // this call.
        return false;
    }
}
