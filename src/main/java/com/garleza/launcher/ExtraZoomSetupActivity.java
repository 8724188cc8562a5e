/*
 * Skeleton activity whose only content is the welcome fragment from FragmentWelcomeExtraZoom, and
 * which reports a null tracked app name.
 */
package com.garleza.launcher;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.gridlauncher.fragments.FragmentWelcomeExtraZoom;

public class ExtraZoomSetupActivity extends SkeletonActivity {

	@Override
	public String getTrackedAppName() {
		return null;
	}

	@Override
	public void initializeContentFragments() {
		setupFragments(FragmentWelcomeExtraZoom.getInstance(this, null, null));
	}

}
