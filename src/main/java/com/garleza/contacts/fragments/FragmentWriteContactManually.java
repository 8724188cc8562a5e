/*
 * Lets the user type a number on the dialer keyboard only, and on YES returns it to the calling
 * activity as a result holding the same extra keys as a picked contact.
 */
package com.garleza.contacts.fragments;

import android.content.Intent;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentWriteContactManually extends FragmentScreenScrollEditText {

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>
																					(Arrays.asList(
																							FragmentKeyboard.KeyboardType.DIALER
																									));
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		// The base class handles every event first; only YES adds the result below.
		super.handleKeyEvent(event);
		if(event==FragmentKeyboard.KeyboardEventEnum.YES)
		{
			String number=getEditTextContent();
			Intent intent=new Intent();
			// The typed number goes in "data1"; both ids are "-1" and the name and lookup are
			// empty.
			intent.putExtra("data1",number);
			intent.putExtra("contact_id","-1");
			intent.putExtra("display_name","");
			intent.putExtra("_id", "-1");
			intent.putExtra("lookup", "");
			// The result must be set before finish(), or the caller does not receive it.
			parent.setResult(parent.RESULT_OK,intent);
		    parent.finish();
		}
	}

}
