package com.garleza.tutorial.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.tutorial.animations.fullscreen.AbstractFullScreenAnimation;
import com.garleza.tutorial.utils.AnimationUtils;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Generic fragment to handle display of text and animation in the tutorials.
 *
 */

public class FragmentGenericTextViewTutorial extends AbstractFragmentTutorialTextView {

    /**
     * Default creator, using titleArrayId and messageArrayId to identify which text to show
     *
     */
    public static class Creator implements TutorialScreenCreator {
        /**
         * Every constructor assigns these fields, so the default values are never used.
         */
        protected int titleArrayId = -2;
        protected int messageArrayId = -1;
        List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards = null;
        protected AbstractFullScreenAnimation animatedView = null;

        /**
         * Require specific string arrays for the text of the title and the message
         *
         * @param titleArrayId   the res id of the string array containing the title
         * @param messageArrayId the res id of the string array containing the message
         */
        public Creator(int titleArrayId, int messageArrayId, List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards, AbstractFullScreenAnimation animatedView) {
            this.titleArrayId = titleArrayId;
            this.messageArrayId = messageArrayId;
            this.navigationKeyboards = navigationKeyboards;
            this.animatedView = animatedView;
        }

        /**
         * Require specific string arrays for the text of the title and the message, and an animated view to display when appropriate
         *
         * @param titleArrayId   the res id of the string array containing the title
         * @param messageArrayId the res id of the string array containing the message
         * @param animatedView   An instance of the view class that will handle the animation
         */
        public Creator(int titleArrayId, int messageArrayId, AbstractFullScreenAnimation animatedView) {
            this(titleArrayId, messageArrayId, null, animatedView);
        }

        public Creator(int titleArrayId, int messageArrayId) {
            this(titleArrayId, messageArrayId, null, null);
        }

        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            // Every fragment built by this creator shares the same keyboard list and animated view
            // instance.
            return new FragmentGenericTextViewTutorial(titleArrayId, messageArrayId, navigationKeyboards, animatedView, currentStepIndex, tutorialSteps);
        }
    }

    protected int messageArrayId = -1;
    protected List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards = null;
    protected AbstractFullScreenAnimation animatedView = null;

    /**
     * This constructor leaves messageArrayId at -1.
     */
    public FragmentGenericTextViewTutorial() {
    }

    /**
     * Full constructor
     *
     * @param titleArrayId        the res id of the string array containing the title
     * @param messageArrayId      the res id of the string array containing the message text
     * @param navigationKeyboards the list of navigation keyboards to display, null for default one
     * @param animatedView        An instance of the view class that will handle the animation. Null to avoid it.
     * @param currentStepIndex    the current index in the tutorial list, from 0
     * @param tutorialSteps       list of the tutorial steps
     */
    public FragmentGenericTextViewTutorial(int titleArrayId, int messageArrayId, List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards, AbstractFullScreenAnimation animatedView, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        // Null keyboards mean the parent's default keyboards. A null animatedView means no
        // animation.
        super(titleArrayId, currentStepIndex, tutorialSteps);
        this.messageArrayId = messageArrayId;
        this.navigationKeyboards = navigationKeyboards;
        this.animatedView = animatedView;
    }

    /**
     * Full constructor with default keyboard only
     *
     * @param titleArrayId     the res id of the string array containing the title
     * @param messageArrayId   the res id of the string array containing the message text
     * @param currentStepIndex the current index in the tutorial list, from 0
     * @param tutorialSteps    list of the tutorial steps
     */
    public FragmentGenericTextViewTutorial(int titleArrayId, int messageArrayId, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        this(titleArrayId, messageArrayId, null, null, currentStepIndex, tutorialSteps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here, so startAnimation and stopAnimation need onCreate to have
        // run first.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The message array needs at least two entries: [0] and [1] are passed to setTextContent.
        String[] message = getResources().getStringArray(messageArrayId);
        setTextContent(message[0], message[1], UtilityBox.READ_MODE.PARAGRAPH);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Restarts the animation after rotation. This does nothing if a start is already pending.
        startAnimation();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        startAnimation();
    }

    protected Handler handler = null;
    protected StartAnimationRunnable startAnimationRunnable = null;

    /**
     * Posts at most one delayed start. A non-null runnable means one is pending, so calls from
     * resume, rotation and refresh merge into one.
     */
    protected void startAnimation() {
        if (animatedView != null && startAnimationRunnable == null) {
            startAnimationRunnable = new StartAnimationRunnable();
            // Reduce the delay if already displayed
            handler.postDelayed(startAnimationRunnable, animatedView.isDisplayed() ? AnimationUtils.QUICKSTART_ANIMATION_DELAY : AnimationUtils.START_ANIMATION_DELAY);
        }
    }

    /**
     * Cancels a pending start and hides the animation. Clearing the field lets the next
     * startAnimation post again.
     */
    protected void stopAnimation() {
        if (startAnimationRunnable != null) {
            handler.removeCallbacks(startAnimationRunnable);
            startAnimationRunnable = null;
        }
        if (animatedView != null) {
            animatedView.hide();
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // A null list falls back to the parent's navigation keyboards.
        return navigationKeyboards != null ? navigationKeyboards : super.getNavigationKeyboardTypes();
    }

    /**
     * Runnable for the delayed starting of the animation.<br>
     * It is executed on the UI thread via postDelayed() and a handler.
     *
     */
    protected class StartAnimationRunnable implements Runnable {
        @Override
        public void run() {
            animatedView.refreshView(parent);
            // Cleared after running so a later startAnimation can schedule again.
            startAnimationRunnable = null;
        }
    }

}
