/*
 * Starts the magnifier by loading both constant sets and then opening the picture-taking screen,
 * with a language install screen first whenever the assets lack OCR language data.
 */
package com.garleza.magniforion;

import com.garleza.SkeletonActivity;
import com.garleza.magniforion.fragments.FragmentTakePicture;
import com.garleza.magniforion.utils.Constants;
import com.garleza.magniforion.utils.ViewModeConstants;
import com.garleza.ocrion.OCRLanguageUtils;
import com.garleza.ocrion.fragments.FragmentScreenInstallLanguagesLoading;

import java.util.ArrayList;

public class MagnifOrionActivity extends SkeletonActivity {

	@Override
	public void initializeContentFragments() {
		// Both sets are initialised before any fragment is built, because the camera screen reads
		// Constants and the worker reads ViewModeConstants.
		Constants.init(this);
		ViewModeConstants.init(this);
		ArrayList<String> missingLanguageList = OCRLanguageUtils.getMissingLanguagesFromAssets(getResources().getAssets());
        // A null list counts as an empty one, so the camera screen opens directly.
        if (missingLanguageList != null && missingLanguageList.size() > 0) {
            setupFragments(new FragmentScreenInstallLanguagesLoading(missingLanguageList, new FragmentTakePicture()));
        } else {
            setupFragments(new FragmentTakePicture());
        }
	}
	
	@Override
	public String getTrackedAppName() {
		return "Magnifier";
	}
}
