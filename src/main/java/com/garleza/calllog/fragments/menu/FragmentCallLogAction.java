/*
 * Context menu for one call-log entry, which can call, send an SMS, show details, delete the entry
 * or add the number to contacts. The menu array depends on whether the number is in contacts or
 * equals "-2". displayAction and delete read the list screen through getTargetFragment, so the
 * menu is expected to be launched with that screen as its target. After a deletion, the list
 * screen is told which text to speak once it reloads.
 */
package com.garleza.calllog.fragments.menu;

import android.content.Intent;
import android.provider.CallLog;

import com.garleza.SkeletonActivity;
import com.garleza.calllog.R;
import com.garleza.calllog.fragments.AbstractFragmentCallLog;
import com.garleza.calllog.fragments.FragmentNotifyMessage;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.utilities.PhoneUtils;
import com.garleza.utilities.UtilityBox;

public class FragmentCallLogAction extends FragmentScreenListContextual {

	/**
	 * Row _id used by delete; it is fixed when the menu is built.
	 */
	private String callLogID;
	private String phoneNumber;
	private String displayName;

	public FragmentCallLogAction() {
		super();
	}

	public FragmentCallLogAction(String callLogID, String phoneNumber, String displayName, boolean isNumberNotInContacts) {
		// Numbers not found in contacts get the menu array that includes adding to contacts.
		this(isNumberNotInContacts ? R.array.garleza_calllog_call_log_action_with_add : R.array.garleza_calllog_call_log_action,
			R.layout.layout_list_item, -2, callLogID, phoneNumber, displayName);
	}

	public FragmentCallLogAction(int menuResourceID, int listItemLayout, int titleSpecificID, String callLogID, String phoneNumber, String displayName) {
		// The "-2" check wins over any menu id passed in, through both constructors.
		super("-2".equals(phoneNumber) ? R.array.garleza_calllog_call_log_action_unknown : menuResourceID, listItemLayout, titleSpecificID);
		this.callLogID = callLogID;
		this.phoneNumber = phoneNumber;
		this.displayName = displayName;
	}

	// ===========================================================
	// Actions
	// ===========================================================

	public void callAction() {
		PhoneUtils.call(parent, phoneNumber);
	}

	public void smsAction() {
		final Intent smsIntent = new Intent("com.garleza.action.SEND_SMS");
		// The number travels under the extra "data1" with a custom action, not a platform SMS
		// intent.
		smsIntent.putExtra("data1", phoneNumber);
		startActivity(smsIntent);
	}

	public void displayAction() {
		// For "-2" the number part is empty. For example, with no name and no target screen, the
		// message is only the trimmed formatted number.
		String displayNumber = "-2".equals(phoneNumber) ? "" : UtilityBox.getFormattedNumberToDisplay(parent, phoneNumber).trim();
		String displayMessage = displayNumber + (displayName == null ? "" : "\n" + displayName);
		displayMessage = displayMessage.trim();
		// Speech uses the formatted number when isFormated accepts it, and otherwise the result of
		// explodeNumber.
		String readMessage = (UtilityBox.isFormated(displayNumber) ? displayNumber : UtilityBox.explodeNumber(displayNumber))
			+ (displayName == null ? "" : "\n" + displayName);

		final AbstractFragmentCallLog fragementCallLog = (AbstractFragmentCallLog) (getTargetFragment());

		// Without a target screen or adapter, only the number and the name are shown.
		if (fragementCallLog != null && fragementCallLog.getAdapter() != null) {
			final int indexCursor = fragementCallLog.getIndexCursor();

			displayMessage += "\n";
			readMessage += " ";
			displayMessage += fragementCallLog.getAdapter().getDisplayType(fragementCallLog.getAdapter().getType(indexCursor));
			readMessage += fragementCallLog.getAdapter().getReadType(fragementCallLog.getAdapter().getType(indexCursor));

			displayMessage += "\n";
			readMessage += " ";

			// Incoming and outgoing rows add the duration after the date, and any other type shows
			// only the date. The screen gets the display duration and speech gets the read
			// duration.
			if (fragementCallLog.getAdapter().getType(indexCursor) == CallLog.Calls.INCOMING_TYPE
				|| fragementCallLog.getAdapter().getType(indexCursor) == CallLog.Calls.OUTGOING_TYPE) {
				displayMessage += fragementCallLog.getAdapter().getDisplayDate(indexCursor) + " - "
					+ fragementCallLog.getAdapter().getDisplayDuration(indexCursor);
				readMessage += fragementCallLog.getAdapter().getDisplayDate(indexCursor) + " - "
					+ fragementCallLog.getAdapter().getReadDuration(indexCursor);
			} else {
				displayMessage += fragementCallLog.getAdapter().getDisplayDate(indexCursor);
				readMessage += fragementCallLog.getAdapter().getDisplayDate(indexCursor);
			}
		}

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNotifyMessage(displayMessage, readMessage), true);
	}

	public void delete() {
		// Deletes by the stored id, whatever row is selected now.
		parent.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = " + this.callLogID, null);

		final AbstractFragmentCallLog fragementCallLog = (AbstractFragmentCallLog) (getTargetFragment());
		String nextInArray = "";
		if (fragementCallLog.getAdapter() != null) {
			// After the delete, the next row moves up into the selected position, so its text
			// becomes the override. A null item becomes the empty string.
			nextInArray = (String) fragementCallLog.getAdapter().getItem(fragementCallLog.getIndexCursor() + 1);
		}
		if (nextInArray == null) {
			nextInArray = "";
		}
		fragementCallLog.setTemporaryElementAudioToRead(nextInArray);

		// finish the fragment
		parent.finishCurrentFragment();
	}

	public void addToContacts() {
		Intent intent = new Intent("com.garleza.action.LAUNCH_CONTACT");
		intent.putExtra("GARLEZA_ACTION_PICK_CONTACT", Intent.ACTION_PICK);
		intent.putExtra("GARLEZA_ACTION_FROM", "add_to_contact");
		intent.putExtra("phone", phoneNumber);
		startActivity(intent);
		// Closes this menu once the contact screen has been started.
		parent.finishCurrentFragment();
	}
}
