/*
 * Edits the text of one ApnField. The field's type picks the keyboards offered: letters for free
 * text, digits for numeric fields, and a menu keyboard for choice fields. On YES the edited text
 * is written into that same ApnField object, the target FragmentScreenModifyApn is marked as
 * changed, and the screen closes.
 */
package com.garleza.settings.connection.telephony.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentScreenEdit extends FragmentScreenScrollEditText{

	/**
	 * The ApnField passed in by the caller. Assigning its text changes that object in place.
	 */
	private ApnHelper.ApnField field = null;

	public FragmentScreenEdit(){
		super();
	}

	public FragmentScreenEdit(int title, int maxLength, ApnHelper.ApnField field){
		super(title);
		this.field = field;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList(){
		// When field is null, or its type is not listed in the switch, the letter and digit
		// keyboards below are used.
		if(field!=null){
			switch(field.type){
			case NAME:
			case APN:
			case PROXY:
			case SERVER:
			case USERNAME:
			case PASSWORD:
			case MMSC:
			case MMS_PROXY:
			case APNTYPE:
				return (new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER)));
			case MCC:
			case MNC:
			case PORT:
			case MMS_PORT:
				return (new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC)));
			case APNPROTOCOL_ROAMING:
			case APNPROTOCOL:
			case BEARER:
			case AUTHTYPE:
			case SUBMIT:
				return (new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.MENU)));
			default:
				break;
			}
		}
		return (new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		// Restores text and replays a pending key event only after the parent has built the view,
		// since handling YES reads the edit text.
		setTextContent(getExtraContent());
		FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = getExtraKeyEvent();
		if ( keyboardEventEnum != null ) {
			handleKeyEvent(keyboardEventEnum);
		}
		return v;
	}

	@Override
	public void handleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);

		switch ( event ) {
		case YES:
			String content = getEditTextContent();
			// store the edited text in the field and go back
			field.text = content;
			((FragmentScreenModifyApn)getTargetFragment()).setChangeRow(true);
			parent.finishCurrentFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isTextReadAtResume() {
		return true;
	}

}
