/*
 * Shows an MMS message's text and offers a reply and a context menu. onCreateView fills the scroll
 * view with separate display and read strings. The YES key opens a compose screen addressed to the
 * message's recipients. MENU builds a MenuDisplayAttachment whose two flags depend on the message
 * box and on whether a single recipient has a saved contact. The id, parts, recipients and
 * optional cursor given at construction are handed on unchanged to that menu.
 */
package com.garleza.sms.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.sms.fragments.menu.MenuDisplayAttachment;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentMmsDetail extends FragmentScreenScrollTextView {

	private long id;
	private String messageDisplay;
	private String messageRead;
	private ArrayList<PduPart> parts;
	private ArrayList<String> recipients;
	private int msgBox;
	
	private Cursor mmsCursor = null;
	
	private MessageItem msgItem = null;
	
	// Must be created to make recreation work
	public FragmentMmsDetail() {
	}
	
	/**
	 * Shared by the public constructor, which only adds the cursor on top of it.
	 */
	private FragmentMmsDetail(long id, String messageDisplay, String messageRead, ArrayList<PduPart> parts, ArrayList<String> recipients, int msgBox) {
		super(-2);
		
		this.id = id;
		this.messageDisplay = messageDisplay;
		this.messageRead = messageRead;
		this.parts = parts;
		this.recipients = recipients;
		this.msgBox = msgBox;
	}
	
	public FragmentMmsDetail(long id, String messageDisplay, String messageRead, ArrayList<PduPart> parts, ArrayList<String> recipients, int msgBox, Cursor mmsCursor) {
		this (id, messageDisplay, messageRead, parts, recipients, msgBox);
		this.mmsCursor = mmsCursor;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Separate strings are given for what is shown and what is read, and reading uses
		// PARAGRAPH mode.
		setTextContent(messageDisplay, messageRead, UtilityBox.READ_MODE.PARAGRAPH);
		
		return view;
	}

	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		
		switch (event){
			case YES: {
				// Replies with an empty body to the same recipient list, in single-message MESSAGE
				// mode.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
									FragmentSmsComposeEdit.createInstance(recipients, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
				break;
			}
			// MENU is the last case, so it needs no break.
			case MENU: {
				launchContextualMenuScreen(getGlobalMenuScreen());
			}
		}
	}
	
	/**
	 * The first flag is true for box 4 or 2. The second is true only when there is exactly one
	 * recipient and a phone lookup of that number returns zero rows. For example, an inbox message
	 * from one number with no saved contact gives (false, true), and the same number saved as a
	 * contact gives (false, false). An empty recipients list skips the lookup and gives false.
	 */
	public FragmentScreen getGlobalMenuScreen() {
		MenuDisplayAttachment instance = null;
		// Message boxes 4 (outbox) and 2 (sent)
		if (msgBox == 4 || msgBox == 2) {
			if (recipients.size() == 1) {
				Cursor cursor = parent.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(recipients.get(0))), null, null, null, null);
				boolean newContact = false;
				// A null cursor leaves newContact false, so a failed query counts as a known
				// contact.
				if (cursor != null && cursor.getCount() < 1) {
					newContact = true;
				}
				// Only the row count is needed, so the cursor is closed right after.
				if (cursor != null) {
					cursor.close();
				}
				if (newContact) { // (Outbox/Sent) -> 1 recipient and is new 
					instance = MenuDisplayAttachment.createInstance(true, true, id, parts, recipients, msgItem, mmsCursor); 
				}
				else { // (Outbox/Sent) -> 1 recipient and not New 
					instance = MenuDisplayAttachment.createInstance(true, false, id, parts, recipients, msgItem, mmsCursor); 
				}
			}
			else { // (Outbox/Sent) -> more than 1 recipient 
				instance = MenuDisplayAttachment.createInstance(true, false, id, parts, recipients, msgItem, mmsCursor); 
			}
		}
		else {
			if (recipients.size() == 1) {
				Cursor cursor = parent.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(recipients.get(0))), null, null, null, null);
				// A null cursor counts as one row, matching the other branch: a failed query is
				// treated as a known contact.
				int count = cursor != null ? cursor.getCount() : 1;	
				if (cursor != null) {
					cursor.close();
				}
				if (count < 1) { // (Everything else) -> 1 recipient and is unknown
					instance = MenuDisplayAttachment.createInstance(false, true, id, parts, recipients, msgItem, mmsCursor); 
				}
				else { // (Everything else) -> 1 recipient and is known 
					instance = MenuDisplayAttachment.createInstance(false, false, id, parts, recipients, msgItem, mmsCursor); 
				}
			}
			else { // (Everything else) -> more than 1 recipient 
				instance = MenuDisplayAttachment.createInstance(false, false, id, parts, recipients, msgItem, mmsCursor); 
			}
		}
		
		return instance;
	}

	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.DYNAMIC;
	}

	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		FragmentKeyboard.NavigationKeyboardBuilder builder = new FragmentKeyboard.NavigationKeyboardBuilder();
		// YES carries an explicit label string, while GLOBAL_MENU and VOCALIZE are added without
		// one.
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue064");
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU);
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE);
		return builder.buildAsList();
	}
}
