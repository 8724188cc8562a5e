/*
 * Shows an address-picking list for one recipient slot of a MailData, where the first row holds
 * the text typed so far and the rows after it are contact e-mail matches for that text.
 * onFilterUpdate rebuilds the adapter list on each filter change, and onCreateView seeds the
 * filter with the slot's current value and replays an optional initial key. A tap or the YES key
 * goes through launchAction, which writes the chosen address into the slot and closes the
 * fragment.
 */
package com.garleza.mails.fragments.compose.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.helper.Contacts;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.mails.R;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.adapters.AdapterCompletionEmail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FragmentComposeEmailAddressCompletion extends FragmentScreenListDynamicFilter {
	
	private Contacts contacts = null;
	private MailData.TARGET_FIELD targetField;
	private MailData mailData;
	private int targetIndex = -1;

	private FragmentComposeEmailAddressCompletion(AdapterCompletionEmail adapter, MailData md, int index, MailData.TARGET_FIELD tf) {
		super(adapter, R.array.garleza_mails_compose_email_title);
		mailData = md;
		targetIndex = index;
		targetField = tf;
	}

	/**
	 * The list starts empty and gets rows only once onFilterUpdate fills the adapter; index and tf
	 * pick the MailData slot that a selection overwrites.
	 */
	public static FragmentComposeEmailAddressCompletion getInstance(Context baseContext, MailData md, int index, MailData.TARGET_FIELD tf) {
			ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			AdapterCompletionEmail adapter = new AdapterCompletionEmail(baseContext, list);
			return new FragmentComposeEmailAddressCompletion(adapter, md, index, tf);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contacts = Contacts.getInstance(parent);
		// Index 0 is the row that echoes the typed filter, and it is kept out of horizontal
		// auto-scroll.
		super.setHorizontalAutoScrollDisabledIndexes(0);
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER));
	}

	@Override
	protected boolean zeroIsDel() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Reopening a filled slot starts the filter from its current address.
		String previousMail = mailData.getDataForEdit(targetField, targetIndex);
		if (previousMail != null) setFilter(previousMail);

		FragmentKeyboard.KeyboardEventEnum kee = getExtraKeyEvent();
		if (kee != null)
			handleKeyEvent(kee);

		return v;
	}

	public void onResume() {
		super.onResume();

	}
	
	public FragmentKeyboard.KeyboardEventEnum getExtraKeyEvent() {
		FragmentKeyboard.KeyboardEventEnum kee = null;
		try {
			// Missing arguments and a value of another type both end in the catch, so callers just
			// get null.
			kee = (FragmentKeyboard.KeyboardEventEnum) getArguments().getSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT");
		} catch (Throwable e) {}
	    return kee;
	}
	
	private static ArrayList<Pair<String, String>> extractEmail(Cursor c) {
		ArrayList<Pair<String, String>> newList = new ArrayList<Pair<String, String>>();
		if (c != null) {
			while (c.moveToNext()) {
				// Each row becomes (address, display name), and the address is what launchAction
				// stores; the cursor is closed after reading, and a null cursor yields an empty
				// list.
				String displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
				String email = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				newList.add(new Pair<String, String>(email, displayName));
			}
			c.close();
		}
		return newList;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Row 0, the typed text, is ignored for taps, as is every tap in blind mode.
		if (!parent.isBlindMode && position > 0 && position < this.getRealCount())
		{
			vibrate();
			setIndexCursor(position);
			launchAction(position);
		}
	}

	private void launchAction(int position) {
		String text = null;
		//noinspection ConstantConditions
		if (position == 0 && getAdapter().getList().size() > 1) {
				text = getAdapter().getList().get(1).first;
		}else {
			if (position < this.getRealCount())
				text = getAdapter().getList().get(position).first;
		}

		//noinspection ConstantConditions
		if (text != null) {
				mailData.setValue(targetField, text, targetIndex);
				parent.finishCurrentFragment();
		}
	}

	@Override
	protected void onFilterUpdate(String filter) {
		ArrayList<Pair<String, String>> subAppList = new ArrayList<Pair<String, String>>();
		// The typed filter is always offered as the first entry
		subAppList.add(new Pair<String, String>(getFilter(), ""));
		// An empty filter skips the contact query, leaving only the echo row.
		if (!filter.equals("")) {
			Cursor c = contacts.searchContacts(filter);
			subAppList.addAll(extractEmail(c));
		}
		getAdapter().setList(subAppList);
	}

	@Override
	public AdapterCompletionEmail getAdapter() {
		return (AdapterCompletionEmail) mAdapter;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		// The cursor is read after super handles the event, so YES acts on the row currently
		// highlighted.
		int position = getIndexCursor();

		switch (event) {
			case YES:
				launchAction(position);break;
		}

	}


	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(FragmentKeyboard.NavigationKeyboard.DEFAULT_FILTER_EXPANDED);
	}
	
}
