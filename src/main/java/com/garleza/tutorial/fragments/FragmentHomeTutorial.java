/*
 * Builds a tutorial page that shows a message above a screenshot drawable. buildView stacks the
 * text and the image vertically and sizes the image to 65% of the screen's width and height,
 * swapping the two when needed so the image is never wider than it is tall.
 */
package com.garleza.tutorial.fragments;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;

import java.util.List;

/**
 * Display tutorial page with image for home icon + text<br>
 *
 */

public class FragmentHomeTutorial extends AbstractFragmentTutorialMultiContent {
    public FragmentHomeTutorial() {
    }

    /**
     * Passes the title array id, the step index and the step list to the superclass.
     */
    public FragmentHomeTutorial(int titleArrayId, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(titleArrayId, currentStepIndex, tutorialSteps);
    }

    /**
     * Default fragment creator
     *
     */
    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return FragmentHomeTutorial.createInstance(context, currentStepIndex, tutorialSteps);
        }
    }

    public static FragmentHomeTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        // Every instance built here uses the same home icon title array.
        return new FragmentHomeTutorial(R.array.garleza_settings_tutorial_homeicon_title_array, currentStepIndex, tutorialSteps);
    }

    @Override
    public View buildView() {
        // The vertical layout puts the message first and the image below it.
        LinearLayout mainLayout = new LinearLayout(parent);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView message = new TextView(parent);
        message.setText(R.string.garleza_settings_tutorial_homeicon_message);
        mainLayout.addView(message);

        DisplayMetrics metrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example on a 1920x1080 landscape screen: 1248 and 702, swapped to width 702 and height
        // 1248, so the image keeps a portrait shape in either orientation.
        int width = Math.round(metrics.widthPixels * .65f);
        int height = Math.round(metrics.heightPixels * .65f);
        if(width>height) {
            // Arithmetic swap without a temporary: the sum is stored first, then each value is
            // recovered by subtraction.
            width+=height;
            height=width-height;
            width=width-height;
        }

        ImageView imageView = new ImageView(parent);
        imageView.setImageResource(R.drawable.tutorial_screenshot_home);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(width, height);
        // Centers the image horizontally within the vertical layout.
        imageViewLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageViewLayoutParams);

        mainLayout.addView(imageView);


        return mainLayout;
    }

}
