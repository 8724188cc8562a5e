/*
 * Edits one MailData field, such as the subject, the body or a recipient slot, as free text,
 * storing it on YES and closing the screen. bodyBackup carries the in-progress text across view
 * rebuilds: it is refreshed after key, long-press and speech input and restored by onCreateView,
 * and while it is null the stored field is loaded instead. Edits are reported through the
 * OnTextModified callback, while commits pass it nulls. On recipient fields the MENU key opens a
 * contact picker, whose result is inserted and committed as if YES were pressed. On subject and
 * body, NO with unsaved changes goes through a confirmation screen first.
 */
package com.garleza.mails.fragments.compose.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.mails.R;
import com.garleza.mails.fragments.compose.MailData;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentComposeMessageEditText extends FragmentScreenScrollEditText {

	private String dynamicTitle = "";
	private MailData mailData = null;
	private MailData.TARGET_FIELD targetField = MailData.TARGET_FIELD.NOTHING;
	private int targetIndex = 0;
	private String bodyBackup = null;
	private FragmentComposeMessage.OnTextModified callback;

	@Deprecated
	public FragmentComposeMessageEditText() {
		super();
	}

	/**
	 * title replaces the fixed empty title in onCreateView, and t and index choose the MailData
	 * slot that is read and written here.
	 */
	public FragmentComposeMessageEditText(String title, MailData md, MailData.TARGET_FIELD t, int index, FragmentComposeMessage.OnTextModified textCallback) {
		super(R.array.empty_title);
		dynamicTitle = title;
		mailData = md;
		targetField = t;
		targetIndex = index;
		callback = textCallback;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);


		// Widens the hosting container to its parent's full width before the title and text are
		// set.
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(lp);

		setTitle(dynamicTitle, false);
		// A null backup means there is no edit in progress: the stored value is loaded and any
		// initial key is replayed. A cleared text is kept as an empty backup.
		if (bodyBackup == null) {

			FragmentKeyboard.KeyboardEventEnum kee = getExtraKeyEvent();
			setTextContent(mailData.getDataForEdit(targetField, targetIndex), kee);
		}
		else setTextContent(bodyBackup);
		return view;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case (1):
				// Result of the contact pick: use the chosen address and validate
				if (resultCode == Activity.RESULT_OK) {
					// Only a non-null address is used, and a cancelled pick leaves the text
					// unchanged. The current text is backed up first, then replaced by the address
					// and committed through the YES path, which stores it and closes this screen.
					if (data.getStringExtra(ContactsContract.Data.DATA1) != null) {
						String email = data.getStringExtra(ContactsContract.Data.DATA1);
						bodyBackup = getEditTextContent();
						setTextContent(email);
						handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		LinkedList<FragmentKeyboard.KeyboardType> typeList;
		switch (targetField) {
			case SUBJECT:
				// Subject and body get multiline letter keyboards, and every other field,
				// recipient ones included, gets only the MENU keyboard.
				typeList = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
				break;
			case MESSAGE:
				typeList = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
				break;
			default:
				typeList = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.MENU));
				break;
		}

		return typeList;
	}

	@Override
	public boolean isAutoUpperEnabled() {
		return (
				targetField == MailData.TARGET_FIELD.SUBJECT ||
						targetField == MailData.TARGET_FIELD.MESSAGE
		);
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// NO opens the confirmation only when defineActionWhenButtonNOPressed reports unsaved
		// subject or body changes; otherwise NO falls to the default branch like any other key.
		if (event == FragmentKeyboard.KeyboardEventEnum.NO && launchConfirmationScreen()) {
			vibrate();
			bodyBackup = getEditTextContent();
			actionWhenNOPressed();
		} else {

			switch (event) {
				case YES:
					super.handleKeyEvent(event);
					String text = getEditTextContent();
					// The edited text is stored in the slot before closing, and on commit the
					// callback gets nulls rather than text.
					mailData.setValue(targetField, text, targetIndex);
					if (callback != null) {
						callback.newText(null, null);
					}
					parent.finishCurrentFragment();
					break;
				case MENU:
					// Only these four address fields open the contact picker, and request code 1
					// is what onActivityResult matches on. The text is backed up first so a
					// rebuilt view can restore it.
					if (targetField == MailData.TARGET_FIELD.ADD_CC || targetField == MailData.TARGET_FIELD.ADD_TO || targetField == MailData.TARGET_FIELD.CC || targetField == MailData.TARGET_FIELD.TO) {
						vibrate();
						bodyBackup = getEditTextContent();
						Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
						intent.putExtra("GARLEZA_ACTION_PICK_CONTACT", "android.intent.action.PICK");
						intent.putExtra("GARLEZA_ACTION_FROM", "mail");

						startActivityForResult(intent, 1);
					} else {
						super.handleKeyEvent(event);
					}
					break;
				default:
					super.handleKeyEvent(event);
					if (callback != null) {
						String backuptext = getEditTextContent();
						callback.newText(backuptext, targetField);
					}
			}
			// Runs for every event outside the confirmation path, YES included, so the backup
			// matches the field after the key.
			bodyBackup = getEditTextContent();
		}
	}

	@Override
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount) {
		int value = super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
		// Long presses can change the text too, so the backup is refreshed after super has applied
		// them.
		bodyBackup = getEditTextContent();
		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (callback != null) {
			// The text is read before super handles the key, so the callback receives the content
			// as it was before this key press.
			String backuptext = getEditTextContent();
			callback.newText(backuptext, targetField);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return (
				(targetField == MailData.TARGET_FIELD.SUBJECT ||
						targetField == MailData.TARGET_FIELD.MESSAGE)
						&& !mailData.getRawData(targetField).equals(getEditTextContent())
		);
	}

	@Override
	protected boolean launchConfirmationScreen() {
		return defineActionWhenButtonNOPressed();
	}

	@Override
	protected void actionYESRunnable() {
		if (callback != null) {
			callback.newText(null, null);
		}
		// Calls the superclass handler directly so this NO is not routed back through this class's
		// confirmation check.
		super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
	}

	@Override
	public void setRecognizedText(String recognizedText) {
		super.setRecognizedText(recognizedText);
		// Recognized speech is appended to the backup, with a null backup treated as empty, and
		// the callback receives only the newly recognized part, not the whole text.
		bodyBackup = (bodyBackup == null ? "" : bodyBackup) + recognizedText;
		if (callback != null) {
			callback.newText(recognizedText, targetField);
		}
	}
}
