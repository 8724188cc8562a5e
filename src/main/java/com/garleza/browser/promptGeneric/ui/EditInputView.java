/*
 * Shows a text, number or password input as one row, falling back to the hint when the input is
 * empty. Binding posts UP_UPDATE to the inner handler, which runs update later on its looper.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.EditInput;
import com.garleza.browser.promptGeneric.EditInputType;

public class EditInputView extends TextView {

	private final EventManager eventManager = new EventManager() ; 
	
	private EditInput editInput ;

	public EditInputView(Context context) {
	    super(context);
	}

	/**
	 * getText and getHint are dereferenced, so neither may return null. A password with text shows
	 * a fixed mask of eight stars whatever its length; an empty password with a non-empty hint
	 * shows the hint; an empty password with no hint also shows the mask.
	 */
	void update(){
		if ( editInput == null ){
			setText("") ;
		} else {
			boolean hintIsPresent = false ;
			String text = editInput.getText() ;
			if ( text.length() == 0 ){
				text = editInput.getHint() ;
				if ( text.length() > 0 ){
					hintIsPresent = true ;
				}
			}
			if ( hintIsPresent || editInput.getEditInputType() != EditInputType.PASSWORD ){
				setText(text) ;	
			} else {
				setText("********") ;
			}
		}
	}
	
	public void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	public void setEditInput(EditInput editInput){
		this.editInput = editInput ;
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
