package com.garleza.display.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date/time list and its dialer editor, made as the settings screens make them. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    private static FragmentScreenListDateTime hourMinute() {
        GarlezaDateSettingsMainFragmentAdapter adapter = new GarlezaDateSettingsMainFragmentAdapter(RuntimeEnvironment.getApplication(), true,
                GarlezaDateSettingsMainFragmentAdapter.DateItem.HOUR, GarlezaDateSettingsMainFragmentAdapter.DateItem.MINUTE);
        FragmentScreenListDateTime list = new FragmentScreenListDateTime(adapter);
        adapter.setGarlezaDateSettingsMainFragmentListener(list);
        return list;
    }

    /** A digit on a row opens the editor holding that digit once; YES stores a value in range and closes the editor. */
    @Test
    public void digitOpensTheEditorAndYesStores() {
        FragmentScreenListDateTime list = hourMinute();
        ShellActivity activity = Shell.start(list);
        Shell.key(activity, KeyboardEventEnum.ONE);
        GarlezaDateSettingsEditItemFragment editor = (GarlezaDateSettingsEditItemFragment) Shell.screen(activity);
        assertEquals("1", editor.getEditTextContent());
        Shell.key(activity, KeyboardEventEnum.SEVEN, KeyboardEventEnum.YES);
        assertEquals(17, ((GarlezaDateSettingsMainFragmentAdapter) list.getAdapter()).getHour());
        assertTrue(Shell.screen(activity) instanceof FragmentScreenListDateTime);
    }

    /** A value out of range is refused with a message giving the allowed range, and the field is cleared. */
    @Test
    public void outOfRangeIsAnnounced() {
        FragmentScreenListDateTime list = hourMinute();
        ShellActivity activity = Shell.start(list);
        Shell.key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.SEVEN, KeyboardEventEnum.SEVEN, KeyboardEventEnum.YES);
        FragmentScreenListYesNo message = (FragmentScreenListYesNo) Shell.screen(activity);
        String text = message.getDisplayTextAtPosition(0);
        assertTrue(text, text.contains("Minute") && text.contains("0 to 59"));
    }
}
