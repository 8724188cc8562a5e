/*
 * Lists every tutorial step with the name sent to analytics and the creator that builds its
 * screen. getTutorialStepsForIntent picks the ordered step list for a launch, getScreen delegates
 * screen building to the step's creator, and getTrackedScreenName supplies the name used by
 * TutorialUtils when logging. Steps marked deprecated stay defined but appear in neither list that
 * getTutorialStepsForIntent returns.
 */
package com.garleza.tutorial.utils;

import android.content.Context;
import android.content.Intent;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.animations.fullscreen.AnimatedCenterToCornerTranslatePoint;
import com.garleza.tutorial.animations.fullscreen.AnimatedTopToBottomTranslatePoint;
import com.garleza.tutorial.animations.fullscreen.FullScreenAnimationSet;
import com.garleza.tutorial.fragments.FragmentColorThemeTutorial;
import com.garleza.tutorial.fragments.FragmentExtraZoomTutorial;
import com.garleza.tutorial.fragments.FragmentGenericTextViewTutorial;
import com.garleza.tutorial.fragments.FragmentHomeTutorial;
import com.garleza.tutorial.fragments.FragmentIntroPinchTutorial;
import com.garleza.tutorial.fragments.FragmentVocalizeTutorial;
import com.garleza.tutorial.fragments.unused.FragmentColorThemeOldTutorial;
import com.garleza.tutorial.fragments.unused.FragmentEnableVoiceTutorial;
import com.garleza.tutorial.fragments.unused.FragmentEndTutorial;
import com.garleza.tutorial.fragments.unused.FragmentHomeButtonsTutorial;
import com.garleza.tutorial.fragments.unused.FragmentIntroTutorial;
import com.garleza.tutorial.fragments.unused.FragmentLongClickTutorial;

import java.util.Arrays;
import java.util.List;

/**
 * The first constructor argument is the tracked screen name, not the step's title; several steps
 * share one, e.g. ExtraZoomOld and ExtraZoom both log as "CZ Plus".
 */
public enum TutorialStep {
    @Deprecated Intro("Intro", new FragmentIntroTutorial.Creator()),
    IntroPinch("Intro + Pinch", new FragmentIntroPinchTutorial.Creator()),
    HomeIcons("App description", new FragmentHomeTutorial.Creator()),

    @Deprecated ExtraZoomOld("CZ Plus", new FragmentGenericTextViewTutorial.Creator(
            R.array.garleza_settings_tutorial_extrazoom_title,
            R.array.garleza_settings_tutorial_extrazoom
    )),
    ExtraZoom("CZ Plus", new FragmentExtraZoomTutorial.Creator()),

    @Deprecated TextSize("Text Size", new FragmentGenericTextViewTutorial.Creator(
            R.array.garleza_settings_tutorial_textsize_title,
            R.array.garleza_settings_tutorial_textsize,
            new FullScreenAnimationSet(
                new AnimatedCenterToCornerTranslatePoint(AnimatedCenterToCornerTranslatePoint.Direction.LeftBottom),
                new AnimatedCenterToCornerTranslatePoint(AnimatedCenterToCornerTranslatePoint.Direction.RightTop)
            )
    )),
    @Deprecated ColorThemeOld("Color Theme", new FragmentColorThemeOldTutorial.Creator()),
    ColorTheme("Color Theme", new FragmentColorThemeTutorial.Creator()),

    @Deprecated VocalizeOld("Vocalize", new FragmentGenericTextViewTutorial.Creator(
            R.array.garleza_settings_tutorial_vocalize_title,
            R.array.garleza_settings_tutorial_vocalize,
            new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040")
                .addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE)
                .buildAsList(),
            new FullScreenAnimationSet(
                new AnimatedTopToBottomTranslatePoint(-0.15f),
                new AnimatedTopToBottomTranslatePoint(0.15f)
            )
    )),
    Vocalize("Vocalize", new FragmentVocalizeTutorial.Creator()),

    @Deprecated EnableVoice("Enable Voice ?", new FragmentEnableVoiceTutorial.Creator()),

    @Deprecated LongClick("Long Click", new FragmentGenericTextViewTutorial.Creator(
            R.array.garleza_settings_tutorial_longclick_title,
            R.array.garleza_settings_tutorial_longclick
    )),
    @Deprecated LongClickTest("Long Click Test", new FragmentLongClickTutorial.Creator()),

    @Deprecated HomeTextScreenButtons("Home Screen Buttons", new FragmentHomeButtonsTutorial.Creator()),

    End("End", new FragmentEndTutorial.Creator()),
    /**
     * EndDEV has no creator, so getScreen returns null for it, which TutorialUtils treats the same
     * as running past the last step.
     */
    EndDEV("End + Long Click", null)
    ;

    /**
     * Both fields are overwritten by the constructor; every constant shown passes a non-null name.
     */
    private String trackedScreenName = "";
    private TutorialScreenCreator creator = null;

    TutorialStep(String trackedScreenName, TutorialScreenCreator creator) {
        this.trackedScreenName = trackedScreenName;
        this.creator = creator;
    }

    /**
     * A complete-tutorial intent yields five steps, any other yields three, e.g. an intent whose
     * action is neither ACTION_MAIN nor the complete-tutorial action gives IntroPinch, HomeIcons,
     * ExtraZoom.
     */
    public static List<TutorialStep> getTutorialStepsForIntent(Intent intent) {
        List<TutorialStep> tutorialSteps;
        if (TutorialUtils.isCompleteTutorial(intent)) {
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove steps from
            // it.
            tutorialSteps = Arrays.asList(IntroPinch, ColorTheme, Vocalize, ExtraZoom, End);
        } else {
            tutorialSteps = Arrays.asList(IntroPinch, HomeIcons, ExtraZoom);
        }
        return tutorialSteps;
    }


    /**
     * Returns null when the step has no creator; currentStep and tutorialSteps are passed through
     * so the screen can find its successor.
     */
    public FragmentScreen getScreen(Context context, int currentStep, List<TutorialStep> tutorialSteps) {
        FragmentScreen fragmentScreen = null;

        if (creator != null) {
            fragmentScreen = creator.buildTutorialScreen(context, currentStep, tutorialSteps);
        }

        return fragmentScreen;
    }

    /**
     * The enum constant name is used only when the stored name is null.
     */
    public String getTrackedScreenName() {
        // Fall back to the enum name when no tracked name is set
        return trackedScreenName != null ? trackedScreenName : this.name();
    }
}
