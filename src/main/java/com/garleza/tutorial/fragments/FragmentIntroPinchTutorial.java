/*
 * Shows a tutorial page with a top message, an animated pinch demonstration and a bottom message.
 * buildView creates the AnimatorWarper and places its image view between the two texts. onResume
 * starts the warper and then configures the animation; onPause stops and clears it, and onDestroy
 * destroys it. Each lifecycle method dereferences animatorWarper without a null check, so
 * buildView must have run before onResume.
 */
package com.garleza.tutorial.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.ui.animation.Animator;
import com.garleza.ui.animation.AnimatorWarper;
import com.garleza.ui.animation.text.AnimationText;
import com.garleza.ui.animation.text.TextValue;
import com.garleza.ui.animation.util.preset.PinchHand;
import com.garleza.ui.animation.vectorial.VectorialPaper;

import java.util.List;

/**
 * Intro tutorial page showing the pinch gesture
 *
 */

public class FragmentIntroPinchTutorial extends AbstractFragmentTutorialMultiContent {
    public FragmentIntroPinchTutorial() {
    }

    public FragmentIntroPinchTutorial(int titleArrayId, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        // Passes the title array id, the step index and the step list to the superclass.
        super(titleArrayId, currentStepIndex, tutorialSteps);
    }

    /**
     * Default fragment creator
     *
     */
    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return FragmentIntroPinchTutorial.createInstance(context, currentStepIndex, tutorialSteps);
        }
    }

    public static FragmentIntroPinchTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        // Every instance built here uses the same intro pinch title array.
        return new FragmentIntroPinchTutorial(R.array.garleza_settings_tutorial_intropinch_title_array, currentStepIndex, tutorialSteps);
    }

    /**
     * Created in buildView and shared by the lifecycle methods and pinchAnimation.
     */
    private AnimatorWarper animatorWarper;

    @Override
    public void onResume() {
        super.onResume();
        // pinchAnimation runs after start on every resume, so each resume adds a new text and hand
        // animation after the previous pause called stop and clearAll.
        animatorWarper.start();
        pinchAnimation();
    }

    @Override
    public void onPause() {
        // The warper is stopped before it is cleared, and the superclass is paused last.
        animatorWarper.stop();
        animatorWarper.clearAll();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The warper is destroyed before the superclass's onDestroy runs.
        animatorWarper.destroy();
        super.onDestroy();
    }

    @Override
    public View buildView() {
        LinearLayout mainLayout = new LinearLayout(parent);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView message = new TextView(parent);
        message.setText(R.string.garleza_settings_tutorial_intropinch_messageTop);
        mainLayout.addView(message);

        animatorWarper = new AnimatorWarper(parent);
        // The warper's buffered image view displays the animation between the two messages.
        mainLayout.addView(animatorWarper.getBufferedImageView());

        TextView message2 = new TextView(parent);
        message2.setText(R.string.garleza_settings_tutorial_intropinch_messageBottom);
        mainLayout.addView(message2);


        return mainLayout;
    }

    /**
     * Configure the animation for the pinch text demo
     */
    private void pinchAnimation() {
        // Getting the keyframe animation frameworks and animator
        VectorialPaper vectorialPaper = animatorWarper.getVectorialPaper();   // The core paper layer
        // Text keyframes go to this animator, and the paper holding the hand is added to it as
        // well.
        Animator animator = animatorWarper.getAnimator();                      // Animator

        // Animating the 3 characters within the same class instance, as if it was a string
        AnimationText animationText = new AnimationText("ABC");
        // Keyframes of the text, then add it to the animator
        animationText.defineFrame(0, new TextValue(-1, 0.25f, 0.3f, 0.25f));
        // Frame 25 changes the second value from 0.25 to 0.12 and frame 50 restores it, so over 50
        // frames the text moves one way and back, ending where it started.
        animationText.defineFrame(25, new TextValue(-1, 0.12f, 0.3f, 0.25f));
        animationText.defineFrame(50, new TextValue(-1, 0.25f, 0.3f, 0.25f));
        animator.addAnimation(animationText);

        // Pinch hand animated over the same frames
        PinchHand pinchHand = new PinchHand(vectorialPaper, 0.12d, 0d, 0.85d);
        // Animates the hand over frames 0 to 50, the same span as the text keyframes, so the two
        // move together.
        pinchHand.pinchAnimate(0, 50);

        // Add the vectorialPaper
        animator.addAnimation(vectorialPaper);
    }

}
