/*
 * Lets the user pick a ringtone for a contact being edited and writes the choice back into that
 * contact's EditField. createInstance initializes the shared ringtone utilities, lists the
 * ringtones of the requested type, and preselects the one whose URI matches the field's current
 * text, falling back to the type's current ringtone. saveRingtone stores the selected ringtone's
 * URI string in the same EditField object the caller passed in, then closes the fragment.
 */
package com.garleza.contacts.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.garleza.contacts.R;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple;
import com.garleza.display.screen.sound.ringtone.RingtonesAdapter;
import com.garleza.sounds.ringtones.RingtoneData;
import com.garleza.sounds.ringtones.RingtonesUtils;

import java.util.List;

/**
 * Implementation of ringtone choice fragment
 * 
 */
public class FragmentChooseRingtone extends FragmentSoundsPickRingtoneSimple {
	
	/**
	 * Shared with the caller: saveRingtone changes its text in place instead of returning a value.
	 */
	final ContactsHelper.EditField currentContact;
	
	/**
	 * Constructor 
	 * @param adapter
	 * @param titleId
	 * @param soundType
	 * @param currentContact
	 */
	public FragmentChooseRingtone(RingtonesAdapter adapter, int titleId, int soundType, ContactsHelper.EditField currentContact) {
		super(adapter, titleId, soundType);
		this.currentContact = currentContact;
	}
	
	
	/**
	 * Create an instance of a ringtone choser fragment
	 * 
	 * @param fragmentType
	 * @return
	 */
	public static FragmentChooseRingtone createInstance(Context context, int fragmentType, ContactsHelper.EditField currentContact) {
		
		// Initialized before ringtones are listed from the same instance.
		RingtonesUtils.i().initialize(context);
		List<RingtoneData> datas = RingtonesUtils.i().getRingtones(fragmentType, true);
		
		RingtonesAdapter adapter  = new RingtonesAdapter(context, R.layout.layout_list_item, datas, getActualRingtone(datas, currentContact.text, fragmentType));
		return new FragmentChooseRingtone(adapter, -2, fragmentType, currentContact);
	}
	
	/**
	 * Retourn the datafrom a specified list
	 * 
	 * @param datas
	 * @param ringtonePath
	 * @param fragmentType
	 * @return
	 */
	private static RingtoneData getActualRingtone(List<RingtoneData> datas, String ringtonePath, int fragmentType) {
		
		// No stored path means no custom ringtone, so the type's current ringtone is preselected.
		if(ringtonePath == null || TextUtils.isEmpty(ringtonePath.toString())) {
			
			return RingtonesUtils.i().getActualRingtone(fragmentType);
			
		}
		
		for(RingtoneData data : datas) {
			
			// Matching is on the exact URI string; a stored URI that is not in the list also falls
			// back to the type's current ringtone.
			if(data.getUri().toString().equals(ringtonePath)) {
				
				return data;
			}
		}
		
		return RingtonesUtils.i().getActualRingtone(fragmentType);
	}
	
	@Override
	protected void saveRingtone() {
		RingtonesAdapter adapter = (RingtonesAdapter)getAdapter();
		RingtoneData data = adapter.getCurrentRingtone();
		// With no selection the field keeps its previous value; the fragment closes either way.
		if(data != null && currentContact != null) {
			currentContact.text = data.getUri().toString();
		}
		
		parent.finishCurrentFragment();
	}
}
