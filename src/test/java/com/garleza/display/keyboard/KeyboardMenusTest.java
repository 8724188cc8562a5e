package com.garleza.display.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard picker and keyboard language menus: rows read from resources, each calling its method by name. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMenusTest {

    private static ShellActivity picker() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        return activity;
    }

    /** DOWN speaks the next row with its position; YES runs that row's method; a digit runs row N. */
    @Test
    public void pickerRowsRunTheirMethods() {
        ShellActivity activity = picker();
        Shell.key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("ABCDEF keyboard") && Shell.said("3 of 5"));
        Shell.key(activity, KeyboardEventEnum.YES);
        assertEquals(2, ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(activity));
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertEquals(0, ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(activity));
    }

    /** Row 4 opens the language menu above the picker; a language row stores it and closes that menu only. */
    @Test
    public void languageMenuStoresTheLanguage() {
        ShellActivity activity = picker();
        Shell.key(activity, KeyboardEventEnum.FOUR);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardLanguage);
        Shell.key(activity, KeyboardEventEnum.FIVE);
        assertEquals("de", ParametersInstance.KEYBOARD_LANGUAGE(activity));
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
    }

    /** Turning suggestions on without the Android keyboard enabled stores it and shows the warning screen. */
    @Test
    public void suggestionsWarnWhenTheSystemKeyboardIsOff() {
        ShellActivity activity = picker();
        boolean before = ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(activity);
        if (before) {
            Shell.key(activity, KeyboardEventEnum.FIVE);
            assertFalse(ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(activity));
        }
        Shell.key(activity, KeyboardEventEnum.FIVE);
        assertTrue(ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(activity));
        assertTrue(Shell.screen(activity) instanceof FragmentZoomKeyboardSuggestionError);
    }
}
