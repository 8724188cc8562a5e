package com.garleza.display.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multi-tap text editing on the phone keypad (FragmentScreenScrollEditText). */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest {
    /** The editor as a screen of an app would make it (the class has no abstract member). */
    public static class Editor extends FragmentScreenScrollEditText {
    }

    /** The editor, with the classic keypad chosen in the picker that a long press on MODE opens. */
    private static ShellActivity editor() {
        ShellActivity activity = Shell.start(new Editor());
        activity.fireHandleLongKeyEvent(KeyboardEventEnum.MODE, 0);
        Shell.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertTrue(Shell.screen(activity) instanceof Editor);
        assertTrue(activity.getFragmentKeyboard() != null);
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        return activity;
    }

    private static Editor screen(ShellActivity activity) {
        return (Editor) Shell.screen(activity);
    }

    /** Repeated presses of a key cycle through its letters, each spoken; DEL removes and speaks the last one. */
    @Test
    public void multiTapTypesAndDeletes() {
        ShellActivity activity = editor();
        Shell.key(activity, KeyboardEventEnum.ONE, KeyboardEventEnum.ONE);
        assertEquals("b", screen(activity).getEditTextContent());
        assertEquals("b", Shell.lastSpoken());
        Shell.key(activity, KeyboardEventEnum.TEN);
        Shell.key(activity, KeyboardEventEnum.TWO);
        assertEquals("b d", screen(activity).getEditTextContent());
        Shell.key(activity, KeyboardEventEnum.DEL);
        assertEquals("b ", screen(activity).getEditTextContent());
        assertTrue(Shell.lastSpoken(), Shell.lastSpoken().startsWith("d deleted"));
    }

    /** MODE switches to the next keyboard of the screen (zoom mode 2: no spoken name); numbers then go in as typed. */
    @Test
    public void modeSwitchesKeyboards() {
        ShellActivity activity = editor();
        Shell.key(activity, KeyboardEventEnum.MODE);
        assertEquals(KeyboardType.NUMERIC, screen(activity).getCurrentKeyBoardType());
        Shell.key(activity, KeyboardEventEnum.SEVEN, KeyboardEventEnum.ZERO);
        assertEquals("70", screen(activity).getEditTextContent());
    }

}
