package com.garleza.freetrial;

import com.garleza.SkeletonActivity;

/**
 * Activity hosting the free trial activation screen outside of an existing fragment context.
 */
public class FreeTrialActivationActivity extends SkeletonActivity{

    @Override
    public void initializeContentFragments() {
        // No follow-up screen, so a successful activation ends by finishing this activity.
        setupFragments(FreeTrialManager.createFreeTrialActivationScreen(this, null));
    }

    @Override
    public String getTrackedAppName() {
        return null;
    }
}
