package com.garleza.display;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;

/** Test host: a SkeletonActivity whose first screen the test chooses (until the launcher hosts screens). */
public class ShellActivity extends SkeletonActivity {
    public static FragmentScreen firstScreen;

    @Override
    public void initializeContentFragments() {
        setupFragments(firstScreen);
    }

    @Override
    public String getTrackedAppName() {
        return "Shell";
    }
}
