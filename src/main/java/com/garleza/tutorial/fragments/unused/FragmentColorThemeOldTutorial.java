/*
 * A list tutorial step that lets the user pick a colour theme. initContent builds one
 * ColorThemeInfo per style name, with its colours and a display label, and hands them to the
 * adapter along with the stored theme. Tapping a theme row saves that theme to the parameters,
 * marks it in the adapter and refreshes the screen. OK moves to the next step whatever row is
 * selected.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.tutorial.fragments.AbstractFragmentTutorialList;
import com.garleza.tutorial.utils.ColorThemeInfo;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentColorThemeOldTutorial extends AbstractFragmentTutorialList {

    public FragmentColorThemeOldTutorial() {
        super();
    }

    public FragmentColorThemeOldTutorial(ColorThemeAdapter adapter, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(adapter, R.array.garleza_settings_tutorial_colortheme_title, currentStepIndex, tutorialSteps);
    }

    public static FragmentColorThemeOldTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {

        ColorThemeAdapter adapter = new ColorThemeAdapter(context);

        return new FragmentColorThemeOldTutorial(adapter, currentStepIndex, tutorialSteps);
    }

    @Override
    public void initContent() {
        String message = getString(R.string.garleza_settings_tutorial_colortheme);

        // Style names come from UtilityBox.getresourceList with the "main_" argument. Below, they
        // are matched against dotted names such as "main.WhiteBlack".
        List<String> themeList = UtilityBox.getresourceList(R.style.class, "main_");

        ArrayList<ColorThemeInfo> themeInfos = new ArrayList<ColorThemeInfo>();

        for (String theme : themeList) {
            int textColor = GarlezaThemeUtils.getForegroundColor(parent, theme);

            int backgroundColor = GarlezaThemeUtils.getBackgroundColor(parent, theme);

            // Any name that matches none of the three checks below is labelled yellow on black.
            int themeLabelResId = R.string.garleza_settings_screen_colortheme_yellowonblack_display;
            if ("main.WhiteBlack".equals(theme)) {
                themeLabelResId = R.string.garleza_settings_screen_colortheme_whiteonblack_display;
            } else if ("main.BlackWhite".equals(theme)) {
                themeLabelResId = R.string.garleza_settings_screen_colortheme_blackonwhite_display;
            } else if ("main.YellowBlue".equals(theme)) {
                themeLabelResId = R.string.garleza_settings_screen_colortheme_yellowonblue_display;
            }
            // Only the label is chosen by name. The colours are read from the theme itself above.
            String themeLabel = getResources().getString(themeLabelResId);

            themeInfos.add(new ColorThemeInfo(theme, textColor, backgroundColor, themeLabel));
        }
        // The stored theme goes in as the current theme, so its row is marked on first display.
        getAdapter().setContent(message, themeInfos, ParametersInstance.THEME(parent));
    }

    @Override
    public void onResume() {
        // Re-read before super.onResume, so the selection mark follows the stored setting each
        // time the screen returns.
        getAdapter().setCurrentTheme(ParametersInstance.THEME(parent));
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // The message row gives null, so clicks on it do nothing.
        ColorThemeInfo colorThemeInfo = getAdapter().getColorThemeInfo(position);
        if (colorThemeInfo != null) {
            ParametersInstance.THEME(parent, colorThemeInfo.themeName);
            // After a change, the cursor goes back to row 0, the message row, before the UI is
            // refreshed.
            setIndexCursor(0);
            getAdapter().setCurrentTheme(colorThemeInfo.themeName);
            refreshUi();
        }
    }

    @Override
    public void onPressOk(int position) {
        goToNextStep();
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public ColorThemeAdapter getAdapter() {
        // Narrows to the adapter type that the adapter constructor receives.
        return (ColorThemeAdapter) super.getAdapter();
    }

    @Override
    public boolean setDividerVisible() {
        return true;
    }

    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return createInstance(context, currentStepIndex, tutorialSteps);
        }
    }

}
