/*
 * A TextView that prefixes its text with "##" and paints over that prefix with a box in the theme
 * background color, optionally filled with a bitmap from a drawable resource. The box size comes
 * from the "##" width and font height at the size TextSizeWrapper gives for index 0, so it follows
 * the text size. Text can be set from any thread through a handler on the main looper.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

public class TextStartWithImageView extends TextView {
	private EventManager eventManager;
	private int imageResource;
	private Bitmap bitmap;
	public TextStartWithImageView(Context context) {
		super(context);
	}
	private class EventManager extends Handler {
		EventManager() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// Calls TextView.setText directly, with the "##" placeholder that draw later
				// covers.
				TextStartWithImageView.super.setText("##" + (CharSequence)msg.obj);
				break;
			}
		}
	}
	/**
	 * Null text is rejected. The handler is created on first use, and setText then runs on the
	 * main thread.
	 */
	public void setTextInAnyThread(CharSequence charText) {
		if (charText == null) throw new NullPointerException("charSequence MUSN'T be null");
		if (eventManager == null) eventManager = new EventManager();
		eventManager.sendMessage(eventManager.obtainMessage(1, charText));
	}
	/**
	 * An id of zero or less leaves the old bitmap in place, but draw skips it because
	 * imageResource is not positive. If decoding throws, the id is reset to 0. postInvalidate
	 * allows this to be called from any thread.
	 */
	public void setImage(int resource) {
		imageResource = resource;
		if (imageResource > 0) {
			if (bitmap != null) bitmap.recycle();
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
			} catch (Exception e) {
				imageResource = 0;
				if (bitmap != null) bitmap.recycle();
				bitmap = null;
			}
		}
		this.postInvalidate();
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (paint == null) {
			paint = new TextPaint();
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		paint.setColor(GarlezaThemeUtils.getBackgroundColor(getContext()));
		paint.setStyle(Paint.Style.FILL);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
        		TextSizeWrapper.getTextSize(0),
        		UtilityBox.getScreenMetrics(getContext()));
		paint.setTextSize(textSize);
		
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// For example, if "##" measures 20 px, width is 22 and the box is 26.4 px wide; the height
		// is 1.1 times the font's top-to-bottom span.
		float width = paint.measureText("##") * 1.1f;
		float height = (fontMetrics.bottom - fontMetrics.top) * 1.1f;
		canvas.drawRect(0, 0, width * 1.2f, height, paint);
		// The recycled check avoids drawing a bitmap that setImage has released.
		if (imageResource > 0 && bitmap != null && ! bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
					new Rect(0, 0, (int)(width * 1.2f), (int)height), paint);
		}
	}
	private TextPaint paint;
}
