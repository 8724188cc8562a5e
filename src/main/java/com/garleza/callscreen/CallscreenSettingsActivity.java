/*
 * Settings screen whose only content fragment is the incoming-call screen activation preference;
 * it reports no tracked app name.
 */
package com.garleza.callscreen;

import com.garleza.SkeletonActivity;
import com.garleza.callscreen.fragments.FragmentIncomingCallActivationPreference;

public class CallscreenSettingsActivity extends SkeletonActivity
{

    @Override
    public void initializeContentFragments()
    {
        setupFragments(FragmentIncomingCallActivationPreference.createInstance(this));
    }

    @Override
    public String getTrackedAppName()
    {
        return null;
    }
}
