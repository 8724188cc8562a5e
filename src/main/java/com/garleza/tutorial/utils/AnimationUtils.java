/*
 * Builds the square, theme-coloured views used as tutorial markers: a rounded shape, and the same
 * shape with a downward arrow drawn on top. Both methods read the current theme's foreground and
 * background colours and size the view from a fifth of the screen width. The arrow is traced on a
 * 6 by 6 grid scaled to that size, centred, turned to point left in landscape, then shrunk to 80%
 * around the middle before being layered over its background shape.
 */
package com.garleza.tutorial.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.concurrent.TimeUnit;

public class AnimationUtils {

    /* default delay before starting an animation */
    public final static long START_ANIMATION_DELAY = TimeUnit.SECONDS.toMillis(5);
    /* shorter delay before starting an animation */
    public final static long QUICKSTART_ANIMATION_DELAY = TimeUnit.SECONDS.toMillis(1);

    /**
     * Passes the theme's foreground colour in the first two colour slots of createShape and the
     * background colour in the third, the reverse of buildArrowView, so the two markers contrast
     * with each other. The same drawable is set as both image and background.
     */
    public static View buildRoundView(Context context, DisplayMetrics metrics) {
        String currentTheme = ParametersInstance.THEME(context);
        int foregroundColor = GarlezaThemeUtils.getForegroundColor(context, currentTheme);
        int backgroundColor = GarlezaThemeUtils.getBackgroundColor(context, currentTheme);

        // A fifth of the screen width sets the view's minimum side, e.g. 1080 px gives 216 px; the
        // createShape size argument is derived from it as round(216 / 15) = 14.
        int minSize = metrics.widthPixels / 5;
        Drawable backgroundDrawable = GarlezaKeyboardTheme.createShape(90.0f, Math.round(minSize / 15.0f),
                foregroundColor, foregroundColor, backgroundColor, metrics);

        ImageView imageView = new ImageView(context);
        imageView.setMinimumWidth(minSize);
        imageView.setMinimumHeight(minSize);
        imageView.setImageDrawable(backgroundDrawable);
        imageView.setBackground(backgroundDrawable);
        return imageView;
    }

    /**
     * Layers a foreground-coloured arrow over a background shape built with the colours swapped
     * relative to buildRoundView; the arrow path is sized in the same pixel box as the view's
     * minimum side.
     */
    public static View buildArrowView(Context context, DisplayMetrics metrics) {
        String currentTheme = ParametersInstance.THEME(context);
        int foregroundColor = GarlezaThemeUtils.getForegroundColor(context, currentTheme);
        int backgroundColor = GarlezaThemeUtils.getBackgroundColor(context, currentTheme);

        int minSize = metrics.widthPixels / 5;
        Drawable backgroundDrawable = GarlezaKeyboardTheme.createShape(10.0f, Math.round(minSize / 25.0f),
                backgroundColor, backgroundColor, foregroundColor, metrics);
        Drawable arrowDrawable;
        // The arrow is drawn on a grid of nbStep units per side, each unit scale pixels long, e.g.
        // 216 / 6 = 36 px.
        int nbStep = 6;
        float scale = 1.0f * minSize / nbStep;
        Path vectorialArrow = new Path();
        // Traces a shaft two units wide from the top down to y = 4, then a head from x = 0 to 4
        // whose tip reaches y = 6, so the shape spans x 0..4 of the 6-unit grid.
        vectorialArrow.moveTo(1*scale, 0*scale);
        vectorialArrow.lineTo(3*scale, 0*scale);
        vectorialArrow.lineTo(3*scale, 4*scale);
        vectorialArrow.lineTo(4*scale, 4*scale);
        vectorialArrow.lineTo(2*scale, 6*scale);
        vectorialArrow.lineTo(0*scale, 4*scale);
        vectorialArrow.lineTo(1*scale, 4*scale);
        vectorialArrow.lineTo(1*scale, 0*scale);

        // center the arrow, and point it sideways in landscape
        Matrix matrix = new Matrix();
        // Shifting right by one unit moves the arrow to x 1..5, centring it horizontally; this
        // must come before the rotation, which pivots on the grid centre (3, 3).
        matrix.postTranslate(1*scale, 0);
        if(UtilityBox.isLandscape(context))
            matrix.postRotate(-90, 3*scale, 3*scale);
        vectorialArrow.transform (matrix);

        // The second pass shrinks the arrow to 80% and then shifts it by a tenth of minSize on
        // each axis, e.g. 216 * 0.2 / 2 = 21.6 px, so it stays centred with an equal margin.
        float scaled = 0.8f;
        matrix.reset();
        matrix.postScale(scaled, scaled);
        matrix.postTranslate(minSize * (1-scaled)/2, minSize * (1-scaled)/2);
        vectorialArrow.transform (matrix);

        // The PathShape uses minSize as its standard width and height, matching the pixel
        // coordinates of the path, so it maps one-to-one onto a box of that size.
        PathShape arrowShape = new PathShape(vectorialArrow, minSize, minSize);
        arrowDrawable = new ShapeDrawable(arrowShape);
        ((ShapeDrawable)arrowDrawable).getPaint().setColor(foregroundColor);

        // Background first and arrow second, so the arrow is painted on top.
        Drawable landArrow = new LayerDrawable(new Drawable[] {backgroundDrawable, arrowDrawable});

        ImageView arrowView = new ImageView(context);
        arrowView.setMinimumWidth(minSize);
        arrowView.setMinimumHeight(minSize);
        arrowView.setImageDrawable(landArrow);
        arrowView.setBackground(landArrow);

        return arrowView;
    }
}
