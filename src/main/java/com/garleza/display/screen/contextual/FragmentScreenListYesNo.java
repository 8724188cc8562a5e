/*
 * Shows a yes/no question as a list menu. The constructor stores the texts and up to two actions,
 * and onStart attaches the texts to the menu's first item. yesAction or noAction posts the
 * matching runnable through a Handler, so it runs on the current thread's looper after the present
 * event. With no yes runnable, yes just closes the screen.
 */
package com.garleza.display.screen.contextual;

import android.os.Handler;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentScreenListYesNo
			extends FragmentScreenListContextual {


	//Params for the text display :
	protected String displayText;
	protected String readText;


	public FragmentScreenListYesNo(){
		super();
	}

	public FragmentScreenListYesNo(String displayText,String readText,Runnable ... runnables ){
		this(R.array.menu_yes, -2,displayText,readText,runnables);
	}

	public FragmentScreenListYesNo(int menu,int title,String displayText,String readText,Runnable ... runnables ){
		super(menu, R.layout.layout_list_item_multiline,title);
		this.runnables = runnables;
		this.displayText = displayText;
		this.readText = readText;
	}




	@Override
	public void onStart() {
		super.onStart();

		// Takes the first resource id of the menu's items as the item that carries the texts.
		// displayText and readText must be non-null here, and the no-arg constructor leaves them
		// unset.
		int contentID = UtilityBox.getTypedResourceArrayFromId(parent, menuId)[0];
		
		
		//The texts are attached to the first item of the menu
		if(!displayText.equals("")){
			// An empty readText attaches only the display text.
			if(!readText.equals("")){
				setExtra(contentID,displayText,readText);
			}else{
				setExtra(contentID,displayText);			
			}
		}
	
	}




	
	
	public  void yesAction(){
		if (runnables.length>0){
			new Handler().post(runnables[0]);
		}else{
			parent.finishCurrentFragment();
		}
	}
	
	public  void noAction(){	
		if (runnables.length>1){
			new Handler().post(runnables[1]);
		}
	}
	
	
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes(){
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}



}
