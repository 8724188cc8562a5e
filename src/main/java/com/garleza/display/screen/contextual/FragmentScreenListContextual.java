/*
 * Base for list menus that use the contextual keyboard. It sends the question-mark key to a help
 * hook and leaves every other key to the list menu. Subclasses fill runnables with the actions
 * their keys trigger.
 */
package com.garleza.display.screen.contextual;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentScreenListContextual 
			extends FragmentScreenListMenu {

	
	
	//Class variables :
	protected Runnable[] runnables;
		
	
	public FragmentScreenListContextual(){
		super();
	}

	
	public FragmentScreenListContextual(int layoutResId,
			int layoutResItem, int title, boolean preserve) {
		super(layoutResId,layoutResItem,title,preserve);
	}

	public FragmentScreenListContextual(int layoutResId,
			int layoutResItem, int title) {
		super(layoutResId,layoutResItem,title,false);
	}
	
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// A new list is built on each call and holds only CONTEXTUAL, so a caller may change it
		// without affecting other screens.
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.CONTEXTUAL)); 
	}
	
	
	
	
		
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {		
		switch(keyboardEventEnum){
		
		case QUESTION_MARK :
			launchScreenHelp();
			break;
			
		default : super.handleKeyEvent(keyboardEventEnum);
			break;
		}
	}
	
	/**
	 * The default help only vibrates; subclasses can override it.
	 */
	public void launchScreenHelp(){
		vibrate();		
	}
	 
}
