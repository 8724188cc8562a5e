/*
 * A menu of the three reading voices, backed by the T2S_LANGUAGE_1 to T2S_LANGUAGE_3 settings. On
 * each resume, the current locale of each slot is written beside its entry in shown and spoken
 * form. Each changeVoiceN opens the shared locale chooser bound to its slot's parameter.
 */
package com.garleza.settings.languages;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;

import java.util.Locale;

public class FragmentLanguagesReadingVoiceMenu extends FragmentScreenListMenu {
    private static final String TAG = FragmentLanguagesReadingVoiceMenu.class.getSimpleName();

    public FragmentLanguagesReadingVoiceMenu() { }

    public FragmentLanguagesReadingVoiceMenu(int menuArray,int layoutItem, int titleArray) {
        super(menuArray, layoutItem, titleArray);
    }

    public static FragmentLanguagesReadingVoiceMenu createInstance() {
        return new FragmentLanguagesReadingVoiceMenu(R.array.garleza_settings_settings_languages_readingvoices_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_languages_readingvoices_title);
    }

    @Override
    public void onResume() {
        // Extras are set before the base resume, so a voice changed in the chooser is shown on
        // return.
        refreshExtras();
        super.onResume();
    }

    public void refreshExtras(){
        Locale localeCurrent;

        // The three slots follow the same pattern: parse the stored code, then set " : " plus the
        // display form and " " plus the spoken form on the matching option.
        localeCurrent = LocaleUtils.createLocaleFromString(ParametersInstance.T2S_LANGUAGE_1(parent));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_readingvoices_opt1, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }

        localeCurrent = LocaleUtils.createLocaleFromString(ParametersInstance.T2S_LANGUAGE_2(parent));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_readingvoices_opt2, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }

        localeCurrent = LocaleUtils.createLocaleFromString(ParametersInstance.T2S_LANGUAGE_3(parent));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_readingvoices_opt3, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    public void changeVoice1() {
        // The parameter key passed to the shared chooser decides which of the three slots is
        // written.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesChooseLocale.createInstance(this.parent,GarlezaParameters.T2S_LANGUAGE_1), true);
    }

    public void changeVoice2() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseLocale.createInstance(this.parent,GarlezaParameters.T2S_LANGUAGE_2), true);
    }

    public void changeVoice3() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseLocale.createInstance(this.parent,GarlezaParameters.T2S_LANGUAGE_3), true);
    }
}
