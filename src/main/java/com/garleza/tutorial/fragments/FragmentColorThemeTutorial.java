/*
 * Tutorial step that shows one round preview for each style resource whose name starts with
 * "main_", two per row, and switches the app theme when a preview is tapped. buildView creates the
 * previews and stores them in colorThemeViews. onCreateView then repaints each one stored there
 * through updateTheme, giving the preview whose name equals currentTheme an extra green frame. A
 * tap saves the chosen name through ParametersInstance.THEME and calls refreshUi. Creator lets the
 * tutorial flow build this screen for a step index through createInstance.
 */
package com.garleza.tutorial.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.tutorial.utils.ColorThemeInfo;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Tutorial screen displaying the list of available color themes.
 *
 */
public class FragmentColorThemeTutorial extends AbstractFragmentTutorialMultiContent {
    /**
     * Holds every preview built by buildView; its size also decides where a new row starts.
     * onDestroy sets it to null.
     */
    private HashSet<ColorThemeView> colorThemeViews = new HashSet<ColorThemeView>();

    /**
     * Default constructor needed by Android framework.
     */
    public FragmentColorThemeTutorial() {
        super();
    }

    public FragmentColorThemeTutorial(int title, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(title, currentStepIndex, tutorialSteps);
    }


    /**
     * The screen always takes the color-theme title array as its title; the step index and step
     * list are passed through to the superclass.
     */
    public static FragmentColorThemeTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        FragmentColorThemeTutorial fragmentColorThemeTutorial = new FragmentColorThemeTutorial(
                R.array.garleza_settings_tutorial_colortheme2_title_array,
                currentStepIndex,
                tutorialSteps
        );


