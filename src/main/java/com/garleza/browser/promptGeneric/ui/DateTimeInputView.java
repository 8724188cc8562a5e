/*
 * Shows a date or time input as a plain text row, using the input's toString as the text. Binding
 * an input posts UP_UPDATE to the inner handler, so the text is set later on the handler's looper
 * rather than inside the setter.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.DateTimeInput;

public class DateTimeInputView extends TextView {

	private final EventManager eventManager = new EventManager() ; 
	
	private DateTimeInput dateTimeInput ;
	
	public DateTimeInputView(Context context) {
	    super(context);
	}

	void update(){
		// Clears the row when no input is bound.
		if ( dateTimeInput == null ){
			setText("") ;
			return ;
		}
		setText(dateTimeInput.toString()) ;
	}
	
	public void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	public void setDateTimeInput(DateTimeInput dateTimeInput){
		this.dateTimeInput = dateTimeInput ;
		fireUpdate() ;
	}

	private class EventManager extends Handler {
		final static int UP_UPDATE = 0 ;
		
		@Override
		public void handleMessage(Message message) {
			switch ( message.what ) {
			case UP_UPDATE:
				update() ;
				break ;
			}
		}
	}
}
