/*
 * A keyboard settings menu that picks the input method type (0, 1 or 2), opens the language
 * sub-menu, and toggles suggestions. The three factory methods differ only in the menu array
 * resource; the item layout and the title are shared. On resume, refreshExtras marks the current
 * input method and appends the current language and suggestion state to their entries. Each action
 * either saves a preference and closes the screen, or opens another screen on top.
 */
package com.garleza.display.keyboard;

import com.garleza.R;
import com.garleza.display.keyboard.utils.ZoomKeyboardUtils;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.LocaleUtils;

import java.util.Locale;

public class FragmentScreenKeyboardPicker extends FragmentScreenListMenu {

	public FragmentScreenKeyboardPicker() {
	    super();
	}
	
	public FragmentScreenKeyboardPicker(int menuId, int menuLayoutId,
            int titleId) {
	    super(menuId, menuLayoutId, titleId);
    }
	
	public static FragmentScreenKeyboardPicker createInstance(){
	    return new FragmentScreenKeyboardPicker(R.array.keyboard_picker_menu, R.layout.layout_list_item, R.array.keyboard_picker_menu_title);
	}
	
	/**
	 * Same screen built from a menu array without the language entry.
	 */
	public static FragmentScreenKeyboardPicker createInstanceNoLanguage(){
        return new FragmentScreenKeyboardPicker(R.array.keyboard_picker_menu_no_language, R.layout.layout_list_item, R.array.keyboard_picker_menu_title);
    }
	
	/**
	 * Same screen built from the menu array for the input method settings variant.
	 */
	public static FragmentScreenKeyboardPicker createInstanceImeSettings(){
	    return new FragmentScreenKeyboardPicker(R.array.keyboard_picker_menu_ime_settings, R.layout.layout_list_item, R.array.keyboard_picker_menu_title);
	}
	
	public void onResume()
	{
		// The extras are refreshed before the base resume, so values changed in a sub-screen show
		// up on return.
		refreshExtras();
		super.onResume();
	}
	
	/**
	 * The type codes are 0 for classic, 1 for soft and 2 for abcdef, and refreshExtras maps them
	 * back to entries with the same numbers.
	 */
	public void chooseClassicKeyboard() {
        chooseInputMethod(0);
    }

	public void chooseSoftKeyboard() {
	    chooseInputMethod(1);
	}
	
	public void chooseAbcdefKeyboard() {
	    chooseInputMethod(2);
	}
	
	public void chooseKeyboardLanguage() {
        launchContextualMenuScreen(FragmentScreenKeyboardLanguage.createInstance());
	}
	
	/**
	 * The stored flag is inverted first, and isSuggestionsEnabled keeps the old value. The warning
	 * appears only when turning suggestions on while the Android input method state is not
	 * ENABLED. Example: old false, state not ENABLED, so true is stored and the warning screen
	 * opens while this menu stays open. In every other case the menu closes.
	 */
	public void toggleSuggestionsEnabled() {
        boolean isSuggestionsEnabled = ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(parent);
	    ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(parent, !isSuggestionsEnabled);
	    boolean showWarningPopup = false;
	    if (!isSuggestionsEnabled && ZoomKeyboardUtils.getAndroidImeState(parent) != ZoomKeyboardUtils.AndroidImeState.ENABLED) {
            showWarningPopup = true;
        }
	    if (showWarningPopup) {
	        launchContextualMenuScreen(FragmentZoomKeyboardSuggestionError.createInstance(parent));
	    } else {
	        parent.finishCurrentFragment();
	    }
	}
	
	/**
	 * The int is stored as given, with no range check. refreshExtras shows any value other than 1
	 * or 2 as the classic entry.
	 */
	public void chooseInputMethod(int inputMethodType) {
        ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(parent, inputMethodType);
        AnalyticsWrapper.updateCrashlyticsCustomKey(parent, AnalyticsWrapper.CrashlyticsGarlezaParamsKey.InputMethodType, "" + inputMethodType);
        parent.finishCurrentFragment();
	}
	
	public void refreshExtras()
	{
	    // The default is the classic entry, so stored values such as 0 or 7 both mark classic.
	    int selectedInputMethodResId = R.array.keyboard_picker_menu_classickeyboard;
		switch(ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(parent)) {
		    case 1:
		        selectedInputMethodResId = R.array.keyboard_picker_menu_softkeyboard;
		        break;
		    case 2:
	            selectedInputMethodResId = R.array.keyboard_picker_menu_abcdefkeyboard;
	            break;
		    default:
	            break;
		}
		if (selectedInputMethodResId > 0) {
		    String[] selectedExtra = getResources().getStringArray(R.array.list_item_selected);
		    setExtra(selectedInputMethodResId, " " + selectedExtra[0], " " + selectedExtra[1]);
		}
		// The language suffix is added only when createLocaleFromString returns non-null. The
		// first text uses localeToDisplay after " : " and the second uses localeToRead.
		Locale keyboardLanguage = LocaleUtils.createLocaleFromString(ParametersInstance.KEYBOARD_LANGUAGE(parent));
		if (keyboardLanguage != null) {
		    setExtra(R.array.keyboard_picker_menu_chooselanguage, " : " + LocaleUtils.localeToDisplay(keyboardLanguage), " " + LocaleUtils.localeToRead(keyboardLanguage));
		}
		boolean isSuggestionsEnabled = ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(parent);
		// The suggestions entry always gets a suffix, and the same enabled or disabled word is
		// used for both texts.
		String suggestionsEnabledExtra = getResources().getString(isSuggestionsEnabled ? R.string.generic_word_enabled : R.string.generic_word_disabled);
		setExtra(R.array.keyboard_picker_menu_suggestions, " : " + suggestionsEnabledExtra, " " + suggestionsEnabledExtra);
	}
	
	@Override
    public boolean isAutoFillList() {
	    return true;
	}
}
