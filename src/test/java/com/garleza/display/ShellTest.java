package com.garleza.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.SkeletonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Once the parameters service is bound, the shell builds top bar, screen and keyboard. */
    @Test
    public void shellBuildsItsThreeParts() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        assertNotNull(activity.findViewById(R.id.viewContainer));
        assertNotNull(activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN));
        assertNotNull(activity.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD));
        assertNotNull(activity.getFragmentForType(SkeletonActivity.FragmentScreenType.TOPBAR));
    }
}