        return fragmentColorThemeTutorial;
    }

    @Override
    public void onDestroy() {
        // Releases the references to the preview views before the superclass tears the fragment
        // down.
        colorThemeViews = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view first; the loop below then reaches only previews already
        // held in colorThemeViews, each repainted with the top color and the current theme name.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int topColor = GarlezaThemeUtils.getTopColor(parent);
        for (ColorThemeView colorThemeView : colorThemeViews) {
            colorThemeView.updateTheme(topColor, currentTheme);
        }

        return view;
    }

    // ///////////////////////////////////////////////////////////////////
    //	AbstractFragmentScrollView members and function region
    // ///////////////////////////////////////////////////////////////////

    /**
     * Instantiate the View children of this class
     *
     * @return the view of this object
     */
    @Override
    public View buildView() {

        LinearLayout mainLayout = new LinearLayout(parent);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView messageTextView = new TextView(parent);
        messageTextView.setText(R.string.garleza_settings_tutorial_colortheme2_message);
        mainLayout.addView(messageTextView);

        // One preview is made for each style name with the "main_" prefix; an empty list leaves
        // only the message text.
        List<String> allThemes = UtilityBox.getresourceList(R.style.class, "main_");

        LinearLayout horizontalLayout = null;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each cell is 45% of the shorter screen side, e.g. 1080x1920 gives round(1080 * 0.45) =
        // 486 px, so two cells plus their 5 px margins (992 px) fit across 1080 px.
        int textZoneSize = Math.round(
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.45f
        );

        // The same LayoutParams object is shared by every preview; weight 1 splits each row evenly
        // between its cells.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(textZoneSize, textZoneSize);

        textLayoutParams.gravity = Gravity.CENTER;
        textLayoutParams.weight = 1;
        textLayoutParams.setMargins(5, 5, 5, 5);

        // Two theme previews per row
        for (String themeName : allThemes) {
            // A row is opened whenever the set holds an even count: size 0 opens row one, size 1
            // reuses it, size 2 opens row two. When the set starts empty, the first pass therefore
            // creates horizontalLayout before it is used.
            if (colorThemeViews.size() % 2 == 0) {
                horizontalLayout = buildRowLinearLayout(parent);
                mainLayout.addView(horizontalLayout);
            }

            int textColor = GarlezaThemeUtils.getForegroundColor(parent, themeName);
            int backgroundColor = GarlezaThemeUtils.getBackgroundColor(parent, themeName);
            ColorThemeInfo colorThemeInfo = new ColorThemeInfo(themeName, textColor, backgroundColor, "");
            ColorThemeView colorThemeView = new ColorThemeView(parent, colorThemeInfo);
            colorThemeViews.add(colorThemeView);
            horizontalLayout.addView(colorThemeView, textLayoutParams);
        }

        // The raw Collection cast lets the set of previews be passed where a differently typed
        // collection is expected.
        setNotAdjustedViews((Collection) colorThemeViews);

        return mainLayout;
    }

    /**
     * Rows wrap their content and are centered inside the vertical main layout.
     */
    private static LinearLayout buildRowLinearLayout(Context parent) {
        LinearLayout horizontalLayout = new LinearLayout(parent);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewLayoutParams.gravity = Gravity.CENTER;
        horizontalLayout.setLayoutParams(viewLayoutParams);
        return horizontalLayout;
    }

    /**
     * Action listener when a theme is chosen.
     *
     */
    private class ChangeThemeOnClickListener implements View.OnClickListener {
        /**
         * Theme whose name is saved when this listener's preview is clicked.
         */
        private ColorThemeInfo colorThemeInfo;

        private ChangeThemeOnClickListener(ColorThemeInfo colorThemeInfo) {
            this.colorThemeInfo = colorThemeInfo;
        }

        @Override
        public void onClick(View v) {
            // Stores the chosen theme name, then refreshUi redraws the screen so the new theme and
            // the selection frame show up.
            ParametersInstance.THEME(parent, colorThemeInfo.themeName);
            refreshUi();
        }
    }


    /**
     * Round badge showing a bold "A" in the theme's foreground color on an oval filled with the
     * theme's background color.
     */
    private static class ColorThemeViewText extends TextView {

        /** Font metrics used to shift the text vertically */
        protected Paint.FontMetricsInt fontMetricsInt = null;

        private ColorThemeViewText(Context context, ColorThemeInfo colorThemeInfo) {
            super(context);
            init(context, colorThemeInfo);
        }

        private void init(Context context, ColorThemeInfo colorThemeInfo) {
            this.setText("A");
            this.setTypeface(Typeface.DEFAULT_BOLD);
            this.setTextColor(colorThemeInfo.textColor);
            // Text size is 55% of the soft keyboard preview text dimension, in pixels.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.garleza_soft_keyboard_previewtextsize) * 0.55F);
            this.setGravity(Gravity.CENTER);
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
            shapeDrawable.getPaint().setColor(colorThemeInfo.backgroundColor);
            this.setBackground(shapeDrawable);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Font metrics are read once, on the first draw, and reused by later draws.
            if (this.fontMetricsInt == null) {
                this.fontMetricsInt = new Paint.FontMetricsInt();
                this.getPaint().getFontMetricsInt(this.fontMetricsInt);
            }

            // Both terms are zero or negative, since top lies at or above ascent and bottom at or
            // below descent, so the shift moves the text up: top -30, ascent -26, descent 7,
            // bottom 9 gives (-4 + -2) * 0.2 = -1.2 px.
            float y_deviation = (this.fontMetricsInt.top - fontMetricsInt.ascent + fontMetricsInt.descent - fontMetricsInt.bottom) * 0.2f;

            // The translate comes before super.onDraw so that the whole glyph is drawn at the
            // shifted position.
            canvas.translate(0, y_deviation);
            super.onDraw(canvas);
        }
    }


    /**
     * View which displays the text with current theme.
     *
     */
    private class ColorThemeView extends LinearLayout {
        private ColorThemeInfo colorThemeInfo = null;
        private ColorThemeViewText colorThemeViewText = null;

        /**
         * Wraps the badge with 10 px padding and makes the whole tile clickable to select its
         * theme.
         */
        private ColorThemeView(Context con, ColorThemeInfo colorThemeInfo) {
            super(con);
            this.colorThemeInfo = colorThemeInfo;
            init(con);
        }

        private void init(Context con) {
            LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewLayoutParams.setMargins(5, 5, 5, 5);
            viewLayoutParams.gravity = Gravity.CENTER;
            colorThemeViewText = new ColorThemeViewText(con, colorThemeInfo);
            addView(colorThemeViewText, viewLayoutParams);
            this.setPadding(10, 10, 10, 10);
            setOnClickListener(new ChangeThemeOnClickListener(colorThemeInfo));
        }

        /**
         * onCreateView passes the top color as previousThemeBackgroundColor. All corner radii are
         * zero, so the fill is a plain rectangle; the selected theme gets a second layer with 5 px
         * insets on every side, which paints a 5 px green frame over that fill.
         */
        public void updateTheme(int previousThemeBackgroundColor, String themeName) {
            boolean isSelectedMenuTheme = themeName.equals(colorThemeInfo.themeName);
            float[] innerRedCircle = new float[8];
            Arrays.fill(innerRedCircle, 0);
            RoundRectShape roundRectShape = new RoundRectShape(innerRedCircle, null, innerRedCircle);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(previousThemeBackgroundColor);

            // The current theme gets an extra border layer
            Drawable[] layers;
            if (!isSelectedMenuTheme) {
                layers = new Drawable[]{shapeDrawable};
            } else {
                RectF insets = new RectF(5, 5, 5, 5);
                RoundRectShape selectedBorder = new RoundRectShape(innerRedCircle, insets, innerRedCircle);
                ShapeDrawable shapeRedCircle = new ShapeDrawable(selectedBorder);
                shapeRedCircle.getPaint().setColor(Color.GREEN);
                layers = new Drawable[]{shapeDrawable, shapeRedCircle};
            }

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            setBackground(layerDrawable);

            // Marks the tile so that it is laid out again on the next layout pass after its
            // background changes.
            this.forceLayout();
        }
    }

    /**
     * Builds this screen when the tutorial flow reaches its step, forwarding the step index and
     * the step list.
     */
    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context parent, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            return FragmentColorThemeTutorial.createInstance(parent, currentStepIndex, tutorialSteps);
        }
    }
}
