package com.garleza.extrazoom.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.garleza.ui.BufferedImageView;

/**
 * Marker with a position, a size and two colors. Its type does the drawing.
 */
public class MovingStuff {

    /**
     * Position X
     */
    private int x;

    /**
     * Position Y
     */
    private int y;

    /**
     * The size
     */
    private int size;

    /**
     * The type of moving stuff
     */
    private MovingStuffType movingStuffType;

    /**
     * The main color
     */
    private int mainColor;

    /**
     * The border color
     */
    private int borderColor;

    /**
     * Constructor
     *
     * @param context the context
     */
    public MovingStuff(Context context) {
        // Defaults are set first because the start position is derived from size. A size of 202
        // starts the marker at 101, 101.
        setDefaultConfiguration(context);
        x = size >> 1;
        y = size >> 1;
    }

    /**
     * Get the position X
     *
     * @return position X
     */
    public int getX() {
        return x;
    }

    /**
     * Set the x position
     *
     * @param x new x position
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Get the position y
     *
     * @return position y
     */
    public int getY() {
        return y;
    }

    /**
     * Set the y position
     *
     * @param y new y position
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Get the type of moving stuff
     *
     * @return the type of moving stuff
     */
    public MovingStuffType getMovingStuffType() {
        return movingStuffType;
    }

    /**
     * Set the type of moving stuff
     *
     * @param movingStuffType new type of moving stuff
     */
    public void setMovingStuffType(MovingStuffType movingStuffType) {
        // Rejecting null means draw always has a type to call.
        if (movingStuffType == null) {
            throw new NullPointerException("movingStuffType MUSN'T be null");
        }
        this.movingStuffType = movingStuffType;
    }

    /**
     * Get the size
     *
     * @return size
     */
    public int getSize() {
        return size;
    }

    /**
     * Set the size
     *
     * @param size new size
     */
    public void setSize(int size) {
        // Clamped to 32..512. For example, 10 becomes 32 and 600 becomes 512.
        this.size = Math.min(512, Math.max(32, size));
    }

    /**
     * Get main color
     *
     * @return main color
     */
    public int getMainColor() {
        return mainColor;
    }

    /**
     * Set main color
     *
     * @param mainColor new main color
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Get border color
     *
     * @return border color
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set border color
     *
     * @param borderColor new border color
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Draw the stuff
     *
     * @param canvas the canvas
     * @param paint  the paint
     */
    public void draw(Canvas canvas, Paint paint) {
        // Only size and colors are passed on. x and y are not used here.
        movingStuffType.drawStuff(canvas, paint, size, mainColor, borderColor);
    }

    /**
     * Draw
     *
     * @param bufferedImageView buffer
     */
    public void draw(BufferedImageView bufferedImageView) {
        draw(bufferedImageView.getCanvasBuffer(), bufferedImageView.getPaintBuffer());
    }

    /**
     * Set default configuration
     *
     * @param context context
     */
    public void setDefaultConfiguration(Context context) {
        WindowManager windowManager;
        Display display;
        Point screenSize;
        int minScreenSize;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        minScreenSize = Math.min(screenSize.x, screenSize.y);
        movingStuffType = MovingStuffType.CIRCLE_EMPTY;
        // This is 3/16 of the smaller screen side: 1080 gives (270 + 135) >> 1 = 202. It bypasses
        // setSize's clamp, so 3000 gives 562.
        size = ((minScreenSize >> 2) + (minScreenSize >> 3)) >> 1;
        mainColor = Color.BLACK;
        // Alpha byte 0xFF, so the border is fully opaque.
        borderColor = 0xFFFF4444;
    }

}
