/*
 * A tutorial step that shows a tappable copy of the vocalize key, two instruction messages, and a
 * looping animation of two fingers scrolling over a screenshot. buildView builds the whole layout
 * in code and is the only place that assigns vocalizeButtonView and animationFrame. onCreateView,
 * onResume and onPause all use those fields, so the superclass must have run buildView before any
 * of them. A tap on the key is passed to handleKeyEvent as a VOCALIZE event, and the animation
 * runs only while the fragment is resumed.
 */
package com.garleza.tutorial.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.tutorial.animations.view.AnimationFrame;
import com.garleza.tutorial.animations.view.AnimationFrame.AnimationComponent;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.utilities.GarlezaKeyboardTheme;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentVocalizeTutorial extends AbstractFragmentTutorialMultiContent {

    /**
     * Assigned in buildView. setNavKeyboardCustomLabelForKey writes into it, so that override must
     * not see a VOCALIZE key before buildView has created the view.
     */
    private TextView vocalizeButtonView = null;
    /**
     * Created in buildView. The lifecycle methods start and stop it without a null check.
     */
    private AnimationFrame animationFrame = null;

    public FragmentVocalizeTutorial() {
        super();
    }

    public FragmentVocalizeTutorial(int title, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(title, currentStepIndex, tutorialSteps);
    }

    /**
     * The title is always the vocalize tutorial title array. The step index and the step list go
     * straight to the superclass.
     */
    public static FragmentVocalizeTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        return new FragmentVocalizeTutorial(R.array.garleza_settings_tutorial_vocalize_title, currentStepIndex,
                tutorialSteps);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume and stopped in onPause, so the endless scroll animation only
        // runs while the screen is in front.
        animationFrame.startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        animationFrame.stopAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The theme is read from the parent on each view creation, so the on-screen key takes the
        // current keyboard background and text colour.
        GarlezaKeyboardTheme keyboardTheme = GarlezaKeyboardTheme.buildCurrentKeyboardTheme(parent);

        vocalizeButtonView.setBackground(keyboardTheme.getDefaultKeyBackgroundDrawable());
        vocalizeButtonView.setTextColor(keyboardTheme.getDefaultKeyTextColor());
        // The size comes from the keyboard zoom setting, not from the message text size.
        vocalizeButtonView.setTextSize(ParametersInstance.ZOOM_KEYBOARD_TEXTSIZE(parent));
        return view;
    }

    @Override
    public View buildView() {
        LinearLayout mainLayout = new LinearLayout(parent);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView message = new TextView(parent);
        message.setText(R.string.garleza_settings_tutorial_vocalize2_messageTop);
        mainLayout.addView(message);

        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParam.gravity = Gravity.CENTER;
        vocalizeButtonView = new TextView(parent);
        vocalizeButtonView.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(parent));
        // Called through the override so the glyph reaches both the superclass and this button. It
        // must follow the TextView creation above, or the override would write into null.
        setNavKeyboardCustomLabelForKey(KeyboardEventEnum.VOCALIZE, "\uE048");
        vocalizeButtonView.setLayoutParams(buttonLayoutParam);
        // Clicks go through the inner listener to handleKeyEvent as a VOCALIZE event.
        vocalizeButtonView.setOnClickListener(new VocalizeButtonOnClickListener());
        setNotAdjustedViews(vocalizeButtonView);
        mainLayout.addView(vocalizeButtonView);

        TextView message2 = new TextView(parent);
        message2.setText(R.string.garleza_settings_tutorial_vocalize2_messageMiddle);
        mainLayout.addView(message2);

        animationFrame = new AnimationFrame(parent);

        ImageView animationBackground = new ImageView(parent);
        animationBackground.setImageResource(R.drawable.tutorial_screenshot_sms);

        FrameLayout.LayoutParams animationBackgroundLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        animationBackgroundLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // No animation is passed for the screenshot. Its top-left gravity pins it under the moving
        // finger image.
        AnimationComponent backgroundAnimation = new AnimationComponent(animationBackground, null, animationBackgroundLayoutParams);

        ImageView twoFingersView = new ImageView(parent);
        twoFingersView.setImageResource(R.drawable.two_fingers_scroll);

        // All four values are fractions of the parent frame. X stays at 0.1 of the width, while Y
        // goes from 0.2 to 0.5 of the height. In a frame 1000 px tall, the fingers slide from 200
        // px down to 500 px.
        Animation scrollDownAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.1f, TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        // The scroll waits 500 ms, then takes 3000 ms per pass. It restarts from the top and
        // repeats without end, easing in and out.
        scrollDownAnimation.setStartOffset(500);
        scrollDownAnimation.setDuration(TimeUnit.SECONDS.toMillis(3));
        scrollDownAnimation.setRepeatMode(TranslateAnimation.RESTART);
        scrollDownAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        scrollDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        FrameLayout.LayoutParams scrollAnimationLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollAnimationLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        AnimationComponent scrollTwoFingersAnimation = new AnimationComponent(twoFingersView, scrollDownAnimation, scrollAnimationLayoutParams);

        animationFrame.setAnimationComponents(backgroundAnimation, scrollTwoFingersAnimation);
        animationFrame.getView().setBackgroundColor(Color.BLACK);

        final DisplayMetrics metrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The frame height is 65% of the longer screen side, so it is the same in both
        // orientations. On a 1080×1920 display this gives round(0.65 × 1920) = 1248 px.
        int height = Math.round(0.65f * Math.max(metrics.widthPixels, metrics.heightPixels));

        LinearLayout.LayoutParams animationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        animationLayoutParams.gravity = Gravity.CENTER;
        mainLayout.addView(animationFrame.getView(), animationLayoutParams);
        return mainLayout;
    }

    @Override
    public void setNavKeyboardCustomLabelForKey(KeyboardEventEnum keyEvent, String customLabel) {
        super.setNavKeyboardCustomLabelForKey(keyEvent, customLabel);
        if (keyEvent == KeyboardEventEnum.VOCALIZE) {
            // Two spaces on each side widen the key background around the glyph.
            String vocalizeButtonLabel = "  " + customLabel + "  ";
            vocalizeButtonView.setText(vocalizeButtonLabel);
        }
    }

    /**
     * An inner class, so it can reach the fragment's handleKeyEvent.
     */
    private class VocalizeButtonOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            handleKeyEvent(KeyboardEventEnum.VOCALIZE);
        }
    }

    /**
     * Builds this step through the TutorialScreenCreator interface, passing its arguments on to
     * createInstance.
     */
    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return createInstance(context, currentStepIndex, tutorialSteps);
        }
    }
}
