/*
 * Context menu for one shortcut's phone number, which stays empty until setPhoneNumber is called.
 * It calls the number, sends it to a custom SEND_SMS action, asks for a contact pick, or deletes
 * the entry. Deletes and pick results go to the target fragment, and the menu then finishes
 * itself.
 */
package com.garleza.voicelink.shortcuts.fragments.menu;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.utilities.PhoneUtils;
import com.garleza.voicelink.shortcuts.fragments.FragmentScreenListShortcuts;

public class FragmentScreenListShortcutsMenu extends FragmentScreenListContextual {

	private String phoneNumber = "";
	
	
	public FragmentScreenListShortcutsMenu() {
	}

	public FragmentScreenListShortcutsMenu(int menu_resourceid, int layout_root_id, int title_resourceid) {
		super(menu_resourceid, layout_root_id, title_resourceid);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void call_shortcut() {
    	PhoneUtils.call(parent, getPhoneNumber());
	}

	public void sms_shortcut() {
		Intent intent = new Intent("com.garleza.action.SEND_SMS");
		intent.putExtra(Phone.NUMBER, getPhoneNumber());
		startActivity(intent);
	}

	public void update_shortcut() {
		Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
		intent.putExtra("GARLEZA_ACTION_FROM", "voicelink");
		// Request code 1 comes back through onActivityResult below, which passes it on to the
		// target list fragment.
		startActivityForResult(intent, 1);
	}

	public void delete_shortcut() {

		// The target fragment must be a FragmentScreenListShortcuts, or this cast throws
		// ClassCastException.
		FragmentScreenListShortcuts fragment = (FragmentScreenListShortcuts) getTargetFragment();
		fragment.delete();
		
		parent.finishCurrentFragment();	
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result is passed on unchanged, so the list fragment sees request code 1 itself;
		// the menu closes whatever the result code.
		FragmentScreenListShortcuts fragment = (FragmentScreenListShortcuts) getTargetFragment();
		fragment.onActivityResult(requestCode, resultCode, data);
		
		parent.finishCurrentFragment();	
	}
}
