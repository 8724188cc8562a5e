/*
 * Contextual menu for one row of the contact edit list, keeping that row's position. Each add
 * action asks the target fragment, which must be a FragmentListEditContacts, to append a new field
 * of the chosen datatype and then opens a screen for that field. Most types go to
 * FragmentEditField; the ringtone opens a ringtone picker. remove_element deletes the row at the
 * stored position and closes this menu.
 */
package com.garleza.contacts.fragments.menu;

import android.media.RingtoneManager;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.fragments.FragmentChooseRingtone;
import com.garleza.contacts.fragments.FragmentEditField;
import com.garleza.contacts.fragments.FragmentListEditContacts;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;

public class FragmentListEditContactsMenuBox extends FragmentScreenListContextual{
	
	/**
	 * Row index in the target edit list; it stays 0 with the no-argument constructor and is read
	 * only by remove_element.
	 */
	int position;
	
	public FragmentListEditContactsMenuBox(){
		super();
	}
	
	public FragmentListEditContactsMenuBox(int main_menu,int layout, int title,int position){
		
		super(main_menu, layout, title, true);
		this.position=position;
		
	}
	
	public void add_number(){
		
		addNewRow(ContactsHelper.DATATYPE.NUMBER);
		
	}
	
	public void add_email(){

		addNewRow(ContactsHelper.DATATYPE.EMAIL);
		
	}
	
	public void add_address(){

		addNewRow(ContactsHelper.DATATYPE.ADDRESS);
		
	}
	
	public void add_birthday(){

		addNewRow(ContactsHelper.DATATYPE.BIRTHDAY);
		
	}
	
	public void add_note(){

		addNewRow(ContactsHelper.DATATYPE.NOTE);
		
	}
	
	public void add_ringtone(){
		
		// The ringtone field is added to the list before the picker opens, and the picker is given
		// that field.
		ContactsHelper.EditField field=((FragmentListEditContacts)(this.getTargetFragment())).addNewField(ContactsHelper.DATATYPE.RINGTONE);
		
    	FragmentChooseRingtone fragment=FragmentChooseRingtone.createInstance(this.parent,RingtoneManager.TYPE_RINGTONE,field);
		
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				fragment,true);
		
	}

	public void remove_element(){
		
		((FragmentListEditContacts)(this.getTargetFragment())).deleteElement(position);
		
		// The menu closes itself right after the delete, so it is not left open over a list that
		// no longer has that row.
		this.parent.finishCurrentFragment();
		
	}
	
	/**
	 * Shared by every add action except the ringtone: it appends the field to the target list
	 * first, then opens an editor on that same field object.
	 */
	private void addNewRow(ContactsHelper.DATATYPE datatype){

		ContactsHelper.EditField field=((FragmentListEditContacts)(this.getTargetFragment())).addNewField(datatype);

		FragmentScreen fragment=new FragmentEditField(field);
		
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,fragment,
				true);
		
	}
}
