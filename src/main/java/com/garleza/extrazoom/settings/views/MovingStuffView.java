/*
 * Image view that renders one moving-stuff model with its type's own drawing routine, either
 * centred at a given size or with the type's default layout. The model is drawn when set and again
 * on every onUpdate from the base view.
 */
package com.garleza.extrazoom.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.ui.BufferedImageView;

public class MovingStuffView extends BufferedImageView{

    private boolean drawAtCenter = false;
    /**
     * -1 is what the two-argument setter passes; how it is interpreted is up to drawStuffAtCenter.
     */
    private int size = -1;
    private MovingStuff movingStuff;

    public MovingStuffView(Context context) {
        super(context);
    }

    public MovingStuffView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovingStuffView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovingStuff(MovingStuff movingStuff, boolean drawAtCenter, int size) {
        this.movingStuff = movingStuff;
        this.drawAtCenter = drawAtCenter;
        this.size = size;
        drawStuff();
    }

    public void setMovingStuff(MovingStuff movingStuff, boolean drawAtCenter) {
        setMovingStuff(movingStuff, drawAtCenter, -1);
    }

    public MovingStuff getMovingStuff() {
        return movingStuff;
    }

    @Override
    public void onUpdate() {
        drawStuff();
    }

    private void drawStuff() {
        // Nothing is drawn or refreshed until a model has been set.
        if (movingStuff != null) {
            if (drawAtCenter) {
                movingStuff.getMovingStuffType().drawStuffAtCenter(this, size, movingStuff.getMainColor(), movingStuff.getBorderColor());
            } else {
                movingStuff.getMovingStuffType().drawStuff(this, movingStuff.getMainColor(), movingStuff.getBorderColor());
            }
            refreshImageView();
        }
    }

}
