/*
 * The root menu of the language settings. createInstance chooses the menu array depending on
 * whether the device runs the Garleza ROM. Each resume rewrites the extra text beside the entries
 * from the stored settings. The change* methods each push a sub-screen through launchNewFragment.
 */
package com.garleza.settings.languages;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentScreenKeyboardLanguage;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.Locale;

public class FragmentLanguagesMainMenu extends FragmentScreenListMenu {
    private static final String TAG = FragmentLanguagesMainMenu.class.getSimpleName();

    public FragmentLanguagesMainMenu() { }

    public FragmentLanguagesMainMenu(int menuArray,int layoutItem, int titleArray) {
        super(menuArray, layoutItem, titleArray);
    }

    public static FragmentLanguagesMainMenu createInstance(Context ctx) {
        int resLanguageMenu=R.array.garleza_settings_settings_languages_menu;
        // Outside the Garleza ROM the _100zoom menu array is used instead.
        if (!UtilityBox.isGarlezaRom(ctx)) {
            resLanguageMenu= R.array.garleza_settings_settings_languages_menu_100zoom;
        }

        return new FragmentLanguagesMainMenu(resLanguageMenu, R.layout.layout_list_item, R.array.garleza_settings_settings_languages_title);
    }

    @Override
    public void onResume() {
        // Refreshing on every resume shows values that were changed in the sub-screens this menu
        // opens.
        refreshExtras();
        super.onResume();
    }

    public void refreshExtras(){
        Locale localeCurrent;

        // Each extra has a display form " : X" and a spoken form " X". A stored "fr_FR", for
        // example, is shown as " : " plus language and "(country)" from localeToDisplay, and read
        // as language then country.
        localeCurrent = LocaleUtils.createLocaleFromString(ParametersInstance.MENU_LANGUAGE(parent));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_mainvoice, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }

        // The voice recognition entry uses displayName for both the shown and the spoken text. It
        // is left unchanged when no current language is returned.
        VoiceRecognitionUtils.VoiceRecoInfo voiceRecoInfo= VoiceRecognitionUtils.getCurrentVoiceRecognitionLanguage(this.parent);
        if (voiceRecoInfo != null) {
            setExtra(R.array.garleza_settings_settings_languages_voicerecognition, " : " + voiceRecoInfo.displayName, " " + voiceRecoInfo.displayName);
        }

        localeCurrent = LocaleUtils.createLocaleFromString(ParametersInstance.KEYBOARD_LANGUAGE(parent));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_keyboard, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }

        // The Android voice extra is the default TTS language of the default TTS engine, both read
        // from the global system settings.
        localeCurrent = LocaleUtils.createLocaleFromString(getGarlezaGlobalSystemSettings().TextToSpeech_Settings.getDefaultTtsLanguageForEngine(
                getGarlezaGlobalSystemSettings().TextToSpeech_Settings.getDefaultTtsEngine()
        ));
        if (localeCurrent != null) {
            setExtra(R.array.garleza_settings_settings_languages_androidvoice, " : " + LocaleUtils.localeToDisplay(localeCurrent), " " + LocaleUtils.localeToRead(localeCurrent));
        }
    }

    public void changeMainVoice() {
        // The main voice and the Android voice (changeAndroidVoice) open the same locale chooser.
        // The parameter key passed in decides which setting it edits.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesChooseLocale.createInstance(this.parent,GarlezaParameters.MENU_LANGUAGE), true);
    }

    public void changeReadingVoices() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesReadingVoiceMenu.createInstance(), true);
    }

    public void changeVoiceRecognitionLanguage() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesChooseVoiceRecognition.createInstance(this.parent), true);
    }

    public void changeKeyboardLanguage() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenKeyboardLanguage.createInstance(), true);
    }

    public void changeSpeechRate() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesSpeechRateTypeMenu.createInstance(this.parent), true);
    }

    public void changeAndroidVoice() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseLocale.createInstance(this.parent,GarlezaParameters.T2S_LANGUAGE_CUSTOM), true);
    }
}
