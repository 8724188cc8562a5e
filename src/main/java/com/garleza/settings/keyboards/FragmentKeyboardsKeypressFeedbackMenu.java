/*
 * Settings menu for key-press feedback. The stored vibrate mode uses 0 for none, 1 for vibration,
 * 2 for sound and 3 for both. On each resume, refreshExtra maps that mode to the menu entry to
 * mark as selected. Each setter stores its mode, copies it into the activity's vibrateMode field
 * and closes this screen.
 */
package com.garleza.settings.keyboards;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;

public class FragmentKeyboardsKeypressFeedbackMenu extends FragmentScreenListMenu
{
    private static final String TAG = FragmentKeyboardsKeypressFeedbackMenu.class.getSimpleName();

    public static FragmentKeyboardsKeypressFeedbackMenu createInstance()
    {
        return new FragmentKeyboardsKeypressFeedbackMenu(R.array.garleza_settings_settings_keyboards_keypressfeedback_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_keypressfeedback_title);
    }

    public FragmentKeyboardsKeypressFeedbackMenu(int garleza_settings_settings_keyboards_menu, int layout_list_item, int garleza_settings_settings_keyboards_title)
    {
        super(garleza_settings_settings_keyboards_menu, layout_list_item, garleza_settings_settings_keyboards_title);
    }

    public FragmentKeyboardsKeypressFeedbackMenu()
    {
        super();
    }

    @Override
    public boolean isAutoFillList()
    {
        return true;
    }

    @Override
    public void onResume()
    {
        // The selected mark is refreshed before the parent resume, so it follows the mode stored
        // at that moment.
        refreshExtra();
        super.onResume();
    }

    public void refreshExtra()
    {
        int vibrateModeExtraID = -1;

        switch (ParametersInstance.VIBRATE_MODE(parent))
        {
			case 0:
				vibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_none;
				break;
			case 1:
				vibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_vibration;
				break;
			case 2:
				vibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_sound;
				break;
			case 3:
				vibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_both;
				break;
			// A stored mode outside 0 to 3 leaves vibrateModeExtraID at -1, so no entry is marked.
			default:
                break;
        }

        if (vibrateModeExtraID!=-1)
        {
            String[] selectedSrings = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
            setExtra(vibrateModeExtraID, " "+selectedSrings[0], " "+selectedSrings[1]);
        }
    }


    public void setNoFeedback()
    {
        ParametersInstance.VIBRATE_MODE(parent, 0);
        // Each setter writes the same number to the preference and to the activity's vibrateMode
        // field. Changing one without the other leaves the two out of step.
        parent.vibrateMode = 0;
        parent.finishCurrentFragment();
    }

    public void setVibrationFeedBack()
    {
        // The value 1 must match case 1 in refreshExtra for the vibration entry to show as
        // selected.
        ParametersInstance.VIBRATE_MODE(parent, 1);
        parent.vibrateMode = 1;
        parent.finishCurrentFragment();
    }

    public void setSoundFeedback()
    {
        ParametersInstance.VIBRATE_MODE(parent, 2);
        parent.vibrateMode = 2;
        parent.finishCurrentFragment();
    }

    public void setBothFeedback()
    {
        ParametersInstance.VIBRATE_MODE(parent, 3);
        parent.vibrateMode = 3;
        parent.finishCurrentFragment();
    }

}
