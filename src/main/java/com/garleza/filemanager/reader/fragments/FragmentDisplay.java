/*
 * Shows the parsed document's text and opens a save menu when MENU is pressed. The two-entry array
 * from parsing is read on each resume: entries 0 and 1 go to setTextContent, and entry 0 is also
 * the text handed to the menu. When entry 0 equals the first string of the parsing-error resource,
 * no menu is built, so MENU does nothing.
 */
package com.garleza.filemanager.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.filemanager.R;
import com.garleza.utilities.UtilityBox;

@SuppressWarnings("rawtypes")
public class FragmentDisplay extends FragmentScreenScrollTextView
{
	private String[] document =  null;
	private String fileName = null;

	public FragmentDisplay(String[] doc, String filename)
	{
		// -2: wrap content
		super(-2);				
		document = doc;
		fileName = filename;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
	}


	

	@Override
	public FragmentScreen.LanguageType getLanguageType()
	{
		return FragmentScreen.LanguageType.DYNAMIC;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		// The text is set again on every resume, so returning from the menu redraws it. doc must
		// hold at least two entries.
		setTextContent(document[0], document[1], UtilityBox.READ_MODE.PARAGRAPH);
		super.onResume();

	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyValue)
	{
		switch(keyValue)
		{

		case MENU:	
			FragmentScreen menu = getGlobalMenuScreen();
			if(menu!=null)
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, menu, true);
			break;
		default:
			break;
		}

		
		// MENU is handled above and then still passed on to the base handler.
		super.handleKeyEvent(keyValue);
	}
	
	

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		if (!document[0].equals(parent.getResources().getStringArray(R.array.garleza_filemanager_error_during_parsing)[0]))
			return new FragmentDisplayMenu(document[0], fileName);
		else
			return null;
	}
	
}
