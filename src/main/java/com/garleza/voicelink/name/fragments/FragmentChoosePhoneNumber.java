/*
 * Lists several phone numbers of one contact and performs the action chosen earlier on the number
 * the user picks. onCreate loads the numbers into a ListStringAdapter. A tap, which is ignored in
 * blind mode, or the YES key leads to launchAction. CALL and WRITE start activities for a result,
 * and their return finishes the host. Any other action type returns the number as the activity
 * result and closes the host at once.
 */
package com.garleza.voicelink.name.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.PhoneUtils;
import com.garleza.voicelink.name.adapters.ListStringAdapter;
import com.garleza.voicelink.utils.Commands;
import com.garleza.voicelink.utils.Utilities;

import java.util.ArrayList;

public class FragmentChoosePhoneNumber extends FragmentScreenListDynamic implements PhoneUtils.GetIntentCallListener {

	private Commands.TYPE actionType = Commands.TYPE.CALL;
	private ArrayList<String> phoneNumbers;
    /**
     * A string array resource used for the title. It only takes effect when positive.
     */
    private int titleId;
    private String extraTitle;

	
	public FragmentChoosePhoneNumber() {
		super();
	}
	
	public FragmentChoosePhoneNumber(ListStringAdapter listAdapter, int fragmentResId, ArrayList<String> phoneNumbers, Commands.TYPE actionType, String title) {
		super(listAdapter, fragmentResId);
		this.actionType = actionType;
		this.phoneNumbers = phoneNumbers;
        this.extraTitle = title;
        // The fragmentResId argument also serves as the title array id.
        this.titleId = fragmentResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAdapter().setContent(phoneNumbers);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!this.parent.isBlindMode) {
			// Only real number rows react, not the 30 blank padding rows.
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
				// YES acts on the cursor position left after the base class handles the key.
				launchAction(getIndexCursor());
				break;
		}
	}

    // Close the screen once the launched activity returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        parent.finish();
    }
	
	public void launchAction(int index) {
		if (index >= 0 && index < getRealCount()) {
			if (actionType == Commands.TYPE.CALL) {
				// The adapter returns the raw number, not the formatted one shown in the row.
				PhoneUtils.get_intent_call(parent, getAdapter().get(index), this);
			} else if (actionType == Commands.TYPE.WRITE) {
					Intent writeIntent = Utilities.create_sms_intent(getAdapter().get(index));
					startActivityForResult(writeIntent, 0);
			} else {
				Intent intent = new Intent();
	    		intent.putExtra("data1", getAdapter().get(index));
	    		intent.putExtra("display_name", Utilities.getNameByNum(phoneNumbers.get(0), parent.getContentResolver()));
	    		parent.setResult(Activity.RESULT_OK, intent);
	    		parent.finish();
			}
		}
	}


	@Override
	public ListStringAdapter getAdapter() {
		return (ListStringAdapter) mAdapter;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Entries 0 and 1 of the title array, each followed by the contact name, go to setTitle.
        // Callers that pass -2 skip this, so no title is set.
        if (titleId > 0) {
            this.setTitle(parent.getResources().getStringArray(titleId)[0] + " " + extraTitle, parent.getResources().getStringArray(titleId)[1] + " " + extraTitle, true);
        }
        return v;
    }


	@Override
	public void getIntentCallResponse(Intent intentCall) {
		// Started for a result so the host closes when the call screen returns.
		startActivityForResult(intentCall, 0);
	}
}
