/*
 * Shows a notification message as scrollable text with a yes/no navigation keyboard, keeping
 * separate strings for what is displayed and what is read. The constructors only store the
 * strings; onCreateView hands them to the base text view once it exists.
 */
package com.garleza.romapp.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentNotifyMessage
	extends FragmentScreenScrollTextView
{
	/**
	 * Text shown on screen; the no-argument constructor leaves it and the read text empty.
	 */
	private String messageToDisplay;
	/**
	 * Text passed for reading; it equals the displayed text unless the two-argument constructor
	 * supplies another.
	 */
	private String messageToRead;

	public FragmentNotifyMessage()
	{
		this("");
	}

	public FragmentNotifyMessage(String messageToDisplay)
	{
		super(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToDisplay;
	}
	
	public FragmentNotifyMessage(String messageToDisplay, String messageToRead)
	{
		super(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToRead;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, since the text is set on the view the base class has
        // just built.
        setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
        return view;
    }
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{	
		switch (event)
		{
			case YES:
				// YES is handed to the base handling as NO, so both keys of the yes/no keyboard
				// act alike.
				super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
				break;
				
			default:
				super.handleKeyEvent(event);
				break;
		}
	}
	
	@Override
	public boolean isHideKeyboardOnScrollEnabled()
	{
		return false;
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}

}
