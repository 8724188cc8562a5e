/*
 * Lets the user pick a contact and then call, text or return one of its numbers, according to the
 * action type given at construction. onCreate passes the contact list to the ContactDataAdapter. A
 * tap, which is ignored in blind mode, or the YES key sends the selected index to launchAction.
 * launchAction reads the contact's phone numbers by ID: one number acts at once, several open
 * FragmentChoosePhoneNumber, and none closes this fragment. Calls and SMS are started for a
 * result, so their return finishes the host activity.
 */
package com.garleza.voicelink.name.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.PhoneUtils;
import com.garleza.voicelink.R;
import com.garleza.voicelink.name.adapters.ContactDataAdapter;
import com.garleza.voicelink.name.adapters.ListStringAdapter;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;
import com.garleza.voicelink.utils.Commands;
import com.garleza.voicelink.utils.Utilities;

import java.util.ArrayList;

public class FragmentChooseContact extends FragmentScreenListDynamic implements PhoneUtils.GetIntentCallListener {

	/**
	 * Stays CALL when the no-argument constructor is used.
	 */
	private Commands.TYPE actionType = Commands.TYPE.CALL;
	private ArrayList<VoiceLinkHelper.ContactData> contactsList;

	
	public FragmentChooseContact() {
		super();
	}
	
	public FragmentChooseContact(ContactDataAdapter listAdapter, int fragmentResId, ArrayList<VoiceLinkHelper.ContactData> contactsList, Commands.TYPE actionType) {
		super(listAdapter, fragmentResId);
		this.actionType = actionType;
		this.contactsList = contactsList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAdapter().setContent(contactsList);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In blind mode taps do nothing, and selection comes only through the YES key.
		if (!this.parent.isBlindMode) {
			// The bound is getRealCount, not getCount, so taps on the 30 blank rows are ignored.
			if (position >= 0 && position < getRealCount()) {
				vibrate();
				setIndexCursor(position);
				launchAction(position);
			}
		}
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
		super.handleKeyEvent(keyEvent);
		switch (keyEvent) {
			case YES :
				// Acts on whatever index the cursor holds after the base class has handled the
				// key.
				launchAction(getIndexCursor());
				break;
		}
	}

    // Close the screen once the launched activity returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code closes the host activity, whether the call or message went through or
        // not.
        parent.finish();
    }
	
	public void launchAction(int index) {
		if (index >= 0 && index < getRealCount()) {
			// Numbers are looked up fresh by contact ID, and the index check above keeps the
			// adapter from returning null for a blank row.
			ArrayList<String> phoneNumbers = VoiceLinkHelper.getPhoneNumberByContactID(parent, getAdapter().get(index).contactID);

			if (phoneNumbers != null && phoneNumbers.size() == 1) {
				switch (actionType) {
					case CALL :
						// The call intent comes back through getIntentCallResponse, which starts
						// it for a result.
						PhoneUtils.get_intent_call(parent, phoneNumbers.get(0), this);
						break;
					case WRITE :
						Intent writeIntent = Utilities.create_sms_intent(phoneNumbers.get(0));
						startActivityForResult(writeIntent, 0);
						break;
					case PICK :
						Intent intent = new Intent();
	            		// For PICK, the number goes under "data1" and the name found for that
	            		// number goes under "display_name" as the activity's result, and then the
	            		// host closes.
	            		intent.putExtra("data1", phoneNumbers.get(0));
	            		intent.putExtra("display_name", Utilities.getNameByNum(phoneNumbers.get(0), parent.getContentResolver()));
	            		parent.setResult(Activity.RESULT_OK, intent);
	            		parent.finish();
						break;
					default :
						break;
				}
			} else if (phoneNumbers != null && phoneNumbers.size() > 1) {
				// Launch a choose phone number fragment
				ListStringAdapter mAdapter = new ListStringAdapter(parent, R.layout.garleza_voicelink_content_list_item);
				// The id -2 is not positive, so FragmentChoosePhoneNumber sets no title. The
				// contact name is still passed along.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChoosePhoneNumber(mAdapter, -2, phoneNumbers, actionType, getAdapter().get(index).contactName), false);
			} else {
				// Contact exists, but no phone numbers can be found on it
				parent.finishCurrentFragment();
			}
		}
	}


	@Override
	public ContactDataAdapter getAdapter() {
		return (ContactDataAdapter) mAdapter;
	}


	@Override
	public void getIntentCallResponse(Intent intentCall) {
		// Started for a result so that onActivityResult closes the host once the call screen
		// returns.
		startActivityForResult(intentCall, 0);
	}
}
