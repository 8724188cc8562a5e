package com.garleza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView showing an off-screen bitmap that callers draw into (through getCanvasBuffer and
 * getPaintBuffer) and then show with refreshImageView. The buffer has the size given by
 * setImageViewDimension, or else the size of the view. The registered BufferedImageViewDrawn
 * listener is told after each draw of the view.
 */
public class BufferedImageView extends ImageView {

    private Bitmap buffer;
    private Canvas canvasBuffer;
    private final Paint paintBuffer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fixedDimension = false;
    private boolean forceSquare = false;
    private BufferedImageViewDrawn bufferedImageViewDrawn;

    public BufferedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public BufferedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BufferedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    /** Called when the buffer is made anew (cleared) or the view resized: subclasses draw their content again. */
    public void onUpdate() {
    }

    /** Sizes the buffer once for all, whatever the size of the view. */
    public synchronized void setImageViewDimension(int width, int height) {
        fixedDimension = true;
        createBuffer(width, height);
    }

    private synchronized void createBuffer(int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        Bitmap old = buffer;
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasBuffer = new Canvas(buffer);
        setImageBitmap(buffer);
        if (old != null)
            old.recycle();
        onUpdate();
    }

    public void setForceSquare(boolean forceSquare) {
        this.forceSquare = forceSquare;
        requestLayout();
    }

    public void setBufferedImageViewDrawn(BufferedImageViewDrawn bufferedImageViewDrawn) {
        this.bufferedImageViewDrawn = bufferedImageViewDrawn;
    }

    public synchronized int getImageViewWidth() {
        return buffer != null ? buffer.getWidth() : getWidth();
    }

    public synchronized int getImageViewHeight() {
        return buffer != null ? buffer.getHeight() : getHeight();
    }

    /** The canvas of the buffer; a 1x1 buffer stands until a size is known. */
    public synchronized Canvas getCanvasBuffer() {
        if (canvasBuffer == null)
            createBuffer(Math.max(1, getWidth()), Math.max(1, getHeight()));
        return canvasBuffer;
    }

    public Paint getPaintBuffer() {
        return paintBuffer;
    }

    public synchronized void clearBufferedImage(int color) {
        if (buffer != null)
            buffer.eraseColor(color);
    }

    /** Draws a drawable resource into the given rectangle of the buffer. */
    public synchronized void drawImage(int x, int y, int width, int height, int drawableId) {
        Drawable drawable = getContext().getResources().getDrawable(drawableId);
        drawable.setBounds(x, y, x + width, y + height);
        drawable.draw(getCanvasBuffer());
    }

    /** Shows the buffer again; callable from any thread. */
    public void refreshImageView() {
        postInvalidate();
    }

    public synchronized void destroy() {
        setImageBitmap(null);
        if (buffer != null)
            buffer.recycle();
        buffer = null;
        canvasBuffer = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (forceSquare) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!fixedDimension)
            createBuffer(w, h);
        else
            onUpdate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (buffer != null && buffer.isRecycled())
            return;
        super.onDraw(canvas);
        if (bufferedImageViewDrawn != null)
            bufferedImageViewDrawn.bufferedImageViewDrawn();
    }
}
