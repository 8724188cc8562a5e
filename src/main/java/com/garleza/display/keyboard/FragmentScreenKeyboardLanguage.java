/*
 * A list menu screen that shows the keyboard languages, marks the stored one as selected, and
 * stores a new one. On resume, refreshExtra reads the stored language and attaches the "selected"
 * suffixes to the matching language entry. Each changeLangXx method passes a fixed code to
 * changeLang, which saves the preference, reports it to Crashlytics and closes the screen.
 */
package com.garleza.display.keyboard;

import com.garleza.R;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.tracking.AnalyticsWrapper;

/** Menu to choose keyboard language */
public class FragmentScreenKeyboardLanguage extends FragmentScreenListMenu {

	@SuppressWarnings("unused")
	private static final String TAG = FragmentScreenKeyboardLanguage.class
			.getSimpleName();
	
	public FragmentScreenKeyboardLanguage() {
	    super();
	}
	
	public FragmentScreenKeyboardLanguage(int menuId, int menuLayoutId,
            int titleId) {
	    super(menuId, menuLayoutId, titleId);
    }
	
	public static FragmentScreenKeyboardLanguage createInstance() {
	    return new FragmentScreenKeyboardLanguage(R.array.keyboard_picker_languages_menu, R.layout.layout_list_item, R.array.keyboard_picker_languages_title);
	}
	
	public void onResume()
	{
		// refreshExtra runs first so the selected marker is set before the base class's onResume
		// runs.
		refreshExtra();
		super.onResume();
	}
	
	public void refreshExtra()
	{
	    // Matching is by prefix, so a stored value such as "fr_CA" still marks the French entry.
	    // Any value that starts with none of the listed codes, including an empty one, marks the
	    // English entry.
	    final String lang = ParametersInstance.KEYBOARD_LANGUAGE(parent);
	    // This array needs at least two entries. Index 0 and index 1 become the two suffix strings
	    // passed to setExtra, each with a leading space.
	    String[] selectedMessage = parent.getResources().getStringArray(R.array.list_item_selected);
		if(lang.startsWith("fr"))
			setExtra(R.array.keyboard_picker_languages_fr, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("es"))
            setExtra(R.array.keyboard_picker_languages_es, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("de"))
            setExtra(R.array.keyboard_picker_languages_de, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("pt"))
            setExtra(R.array.keyboard_picker_languages_pt, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("nl"))
            setExtra(R.array.keyboard_picker_languages_nl, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("it"))
            setExtra(R.array.keyboard_picker_languages_it, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("da"))
            setExtra(R.array.keyboard_picker_languages_da, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("fi"))
            setExtra(R.array.keyboard_picker_languages_fi, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("nb"))
            setExtra(R.array.keyboard_picker_languages_nb, " " + selectedMessage[0], " " + selectedMessage[1]);
        else if(lang.startsWith("sv"))
            setExtra(R.array.keyboard_picker_languages_sv, " " + selectedMessage[0], " " + selectedMessage[1]);
		else
			setExtra(R.array.keyboard_picker_languages_en, " " + selectedMessage[0], " " + selectedMessage[1]);
	}
	
	/**
	 * The code passed here is what refreshExtra later matches by prefix, so each code must keep a
	 * matching branch there.
	 */
	public void changeLangFr()
	{
	    changeLang("fr");
	}
    public void changeLangEn()
    {
        changeLang("en");
    }
    public void changeLangEs()
    {
        changeLang("es");
    }
    public void changeLangPt()
    {
        changeLang("pt");
    }
    public void changeLangDe()
    {
        changeLang("de");
    }
    public void changeLangNl()
    {
        changeLang("nl");
    }
    public void changeLangIt()
    {
        changeLang("it");
    }
    public void changeLangDa()
    {
        changeLang("da");
    }
    public void changeLangFi()
    {
        changeLang("fi");
    }
    public void changeLangNb()
    {
        changeLang("nb");
    }
    public void changeLangSv()
    {
        changeLang("sv");
    }
    
    /**
     * The preference is written before the fragment closes. The picker screen that opens this one
     * re-reads KEYBOARD_LANGUAGE in its onResume, so it shows the new value when it comes back.
     */
    protected void changeLang(final String language) {
        ParametersInstance.KEYBOARD_LANGUAGE(parent, language);
        AnalyticsWrapper.updateCrashlyticsCustomKey(parent, AnalyticsWrapper.CrashlyticsGarlezaParamsKey.KeyboardLanguage, language);
        parent.finishCurrentFragment();
    }

	@Override
    public boolean isAutoFillList() {
        return true;
    }
    
}
