/*
 * Lists keyboard colour themes and stores the chosen one as the PREFERRED_KEYBOARD_THEME
 * parameter. onCreate builds the list from five resource-defined entries, each kept only if its
 * array has at least two strings. It then adds any .theme files found in two folders on external
 * storage and hands the list to the adapter together with the current preference. A click outside
 * blind mode, a digit shortcut or YES passes a position to launchAction. That method works out the
 * new theme string, saves it, asks the keyboard fragment to reload its theme and closes the
 * screen.
 */
package com.garleza.settings.keyboards;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaKeyboardTheme;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FragmentKeyboardsThemeColors extends FragmentScreenListDynamic {	
	private static final String[] CUSTOM_KEYBOARD_THEMES_DIRECTORY = new String[]{	"GarlezaThemes",
		"ClariaThemes"};

	public FragmentKeyboardsThemeColors() {
		super();
	}

	public FragmentKeyboardsThemeColors(AdapterKeyboardThemeColors adapterList, int titleArrayID) {
		super(adapterList, titleArrayID);
	}
	
	public static FragmentKeyboardsThemeColors createInstance(Context context){
		AdapterKeyboardThemeColors adapterList =
			new AdapterKeyboardThemeColors(context, R.layout.garleza_settings_content_list_item);
		return new FragmentKeyboardsThemeColors(adapterList,
				R.array.garleza_settings_settings_keyboards_colors_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<KeyboardThemeColors> keyboardColors = new ArrayList<KeyboardThemeColors>();
		String[] message = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_colors_asscreen);
		// An empty value marks this entry; launchAction then keeps only the current design type,
		// or saves nothing when the current theme is neither a resource nor a file.
		if(message!=null && message.length >= 2) keyboardColors.add(new KeyboardThemeColors("", message[0], message[1]));
				
		message = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_colors_whiteblack);
		if(message!=null && message.length >= 2) keyboardColors.add(new KeyboardThemeColors("whiteblack", message[0], message[1]));
		
		message = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_colors_yellowblack);
		if(message!=null && message.length >= 2) keyboardColors.add(new KeyboardThemeColors("yellowblack", message[0], message[1]));
		
		message = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_colors_yellowblue);
		if(message!=null && message.length >= 2) keyboardColors.add(new KeyboardThemeColors("yellowblue", message[0], message[1]));
		
		message = getResources().getStringArray(R.array.garleza_settings_settings_keyboards_colors_blackwhite);
		if(message!=null && message.length >= 2) keyboardColors.add(new KeyboardThemeColors("blackwhite", message[0], message[1]));
				
		for(String directoryStr : CUSTOM_KEYBOARD_THEMES_DIRECTORY){
			File directory = new File(Environment.getExternalStorageDirectory()+"/"+directoryStr);
			if(directory.exists()){
				String[] themeFiles = directory.list(new ThemeFileFilter());
				// list() returns null when the path is not a readable directory
				if(themeFiles == null) continue;
				for(String themeFileStr : themeFiles){
					// The value is the file's full path; the display and read text are the name up
					// to the last dot, e.g. "Night.theme" gives "Night". The filter guarantees
					// that a dot is present.
					keyboardColors.add(new KeyboardThemeColors(Environment.getExternalStorageDirectory()+"/"+directoryStr+"/"+themeFileStr,
							themeFileStr.substring(0,themeFileStr.lastIndexOf("."))));
				}
			}
		}
		
		getAdapter().setContent(keyboardColors, ParametersInstance.PREFERRED_KEYBOARD_THEME(parent));
	}

	/**
	 * Matches names ending in ".theme", case-sensitively.
	 */
	static class ThemeFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".theme");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id){
		// Clicks are ignored in blind mode, and positions at or past getRealCount are not
		// launched.
		if(!parent.isBlindMode && index >= 0 && index < getRealCount()) {
			vibrate();
			setIndexCursor(index);
			launchAction(index);			
		}
	}

	public void launchAction(int position){
		KeyboardThemeColors newkeyboardTheme = getAdapter().getKeyboardColors(position);
		if(newkeyboardTheme!=null){
			String currentTheme = ParametersInstance.PREFERRED_KEYBOARD_THEME(parent);
			
			File newKeyboardThemeFile = GarlezaKeyboardTheme.getValidKeyboardThemeFile(parent, newkeyboardTheme.value);
			
			String designType = null;
			String colorSet = null;
			
			// A chosen entry that is not a valid theme file is treated as a colour set to combine
			// with the current design type.
			if(newKeyboardThemeFile==null){

			Integer currentThemeResId = GarlezaKeyboardTheme.getValidKeyboardThemeResource(parent, currentTheme);
			File currentKeyboardThemeFile = GarlezaKeyboardTheme.getValidKeyboardThemeFile(parent, currentTheme);

			// When the current theme is neither a resource nor a file, the whole current string
			// becomes the design type.
			if(currentThemeResId==null && currentKeyboardThemeFile==null){
				if(!newkeyboardTheme.value.isEmpty()) {
					designType = currentTheme;
					colorSet = newkeyboardTheme.value;
				} else {
					parent.finishCurrentFragment();
					return;
				}
			} else {	
				// A resource name is split on its first and last underscore, e.g.
				// "garleza_main_yellowblack" gives "main". A current file theme counts as "main".
				if(currentKeyboardThemeFile==null) designType = currentTheme.substring(currentTheme.indexOf("_")+1, currentTheme.lastIndexOf("_"));				
				else designType = "main";
				// An empty value leaves colorSet null, so the saved theme is the design type
				// alone, e.g. "main".
				if(!newkeyboardTheme.value.isEmpty()) colorSet = newkeyboardTheme.value;
			}
			}
			
			// An empty design type, such as one taken from an empty current theme, falls back to
			// "main".
			if(designType!=null && designType.isEmpty())  designType = "main"; 
			
			StringBuilder newKeyboardThemeBuilder = new StringBuilder();
			// Produces e.g. "garleza_main_whiteblack", the design type alone, or a theme file's
			// absolute path.
			if(designType!=null && colorSet!=null) {
				newKeyboardThemeBuilder.append("garleza_");
				newKeyboardThemeBuilder.append(designType);
				newKeyboardThemeBuilder.append("_");
				newKeyboardThemeBuilder.append(colorSet);
			} else if(designType!=null && colorSet==null) {
				newKeyboardThemeBuilder.append(designType);				
			} else if(newKeyboardThemeFile!=null) {
				newKeyboardThemeBuilder.append(newKeyboardThemeFile.getAbsolutePath());
			}


			ParametersInstance.PREFERRED_KEYBOARD_THEME(parent, newKeyboardThemeBuilder.toString());

			FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			// The keyboard fragment may be absent; the theme is still saved.
			if(fragmentKeyboard!=null) fragmentKeyboard.requestUpdateTheme();

			parent.finishCurrentFragment();
		}
	}	

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {		
		super.handleKeyEvent(event);
		switch (event) {			
			case NINE :
			case EIGHT :
			case SEVEN :
			case SIX :
			case FIVE :
			case FOUR :
			case THREE :
			case TWO :
			case ONE :
			case ZERO :
				vibrate();
				int shortcutNumber = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent); 

				// Digit 1 selects position 0 and digit 0 selects position 9, so only the first ten
				// entries have shortcuts; a digit past the end of the list does nothing.
				if(shortcutNumber==0) shortcutNumber=10;
				shortcutNumber--;
				if(getRealCount()!=0 && shortcutNumber < getRealCount()) {
					setIndexCursor(shortcutNumber);
					launchAction(shortcutNumber);				
				}
				break;
			case YES :
				launchAction(getIndexCursor());
			default:
				break;
		}				
	}	

	@Override
	public AdapterKeyboardThemeColors getAdapter(){
		return (AdapterKeyboardThemeColors) super.getAdapter();
	}

	/**
	 * One list entry: value is what launchAction stores or combines (empty, a colour-set name or a
	 * theme file path), while display and read are the shown and read texts. The two-argument form
	 * reuses display for both.
	 */
	public static class KeyboardThemeColors {
		String read = "";
		String value = "";
		String display = "";
		public KeyboardThemeColors(String value, String display, String read){
			super();
			this.value = value;
			this.display=display;
			this.read=read;
		}
		public KeyboardThemeColors(String value, String display){
			this(value, display, display);			
		}
	}

}
