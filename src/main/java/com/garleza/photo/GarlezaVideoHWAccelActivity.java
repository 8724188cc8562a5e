/*
 * Plays the video at the launching intent's data URI in a FragmentVideoPlayer; with no intent or
 * no URI, no fragment is set up.
 */
package com.garleza.photo;

import com.garleza.SkeletonActivity;
import com.garleza.photo.fragments.gallery.FragmentVideoPlayer;

public class GarlezaVideoHWAccelActivity extends SkeletonActivity {

	@Override
	public void initializeContentFragments() {
		if (getIntent() != null && getIntent().getData() != null) {
			this.setupFragments(new FragmentVideoPlayer(getIntent().getData()));
		}
	}

	@Override
	public String getTrackedAppName() {
		return "Photo";
	}

}
