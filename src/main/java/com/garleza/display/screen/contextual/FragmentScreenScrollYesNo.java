/*
 * Shows a yes/no question as scrolling text. Constructors store the texts and up to two actions,
 * onStart puts the texts in the view, and the YES and NO keys call yesAction and noAction. Each
 * action is posted through a Handler on the calling thread's looper, so it runs after the current
 * key event has been handled.
 */
package com.garleza.display.screen.contextual;

import android.os.Handler;
import android.view.KeyEvent;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentScreenScrollYesNo 
			extends FragmentScreenScrollContextual {

	
	

	//Params for the text display :
	protected String displayText;
	protected String readText;


	
	
	//Class Constructors :
	public FragmentScreenScrollYesNo(){
		super();
	}
	public FragmentScreenScrollYesNo(String displayText,String readText,Runnable ... runnables ){
		this(-2,displayText,readText,runnables);
	}
	public FragmentScreenScrollYesNo(int title,String displayText,String readText,Runnable ... runnables ){
		super(title);
		this.runnables = runnables;
		this.displayText = displayText;
		this.readText = readText;
	}
	
	
	
	
	
	
	//Class Methods :

	@Override
	public void onStart() {
		super.onStart();
		// An empty displayText keeps the inherited content. A non-empty readText is passed with
		// READ_MODE.SENTENCE as the text to read instead of the shown one.
		if(!displayText.equals("")){
			if(!readText.equals("")){
				setTextContent(displayText,readText,UtilityBox.READ_MODE.SENTENCE);
			}else{
				setTextContent(displayText);			
			}
		}
	}
	
	
	public void yesAction(){
		//We execute the action first
		if (runnables.length>0){ 
			// post only queues the action, so the fragment is finished before runnables[0] runs.
			new Handler().post(runnables[0]);
		}
		//We do the business with the fragments back stack
		parent.finishCurrentFragment();

	}



	public void noAction(){
		//We execute the action
		if (runnables.length>1){
			new Handler().post(runnables[1]);
		}
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		switch(event){
		
		case YES:
			// Gives haptic feedback before the yes action.
			vibrate();
			yesAction();
			break;
			
		case NO:
			//NO also goes on to the default handling
			noAction();
			
		default:
			super.handleKeyEvent(event);
			break;
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes(){
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}
	
	@Override
	public boolean isHideKeyboardOnScrollEnabled(){
		return false;
	}



}
