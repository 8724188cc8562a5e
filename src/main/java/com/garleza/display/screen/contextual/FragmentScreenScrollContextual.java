/*
 * Scrolling text screen that shows the contextual keyboard and reports its language type as MENU.
 * The runnables field is left for subclasses to fill with their key actions.
 */
package com.garleza.display.screen.contextual;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentScreenScrollContextual extends FragmentScreenScrollTextView{


	//Class variables :
	protected Runnable[] runnables;


	
	
	//Class constructors :
	public FragmentScreenScrollContextual(){super();}
	public FragmentScreenScrollContextual(int heading ){
		super(heading);
	}
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// A new list is built on each call and holds only CONTEXTUAL.
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.CONTEXTUAL)); 
	}

	

	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.MENU;
	}
	 


	

}
