/*
 * Shows a single message screen whose text is the string resource named for the API level 19
 * requirement, passed directly to the fragment.
 */
package com.garleza.extrazoom;

import com.garleza.SkeletonActivity;
import com.garleza.extrazoom.fragments.ExtraZoomMessageFragment;

public class ExtraZoomErrorKitkatRequiredActivity  extends SkeletonActivity {
    public void initializeContentFragments() {
		setupFragments(new ExtraZoomMessageFragment(getString(R.string.garlezaExtraZoomAndroid19RequiredErrorMessage)));
	}

	@Override
	public String getTrackedAppName() {
		return "ExtraZoom";
	}
}
