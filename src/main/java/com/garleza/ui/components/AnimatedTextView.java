package com.garleza.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Single-line bold text view whose text can be set from any thread by posting a message to its own
 * handler.
 */
public class AnimatedTextView extends TextView {
	/**
	 * Created with the view, so this handler runs on the thread that constructed the view, and
	 * setText happens there.
	 */
	private final EventManager eventManager = new EventManager();
	
	public AnimatedTextView(final Context context)  {
		super(context);
		this.initialize(context);
	}
	
	/*
	 * private methods
	 */
	
	private void initialize(final Context context) {
		// create a padding on every side equal to the dimension padding_TextViewList
		final int padding = (int)Math.floor(context.getResources().getDimension(R.dimen.padding_TextViewList));
		this.setPadding(padding, padding, padding, padding);
		
		// enabled bold text
		this.setTypeface(Typeface.DEFAULT_BOLD);
		
		// enabled one line of text that could be bigger than the screen :)
		this.setSingleLine(true);
		// No ellipsis and horizontal scrolling keep the whole line instead of cutting it at the
		// view's edge.
		this.setEllipsize(null);
		this.setHorizontallyScrolling(true);
		
		this.update();
	}
	
	/*
	 * public methods
	 */
	
	public final void setTextFromAnyThread(CharSequence text) {
		// Null is rejected here so the error reaches the caller instead of surfacing later inside
		// handleMessage.
		if (text == null) throw new NullPointerException("text musn't be null !");
		
		// The text is applied later, when the handler processes the message, in the order the
		// calls were made.
		this.eventManager.sendMessage(this.eventManager.obtainMessage(EventManager.EVENT_SET_TEXT, text));
	}
	
	public final void setTextFromAnyThread(int resourceString) {
		this.setTextFromAnyThread(this.getResources().getText(resourceString));
	}
	
	/**
	 * Update the view from
	 * <ul>
	 * <li>Text size
	 * <li>Foreground color
	 * <li>Background color
	 * </ul>
	 */
	public final void update() {
		this.setTextSize(TextSizeWrapper.getTextSize());
		
		this.setTextColor(GarlezaThemeUtils.getForegroundColor(this.getContext()));
		this.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(this.getContext()));
	}
	
	/*
	 * Event Manager
	 */
	
	private class EventManager extends Handler {
		public static final int EVENT_SET_TEXT			= 0;
		public static final int EVENT_UPDATE			= 1;
		
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case EVENT_SET_TEXT:
					AnimatedTextView.this.setText((CharSequence)msg.obj);
					break;
				case EVENT_UPDATE:
					AnimatedTextView.this.update();
					break;
			}
		}
	}
}
