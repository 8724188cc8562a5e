/*
 * Shows one checkbox input as a list row: the text is built from the input's label, and draw
 * paints a square box over the top-left corner, crossed when the input is checked. Taps toggle the
 * input through the inner handler, which is also the click listener. Every model change posts a
 * message, so the text refresh runs later on the handler's looper.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.CheckboxInput;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

public class CheckboxInputView extends TextView {

	/**
	 * Acts as both the click listener and the message handler. It is created with the no-argument
	 * Handler constructor, so it delivers to the looper of the thread that builds the view.
	 */
	private final EventManager eventManager = new EventManager() ; 
	
	private CheckboxInput checkboxInput ;
	private TextPaint paint ;
	
	public CheckboxInputView(Context context) {
	    super(context);
	    initialize() ;
	}

	private void initialize(){
		setOnClickListener(eventManager) ;
	}
	
	/**
	 * Rebuilds the row text; with no input bound, the row is cleared instead.
	 */
	void update(){
		if ( checkboxInput == null ){
			setText("") ;
			return ;
		}
		setText(Debug.createMessage("##", checkboxInput.getLabel())) ;
	}
	
	/**
	 * Posts UP_UPDATE rather than calling update directly, so setText runs on a later pass of the
	 * handler's looper, after the caller (for example getView) has returned.
	 */
	protected void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	@Override
	public void draw(Canvas canvas) {
	    super.draw(canvas) ;
		
		if ( checkboxInput != null ) {
			// The paint is made once and reused; colour, style and size are set again on every
			// draw because the fill and stroke passes share it.
			if ( paint == null ){
				paint = new TextPaint() ;
				paint.setTypeface(Typeface.DEFAULT_BOLD) ;
			}
			
			paint.setColor(GarlezaThemeUtils.getBackgroundColor(getContext())) ;
			paint.setStyle(Paint.Style.FILL) ;
			float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
					TextSizeWrapper.getTextSize(0), UtilityBox.getScreenMetrics(getContext())) ;
			paint.setTextSize(textSize) ;
			Paint.FontMetrics fontMetrics = paint.getFontMetrics() ;
			// Sizes come from the width of "##" and the font's full line height at the user text
			// size. If "##" measures 20 px and bottom minus top is 30 px, width is 22 and height
			// 30.3, and the filled patch spans 26.4 by 30.3 from the top-left corner.
			float width = paint.measureText("##") * 1.1f ;
			float height = ( fontMetrics.bottom - fontMetrics.top ) * 1.01f ;
			canvas.drawRect(0, 0, width * 1.2f, height, paint) ;

			paint.setColor(GarlezaThemeUtils.getForegroundColor(getContext())) ;
			paint.setStyle(Paint.Style.STROKE) ;
			// The outline is 90% of the measured width (19.8 px in the example), with a stroke of
			// 10% of the height but never under 1 px; a checked input adds both diagonals to form
			// a cross.
			paint.setStrokeWidth( Math.max(1.0f, 0.1f * height) ) ;
			width = width * 0.9f ;
			canvas.drawRect(0, 0, width, height, paint) ;
			if ( checkboxInput.isChecked() ){
				canvas.drawLine(0, 0, width, height, paint) ;
				canvas.drawLine(0, height, width, 0, paint) ;
			}
		}
	}
	
	public void setCheckboxInput(CheckboxInput checkboxInput){
		this.checkboxInput = checkboxInput ;
		fireUpdate() ;
	}

	/**
	 * Flips the bound input's state and schedules a text refresh; without an input bound, a click
	 * does nothing.
	 */
	public void switchChecked() {
		if ( checkboxInput != null ) {
			checkboxInput.setChecked( ! checkboxInput.isChecked() ) ;
			fireUpdate() ;
		}
	}
	
	private class EventManager extends Handler implements View.OnClickListener {
		final static int UP_UPDATE = 0 ;
		
		@Override
		public void handleMessage(Message message) {
			switch ( message.what ) {
			case UP_UPDATE:
				update() ;
				break ;
			}
		}

		@Override
		public void onClick(View v) {
			switchChecked() ;
		}
	}

}
