package com.garleza.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

/**
 * Key label that, in zoom keyboard mode 2, squeezes its text horizontally to fit one line and can
 * cut its measured height to 80%.
 */
public class GarlezaKeyTextView extends TextView {


    protected boolean initLocalParams = true;
    protected int zoomKeyboardMode = 0;

    protected Paint.FontMetricsInt fontMetricsInt;

    protected boolean adjustInLandscape = true;
    protected boolean isLandscape = false;

    public GarlezaKeyTextView(Context context) {
        super(context);
    }

    public GarlezaKeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarlezaKeyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * In some cases we don't want to change keys size in landscape orientation
     * @param adjustInLandscape If adjustment must be done in landscape mode
     */
    public void setAdjustInLandscape(boolean adjustInLandscape) {
        this.adjustInLandscape = adjustInLandscape;
    }

    protected void init() {
        setSingleLine();
        if (initLocalParams) {
            boolean blindState = ParametersInstance.BLIND_MODE(getContext());
            Debug.println("isBlindMode=", blindState);
            zoomKeyboardMode = (blindState) ?
                    0 : ParametersInstance.VI_KEYBOARD_MODE(getContext());
            isLandscape = UtilityBox.isLandscape(getContext());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // init runs on every attach, so blind mode, keyboard mode and orientation are read again
        // before the view is next measured and drawn.
        init();
        super.onAttachedToWindow();
    }


    /**
     * Compute x scaling in order to have the whole text on one line within the measured width.
     * A margin of 10% is used to ensure text does not wrap on a second line.
     */
    private void adjustTextScaleX() {
        // Resetting the scale first makes measureText return the unscaled width, so scales from
        // earlier passes never compound.
        setTextScaleX(1.0f);
        final float textSize = getPaint().measureText("" + getText());
        final int width = getMeasuredWidth();
        // A width of 0 before layout would give a scale of 0, so scaling waits for a real width.
        if (textSize > width && width > 0) {
            // A 200px label in a 150px view gives 150 / 220, about 0.68, leaving the 10% margin.
            final float aTextScaleX = width / (1.1f * textSize);
            setTextScaleX(aTextScaleX);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (zoomKeyboardMode == 2) {
            adjustTextScaleX();
            // The height is cut except in landscape when adjustInLandscape is false.
            if (adjustInLandscape || !isLandscape)
                setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight()*(0.8f))); // Equivalent to Text Scale Y = 0.8
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (zoomKeyboardMode == 2) {

            // Metrics are read once on first draw, so a later text size change does not update
            // them.
            if (fontMetricsInt == null) {

                fontMetricsInt = new Paint.FontMetricsInt();
                getPaint().getFontMetricsInt(fontMetricsInt);

            }

            if (adjustInLandscape || !isLandscape) {

                // Offset text up and down so that it's aligned centrally on the canvas
                int offsetDown;
                // Both terms are zero or negative, so the canvas moves up; top -30, ascent -25,
                // descent 7, bottom 9 gives -7, then about -7.6 after dividing by 0.92.
                offsetDown = (fontMetricsInt.top - fontMetricsInt.ascent + (fontMetricsInt.descent - fontMetricsInt.bottom))  ;

                // Offset draw up or down to center on vertically
                canvas.translate(0,offsetDown/0.92f);

            }

        }

        super.onDraw(canvas);
    }

}
