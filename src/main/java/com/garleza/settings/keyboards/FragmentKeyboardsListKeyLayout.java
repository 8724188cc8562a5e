/*
 * Settings menu for the key layout. Each action stores the chosen keyboard input type and then
 * sets the garleza input method service's enabled state. The service is disabled for the default
 * layout and enabled for AZERTY and QWERTY. Each action then closes this screen.
 */
package com.garleza.settings.keyboards;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.GarlezaConstantes;

public class FragmentKeyboardsListKeyLayout extends FragmentScreenListMenu
{
    /**
     * The menu array, row layout and title array ids go straight to the list menu base class.
     */
    public FragmentKeyboardsListKeyLayout(int garleza_settings_settings_phone_settings_menu, int layout_list_item, int garleza_settings_settings_phone_settings_title)
    {
        super(garleza_settings_settings_phone_settings_menu, layout_list_item, garleza_settings_settings_phone_settings_title);
    }

    public FragmentKeyboardsListKeyLayout()
    {
        super();
    }

    @Override
    public boolean isAutoFillList()
    {
        return true;
    }

    public void settings_keyboards_list_keylayout_default_action()
    {
        // The input type is stored before the input method is switched, so the preference is
        // written even when only the service state changes.
        ParametersInstance.KEYBOARD_INPUT_TYPE(parent, GarlezaConstantes.Keyboard_Type.DEFAULT);
        //Disable GarlezaKeyboard
        getGarlezaGlobalSystemSettings().InputMethod_Settings.setImeEnabled("com.garleza.romapp/.input.GarlezaInputMethodService", false);
        parent.finishCurrentFragment();
    }

    public void settings_keyboards_list_keylayout_azerty_action()
    {
        ParametersInstance.KEYBOARD_INPUT_TYPE(parent, GarlezaConstantes.Keyboard_Type.AZERTY);
        //Enable GarlezaKeyboard
        getGarlezaGlobalSystemSettings().InputMethod_Settings.setImeEnabled("com.garleza.romapp/.input.GarlezaInputMethodService", true);
        parent.finishCurrentFragment();
    }

    public void settings_keyboards_list_keylayout_qwerty_action()
    {
        ParametersInstance.KEYBOARD_INPUT_TYPE(parent, GarlezaConstantes.Keyboard_Type.QWERTY);
        // This is the same component name as the other two actions, so any change to it must be
        // made in all three.
        getGarlezaGlobalSystemSettings().InputMethod_Settings.setImeEnabled("com.garleza.romapp/.input.GarlezaInputMethodService", true);
        parent.finishCurrentFragment();
    }
}
