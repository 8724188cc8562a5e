/*
 * Shows a short text message as a centered box on a full-screen overlay drawn above other apps.
 * The constructor builds one BufferedImageView overlay through OverViewManager and queues its
 * removal at once, so it exists but stays hidden. Each showText call redraws the buffer, queues
 * the overlay again and queues its removal after the given delay.
 */
package com.garleza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

/**
 * Simplify to display a message with Text<br>
 * without extra application and over them.
 * 
 *
 */
public class ToastManager {

    private OverViewManager overViewManager;
    private BufferedImageView bufferedImageView;
    private Context context;
    
    public ToastManager(Context context) {
        this.context = context;
        overViewManager = new OverViewManager(context);
        // The add queued by this call and the removal queued next run in that order on the
        // handler, so the overlay is sized to the screen but not left showing.
        bufferedImageView = overViewManager.createOverBufferedImage();
        overViewManager.removeOverView();
    }
    
    /**
     * @param str the string to display
     * @param msecdelay time in milliseconds before the message is removed
     */
    public void showText(CharSequence str, int msecdelay)
    {
      bufferedImageView.clearBufferedImage(0x40404040);
      Canvas c = bufferedImageView.getCanvasBuffer();
      Paint ptPaintText = bufferedImageView.getPaintBuffer();
      int width = bufferedImageView.getWidth();
      int height = bufferedImageView.getHeight();
      TextPaint tp = new TextPaint(ptPaintText);
      
      tp.setTypeface(Typeface.DEFAULT_BOLD);
      float size = UtilityBox.dpiToPixels(context,TextSizeWrapper.getTextSize());
      tp.setTextSize(size);
      
      Paint.FontMetrics fm = tp.getFontMetrics();
      int w = (int) Math.ceil(tp.measureText(str, 0, str.length()) + 2.0f);
      int h = (int) Math.ceil(fm.bottom - fm.top - fm.ascent - fm.descent + 2.0f);
      // Halving the spare space centers the box; text wider than the view gives a negative x.
      int x = (width - w) >> 1; // Center the block
      int y = (height - h) >> 1;
      tp.setColor(GarlezaThemeUtils.getBackgroundColor(context));
      tp.setStyle(Paint.Style.FILL);
	  c.drawRect(x, y , x + w, y + h , tp);
	  tp.setColor(GarlezaThemeUtils.getForegroundColor(context));
	  c.drawText(str, 0,  str.length(), x, y - fm.ascent + (h - size) / 2.0f , tp);

      bufferedImageView.refreshImageView();
      // Adding the overlay drops any removal still pending from an earlier call, so a new message
      // restarts the display time instead of being cut short.
      overViewManager.setOverView(bufferedImageView);
      overViewManager.removeOverView(msecdelay);
      return;
    }

}
