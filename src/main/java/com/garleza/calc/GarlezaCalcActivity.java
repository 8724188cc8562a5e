/*
 * Hosts a single FragmentCalc as its only content and reports "Calculator" as its tracked app
 * name.
 */
package com.garleza.calc;

import com.garleza.SkeletonActivity;
import com.garleza.calc.fragments.FragmentCalc;

public class GarlezaCalcActivity extends SkeletonActivity {

	@Override
	public void initializeContentFragments() {
		setupFragments(new FragmentCalc());
	}

	@Override
	public String getTrackedAppName() {
		return "Calculator";
	}

}
