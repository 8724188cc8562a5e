/*
 * Shows a prompt button as a text row holding the button's text, or blank when none is bound.
 * setPromptButton stores the button and posts UP_UPDATE, and the inner handler then calls update
 * on its looper, so the text changes after the setter returns.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.PromptButton;

public class PromptButtonView extends TextView {

	private final EventManager eventManager = new EventManager() ; 
	
	private PromptButton promptButton ;
	
	public PromptButtonView(Context context) {
	    super(context);
	}

	void update(){
		if ( promptButton == null ){
			setText("") ;
		} else {
			setText(promptButton.getText()) ;	
		}
	}
	
	public void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	public void setPromptButton(PromptButton promptButton){
		this.promptButton = promptButton ;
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
