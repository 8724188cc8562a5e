/*
 * Shows a menu of four colour themes and marks the currently stored theme's entry with a
 * "selected" label each time the screen resumes. Each public setter passes a fixed theme key to
 * setTheme. setTheme stores that key in the parameters and closes this screen.
 */
package com.garleza.settings.screen;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;

public class FragmentChooseColorTheme extends FragmentScreenListMenu {

	public FragmentChooseColorTheme()
	{
	}
	
	public FragmentChooseColorTheme( int menuID, int layoutListID, int titleID)
	{
		super(menuID, layoutListID, titleID);
	}
	
	public static FragmentChooseColorTheme createInstance()
	{
		return new FragmentChooseColorTheme(
		        R.array.garleza_settings_screen_colortheme_menu,
				R.layout.layout_list_item, 
				R.array.garleza_settings_screen_colortheme_title
				);
	}

	@Override
	public void onResume() {
	    // The label is set before super.onResume runs, so a theme changed elsewhere shows up as
	    // soon as the screen resumes.
	    refreshExtras();
    	super.onResume();
    }
		

	public void refreshExtras()
	{
	    String currentTheme = ParametersInstance.THEME(parent);
	    // The value stays -1 when the stored theme matches none of the four keys, for example when
	    // it is null, and then no entry gets a label. Calling equals on the literal keeps a null
	    // theme from throwing.
	    int arrayExtraId = -1;

        if("main.WhiteBlack".equals(currentTheme)){
            arrayExtraId = R.array.garleza_settings_screen_colortheme_whiteonblack;
        }else if("main.YellowBlack".equals(currentTheme)){
            arrayExtraId = R.array.garleza_settings_screen_colortheme_yellowonblack;
        }else if("main.YellowBlue".equals(currentTheme)){
            arrayExtraId = R.array.garleza_settings_screen_colortheme_yellowonblue;
        }else if("main.BlackWhite".equals(currentTheme)){
            arrayExtraId = R.array.garleza_settings_screen_colortheme_blackonwhite;
        }

        if(arrayExtraId != -1){
		    // This borrows the two-element "selected" array from the language settings. Both parts
		    // are prefixed with a space before being attached to the entry.
		    String[] extra = getResources().getStringArray(R.array.garleza_settings_settings_languages_selected);
		    this.setExtra(arrayExtraId,
			    " "+extra[0],
			    " "+extra[1]);
        }
	}
	
	public void setThemeWhiteOnBlack()
	{
		setTheme("main.WhiteBlack");
	}	
	public void setThemeYellowOnBlack()
	{
		setTheme("main.YellowBlack");
	}
	public void setThemeYellowOnBlue()
	{
		setTheme("main.YellowBlue");
	}
	public void setThemeBlackOnWhite()
	{
		setTheme("main.BlackWhite");
	}
    /**
     * Stores the key and closes the screen. On the next resume, refreshExtras reads the new key
     * and moves the label to its entry.
     */
    protected void setTheme(String theme){
        ParametersInstance.THEME(parent, theme);
        parent.finishCurrentFragment();
    }
}
