/*
 * Settings menu for choosing the keyboard design, modern or classic. On each resume, refreshExtra
 * reads the stored theme and marks the matching menu entry as selected. setDesignModern and
 * setDesignClassic both go through setDesign. It stores the new theme name, asks the activity's
 * keyboard fragment to update its theme when one is returned, and then closes this screen.
 */
package com.garleza.settings.keyboards;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaKeyboardTheme;

public class FragmentKeyboardsDesign extends FragmentScreenListMenu
{
    @SuppressWarnings("unused")
    private static final String TAG = FragmentKeyboardsDesign.class.getSimpleName();

    public static FragmentKeyboardsDesign createInstance()
    {
        return new FragmentKeyboardsDesign(R.array.garleza_settings_settings_keyboards_design_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_design_title);
    }

    public FragmentKeyboardsDesign(int garleza_settings_settings_keyboards_menu, int layout_list_item, int garleza_settings_settings_keyboards_title)
    {
        super(garleza_settings_settings_keyboards_menu, layout_list_item, garleza_settings_settings_keyboards_title);
    }

    public FragmentKeyboardsDesign()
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
        // The marks are recomputed on every resume, before the parent resume runs, so a theme
        // changed elsewhere shows up here.
        refreshExtra();
        super.onResume();
    }

    public void refreshExtra()
    {
        // The value -1 means no entry is marked. This happens when the stored theme matches
        // neither rule below.
        int arrayIdExtra = -1;

        String currentKeyboardTheme = ParametersInstance.PREFERRED_KEYBOARD_THEME(parent);
        // The substring checks below apply only when this id is non-null. A name containing
        // "classic" or "main" without a valid theme resource is not marked unless it is exactly
        // that word.
        Integer keyboardThemeResId = GarlezaKeyboardTheme.getValidKeyboardThemeResource(parent, currentKeyboardTheme);

        // Modern
        if ((currentKeyboardTheme.isEmpty()||"main".equals(currentKeyboardTheme))
            ||(keyboardThemeResId!=null&&currentKeyboardTheme.contains("main")))
        {
            // An empty stored theme also counts as modern.
            arrayIdExtra = R.array.garleza_settings_settings_keyboards_design_modern;
        }
        // Classic
        else if ("classic".equals(currentKeyboardTheme)
            ||(keyboardThemeResId!=null&&currentKeyboardTheme.contains("classic")))
        {
            arrayIdExtra = R.array.garleza_settings_settings_keyboards_design_classic;
        }

        if (arrayIdExtra!=-1)
        {
            String[] selectedSrings = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
            // Both entries of the selected array are passed, each with a leading space so it
            // stands apart from the entry text.
            setExtra(arrayIdExtra, " "+selectedSrings[0], " "+selectedSrings[1]);
        }
    }

    /**
     * With a valid theme resource, the text after the last "_" is kept. For example,
     * "garleza_main_blue" with even "classic" becomes "garleza_classic_blue". Without an
     * underscore, lastIndexOf gives -1 and the whole name is kept. Otherwise even is stored as is.
     */
    public void setDesign(String even)
    {
        String currentKeyboardTheme = ParametersInstance.PREFERRED_KEYBOARD_THEME(parent);
        Integer keyboardThemeResId = GarlezaKeyboardTheme.getValidKeyboardThemeResource(parent, currentKeyboardTheme);

        StringBuilder newKeyboardThemeBuilder = new StringBuilder();
        // External theme
        if (keyboardThemeResId!=null)
        {
            newKeyboardThemeBuilder.append("garleza_")
                    .append(even)
                    .append("_")
                    .append(currentKeyboardTheme.substring(currentKeyboardTheme.lastIndexOf("_")+1));
        }
        //  Internal garleza Theme
        else
        {
            newKeyboardThemeBuilder.append(even);
        }

        // The name is stored before the keyboard fragment is notified and before this screen
        // closes.
        ParametersInstance.PREFERRED_KEYBOARD_THEME(parent, newKeyboardThemeBuilder.toString());

        // Notify keyboard fragment to update theme
        FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
        // If the activity returns no keyboard fragment, only the stored preference changes.
        if (fragmentKeyboard!=null)
            fragmentKeyboard.requestUpdateTheme();

        // Back to previous fragment
        parent.finishCurrentFragment();
    }

    public void setDesignModern()
    {
        // "main" is the plain name that refreshExtra treats as modern, and "classic" the one it
        // treats as classic.
        setDesign("main");
    }

    public void setDesignClassic()
    {
        setDesign("classic");
    }
}
