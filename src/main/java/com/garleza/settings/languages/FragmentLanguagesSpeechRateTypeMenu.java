/*
 * The speech rate menu. On the Garleza ROM, createInstance builds a menu that offers all rates,
 * the main rate and the reading rate. Elsewhere it returns the rate chooser directly. Each resume
 * shows the main and reading rates as whole percentages, with suffixes from a string array.
 */
package com.garleza.settings.languages;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

public class FragmentLanguagesSpeechRateTypeMenu extends FragmentScreenListMenu {
    private static final String TAG = FragmentLanguagesSpeechRateTypeMenu.class.getSimpleName();

    public FragmentLanguagesSpeechRateTypeMenu() { }

    public FragmentLanguagesSpeechRateTypeMenu(int menuArray,int layoutItem, int titleArray) {
        super(menuArray, layoutItem, titleArray);
    }

    /**
     * Only the Garleza ROM gets this menu. Elsewhere the chooser for DYNAMIC_PITCH opens
     * directly, the same one changeSpeechRateAll launches, hence the FragmentScreen return type.
     */
    public static FragmentScreen createInstance(Context ctx) {
        if (UtilityBox.isGarlezaRom(ctx)) {
            return new FragmentLanguagesSpeechRateTypeMenu(R.array.garleza_settings_settings_languages_speechrate_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_languages_speechrate_title);
        } else {
            return FragmentLanguagesChooseSpeechRate.createInstance(GarlezaParameters.DYNAMIC_PITCH);
        }
    }

    @Override
    public void onResume() {
        // Refreshing before the base resume shows a rate that was just changed in the chooser.
        refreshExtras();
        super.onResume();
    }

    public void refreshExtras(){
        int currentValue;
        // Index 0 is the shown suffix and index 1 the spoken suffix, so the array needs at least
        // two entries.
        String[] percentScreenReader = this.parent.getResources().getStringArray(R.array.garleza_settings_settings_languages_percent);

        // get main speech rate percent value
        currentValue = Math.round(ParametersInstance.MENU_RATE(parent)*100.0f);
        // The stored rate is a factor turned into a rounded percent. For example, 1.25 gives
        // round(125.0) = 125 and " : 125" plus the suffix; 0.999 gives 99.9, which rounds to 100.
        setExtra(R.array.garleza_settings_settings_languages_speechrate_main, " : " + currentValue + percentScreenReader[0], " " + currentValue + percentScreenReader[1]);

        // get reading speech rate percent value
        currentValue = Math.round(ParametersInstance.DYNAMIC_RATE(parent)*100.0f);
        setExtra(R.array.garleza_settings_settings_languages_speechrate_reading, " : " + currentValue + percentScreenReader[0], " " + currentValue + percentScreenReader[1]);
    }

    public void changeSpeechRateAll() {
        // The chooser is bound to DYNAMIC_PITCH, the same key used in createInstance outside the
        // Garleza ROM.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseSpeechRate.createInstance(GarlezaParameters.DYNAMIC_PITCH), true);
    }

    public void changeSpeechRateMain() {
        // The main and reading entries open the same chooser, bound to MENU_RATE or DYNAMIC_RATE.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseSpeechRate.createInstance(GarlezaParameters.MENU_RATE), true);
    }

    public void changeSpeechRateReading() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseSpeechRate.createInstance(GarlezaParameters.DYNAMIC_RATE), true);
    }

}
