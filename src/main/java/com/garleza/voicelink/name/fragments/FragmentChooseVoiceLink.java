/*
 * Lists saved voice links, each a contact name and number. The chosen link is called, texted or
 * returned, but only after a yes/no confirmation. onCreate loads the links into a
 * VoiceLinkAdapter. Taps, ignored in blind mode, and the YES key lead to launchAction, which reads
 * the contact's phone numbers again by contact ID. One number goes to confirmAction, which fills
 * in a message template and opens a yes/no screen holding a Runnable with the action. Several
 * numbers open FragmentChoosePhoneNumber, which acts without confirming. No numbers does nothing.
 * Any started activity finishes the host on return.
 */
package com.garleza.voicelink.name.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.PhoneUtils;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;
import com.garleza.voicelink.name.adapters.ListStringAdapter;
import com.garleza.voicelink.name.adapters.VoiceLinkAdapter;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;
import com.garleza.voicelink.utils.Commands;
import com.garleza.voicelink.utils.Utilities;

import java.util.ArrayList;

public class FragmentChooseVoiceLink extends FragmentScreenListDynamic implements PhoneUtils.GetIntentCallListener {

	/**
	 * Stays CALL when the no-argument constructor is used.
	 */
	private Commands.TYPE actionType = Commands.TYPE.CALL;
	private ArrayList<VoiceLinkHelper.VoiceLinkData> voiceLinkList;

	
	public FragmentChooseVoiceLink() {
		super();
	}
	
	public FragmentChooseVoiceLink(VoiceLinkAdapter listAdapter, int fragmentResId, ArrayList<VoiceLinkHelper.VoiceLinkData> voiceLinkList, Commands.TYPE actionType) {
		super(listAdapter, fragmentResId);
		this.actionType = actionType;
		this.voiceLinkList = voiceLinkList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAdapter().setContent(voiceLinkList);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!this.parent.isBlindMode) {
			// getRealCount includes the adapter's add row, so a click on it reaches launchAction
			// too.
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
				// Uses the cursor index as the base class left it after handling the key.
				launchAction(getIndexCursor());
				break;
		}
	}

    // Close the screen once the launched activity returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result closes the host activity.
        parent.finish();
    }
	
	public void launchAction(int index) {
		if (index >= 0 && index < getRealCount()) {
			// The adapter's get takes off the add-row offset. The phone number stored in the voice
			// link is not used here; numbers come fresh from the contact ID.
			ArrayList<String> phoneNumbers = VoiceLinkHelper.getPhoneNumberByContactID(parent, getAdapter().get(index).contactID);

			if (phoneNumbers != null && phoneNumbers.size() == 1) {
				// Only the single-number case asks for confirmation. The several-numbers path
				// below goes straight to FragmentChoosePhoneNumber.
				confirmAction(actionType, getAdapter().get(index).contactName, phoneNumbers.get(0));
			} else if (phoneNumbers != null && phoneNumbers.size() > 1) {
				// Launch a choose phone number fragment
				ListStringAdapter mAdapter = new ListStringAdapter(parent, R.layout.garleza_voicelink_content_list_item);
				// The id -2 is not positive, so the number chooser sets no title.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChoosePhoneNumber(mAdapter, -2, phoneNumbers, actionType, getAdapter().get(index).contactName), false);
			}
		}
	}


	@Override
	public VoiceLinkAdapter getAdapter() {
		return (VoiceLinkAdapter) mAdapter;
	}

    protected void confirmAction(final Commands.TYPE actionType, final String contactName, final String phoneNumber) {
        String[] message;
        // A null or empty name selects the no_contact template variants. PICK and any other action
        // type share the pick templates.
        if (contactName == null || contactName.equals("")) {
            if (actionType == Commands.TYPE.CALL) {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_call_action_no_contact);
            } else if (actionType == Commands.TYPE.WRITE) {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_send_action_no_contact);
            } else {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_pick_action_no_contact);
            }
        } else {
            if (actionType == Commands.TYPE.CALL) {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_call_action);
            } else if (actionType == Commands.TYPE.WRITE) {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_send_action);
            } else {
                message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_pick_action);
            }
        }

        // The formatted number appears only in the message texts. The action itself uses the raw
        // phoneNumber.
        final String formattedNumber = UtilityBox.getFormattedNumberToDisplay(parent, phoneNumber);
        // With a null name, $contactName is replaced by an empty string rather than by the text
        // "null".
        String nameToShow = contactName == null ? "" : contactName;
        // Entry 0 of the template becomes the displayed text and entry 1 the read text. Both get
        // the same name and number substitutions.
        String displayMessage = message[0].replace("$contactName", nameToShow).replace("$phoneNumber", formattedNumber);
        String readMessage = message[1].replace("$contactName", nameToShow).replace("$phoneNumber", formattedNumber);


        // The Runnable holds the action. Its captured values are final, so it uses the name and
        // number from this call whenever the yes/no screen runs it.
        this.launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(displayMessage, readMessage, new Runnable() {
            @Override
            public void run() {
                if (actionType == Commands.TYPE.CALL) {
                    // The outer fragment is the listener, so getIntentCallResponse below starts
                    // the call for a result.
                    PhoneUtils.get_intent_call(parent, phoneNumber, FragmentChooseVoiceLink.this);
                } else if (actionType == Commands.TYPE.WRITE) {
                    Intent writeIntent = Utilities.create_sms_intent(phoneNumber);
                    startActivityForResult(writeIntent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data1", phoneNumber);
                    // PICK returns the voice link's own contact name instead of looking up a name
                    // by number, which may be empty or null.
                    intent.putExtra("display_name", contactName);
                    parent.setResult(Activity.RESULT_OK, intent);
                    parent.finish();
                }
            }
        }));
    }

	@Override
	public void getIntentCallResponse(Intent intentCall) {
		// Started for a result so that onActivityResult closes the host once the call screen
		// returns.
		startActivityForResult(intentCall, 0);
	}
}
