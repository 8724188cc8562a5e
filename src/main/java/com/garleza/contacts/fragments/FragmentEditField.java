/*
 * Edits one contact field in a scrolling text screen and writes the result back into the shared
 * EditField object that the caller passed in. The constructor maps the field's type to a title
 * label, and onCreateView sets that title along with the initial text and key event. The keyboard
 * list, the auto-capitalisation rules and the soft keyboard layout also depend on that type. YES
 * stores the text, marks the field updated and finishes the screen, so the caller reads the change
 * from the same object.
 */
package com.garleza.contacts.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FragmentEditField extends FragmentScreenScrollEditText{
	/**
	 * Shared with the caller, which sees text and updated change when YES is pressed.
	 */
	private final ContactsHelper.EditField field;
	
	/**
	 * Resource id of the title array, or -1 when there is no field.
	 */
	private final int label;

    /**
     * The no-arg constructor leaves field null and label -1. Every method that reads field
     * checks for a null field.
     */
    public FragmentEditField() {
    	field=null;
    	label=-1;
    }

	public FragmentEditField(final ContactsHelper.EditField field) {
		super(-1);
		this.field=field;
		// Types not listed, NAME among them, fall back to the unknown-field label.
		switch(field.type){
		case FIRST_NAME:
			this.label=R.array.garleza_contacts_contact_first_name_label;
		break;
		case LAST_NAME:
			this.label=R.array.garleza_contacts_contact_last_name_label;
		break;
		case NUMBER:
			this.label=R.array.garleza_contacts_contact_number_label;
		break;
		case EMAIL:
			this.label=R.array.garleza_contacts_contact_email_label;
		break;
		case ADDRESS:
			this.label=R.array.garleza_contacts_contact_address_label;
		break;
		case BIRTHDAY:
			this.label=R.array.garleza_contacts_contact_birthday_label;
		break;
		case NOTE:
			this.label=R.array.garleza_contacts_contact_note_label;
		break;
		case SUBMIT:
			this.label=R.array.garleza_contacts_contact_validation_label;
		break;
		default:
			this.label=R.array.garleza_contacts_unknown_field;
		break;
		}
        
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// A null field gets the same filter-and-numeric keyboards as the default case.
		if (field==null)
			return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER, FragmentKeyboard.KeyboardType.NUMERIC));
		switch(field.type){
		case FIRST_NAME:
		case LAST_NAME:
		case EMAIL:
		case ADDRESS:
		case BIRTHDAY:
			return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER));
		case NUMBER:
			return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.DIALER_LOCALIZED));
		case NOTE:
			return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
		default:
			return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER, FragmentKeyboard.KeyboardType.NUMERIC));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=super.onCreateView(inflater, container, savedInstanceState);
        setTitle(label,false);
        // The pending key event and the initial content both come from the parent screen and are
        // applied together.
        final FragmentKeyboard.KeyboardEventEnum keyboardEventEnum=getExtraKeyEvent();
        Log.d("EditField", "keyboardEventEnum="+keyboardEventEnum);
        this.setTextContent(getExtraContent(),keyboardEventEnum);
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event){
		super.handleKeyEvent(event);
		switch(event){
		
		case YES:
			final String text=this.getEditTextContent();
			if (field!=null) {
				// A null edit text is stored as an empty string.
				if (text!=null)
					field.text=text;
				else
					field.text="";
				field.updated=true;
			}
			// The screen closes even when there is no field to update.
			parent.finishCurrentFragment();
		break;
		}
	}
	
	@Override
	public boolean isTextReadAtResume(){
		return true;
	}

	@Override
	public boolean isAutoUpperEnabled(){
		// On when there is no field, and for address, first name, last name, name and note; email,
		// number and birthday keep the case as typed.
		return field==null || (field.type==ContactsHelper.DATATYPE.ADDRESS || field.type==ContactsHelper.DATATYPE.FIRST_NAME || field.type==ContactsHelper.DATATYPE.LAST_NAME || field.type==ContactsHelper.DATATYPE.NAME || field.type==ContactsHelper.DATATYPE.NOTE);
	}

	@Override
	public String getSwitchToUpperChars(){
		// Non-note fields include a space among the switch characters; notes use the parent's set
		// instead.
		String chars=".!? ";
		if (field!=null && field.type==ContactsHelper.DATATYPE.NOTE)
			chars=super.getSwitchToUpperChars();
		return chars;
	}
	
	@Override
	public boolean isSoftKeyboardEnabled(){
		return true;
	}
	
	@Override
	public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList(){
		// Number fields get the compose-number soft layout, and every other field uses the
		// parent's list.
		return (field!=null && field.type==ContactsHelper.DATATYPE.NUMBER?Arrays.asList(new ZoomKeyboardLayout(R.xml.softkeyboard_layout_compose_number)):super.getCustomSoftKeyboardLayoutList());
	}
}
