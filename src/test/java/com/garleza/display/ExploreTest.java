package com.garleza.display;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() {
        ShellActivity a = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        System.out.println("SPOKEN0 " + Shell.spoken());
        Shell.key(a, KeyboardEventEnum.VOCALIZE);
        System.out.println("SPOKEN1 " + Shell.spoken() + " blind=" + a.isBlindMode + " t2s=" + ParametersInstance.T2S_ACTIVATED(a));
        Shell.key(a, KeyboardEventEnum.DOWN);
        System.out.println("SPOKEN2 " + Shell.spoken());
        Shell.key(a, KeyboardEventEnum.YES);
        System.out.println("SPOKEN3 " + Shell.spoken() + " type=" + ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(a));
        System.out.println("SCREEN " + a.getFragmentForType(com.garleza.SkeletonActivity.FragmentScreenType.SCREEN));
    }
}
