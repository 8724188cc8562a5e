/*
 * Shows one selectable list item as a text row. setPromptListItem posts UP_UPDATE, and the inner
 * handler runs update on its looper, so the text is set after the setter returns.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.PromptListItem;

public class PromptListItemView extends TextView {

	private final EventManager eventManager = new EventManager() ; 

	private PromptListItem promptListItem ;
	
	public PromptListItemView(Context context) {
	    super(context);
	}

	void update(){
		if ( promptListItem == null ){
			setText("") ;
			return ;
		}
		// A selected item is marked with a leading "* ", so "Red" selected shows "* Red"; the mark
		// is recomputed on each update.
		if ( promptListItem.isSelected() ){
			setText("* "+promptListItem.getLabel()) ;
		} else {
			setText(promptListItem.getLabel()) ;
		}
	}
	
	public void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	public void setPromptListItem(PromptListItem promptListItem){
		this.promptListItem = promptListItem ;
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
