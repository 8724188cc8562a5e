/*
 * Lists the device's visible contacts through loader 1, narrowed by a name filter and sorted by a
 * stored preference, and turns a selection into the next step for the mode held in screen. A click
 * or the YES key goes to launchAction, which hands the row's id, lookup key and name to a display,
 * action-choice or edit screen, or returns a vCard to the calling activity. In the email and
 * call-log modes it can also ask for a yes/no confirmation and then run AddToContactRunnable,
 * which inserts the phone number or address into the contact. The adapter calls
 * onFirstLoadedCursors once, on the first load, to restore the scroll position and start reading.
 */
package com.garleza.contacts.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.GarlezaContactsActivity;
import com.garleza.contacts.adapter.BasicAdapter;
import com.garleza.contacts.adapter.ContactsAdapter;
import com.garleza.contacts.adapter.DisplayAdapter;
import com.garleza.contacts.adapter.ListEditableAdapter;
import com.garleza.contacts.fragments.menu.FragmentListContactsMenu;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicLoaderFilter;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentListContacts extends FragmentScreenListDynamicLoaderFilter implements ContactsHelper.FirstLoadedCursorsInterface{
	/**
	 * Chooses the branch launchAction takes and whether MENU opens the contact menu; it stays null
	 * when the no-argument constructor is used.
	 */
	private ContactsHelper.FROM_SCREEN screen = null;
	/**
	 * Set through setRefresh_list and consumed once by the next onCreateView.
	 */
	private boolean refresh_list = false;
	private Handler mHandler = null;
	
	/**
	 * Passed to the contact menus and the contact display screen; when one of them applies an
	 * action, the inherited canRead flag is cleared.
	 */
	private OnApplyActionFromFragment listener = new OnApplyActionFromFragment() {
		
		@Override
		public void applyAction() {
			canRead = false;
		}
	};
	
	
	public FragmentListContacts()
	{
		super();
	}
	
	public FragmentListContacts(ContactsAdapter adapter, int title, ContactsHelper.FROM_SCREEN screen)
	{
		super(adapter,title);
		// Registers for the single first-load callback; onFirstLoadedCursors removes the
		// registration again.
		adapter.setFirstLoadedCursorsListener(this);
		this.screen = screen;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The adapter is refreshed before the base class builds the view, and the flag is reset so
		// this happens only once per request.
		if(refresh_list && mAdapter != null)
		{
			((ContactsAdapter)mAdapter).notifyDataSetChanged();
			refresh_list = false;
		}
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		listViewMenu.setDividerHeight(5);
		return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only real contact rows vibrate; positions at or past getRealCount() are ignored both
		// here and in launchAction.
		if(position < getRealCount())
			vibrate();
		
		// In blind mode a click only gives feedback, and the action is left to the YES key.
		if(!this.parent.isBlindMode)
			launchAction(position);
	}
	
	
	
	@Override
	public void onLoadFinishedAction(Loader<Cursor> loader, Cursor data) 
	{
		// Loader 1 is the only id that getLoaderIDs declares, so any other id is ignored.
		switch (loader.getId()) {
        	case 1 :
    			((ContactsAdapter)mAdapter).setCursorContact(data);
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		switch (loader.getId()) {
        	case 1 :
        		((ContactsAdapter)mAdapter).setCursorContact(null);
			break;
		}
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) 
	{
		// The base class handles the key first, which may move the cursor, so the index is read
		// after it.
		super.handleKeyEvent(event);
		int position = this.getIndexCursor();
		switch (event) 
		{
			case YES :
				launchAction(position);
			break;
			case MENU :
				// The menu is only available in the CONTACT mode, and the case then falls into
				// default and does nothing else.
				if(screen == ContactsHelper.FROM_SCREEN.CONTACT)
				{
					if(position < getRealCount())
					{
						Map<String, String> tmp = new HashMap<String, String>();
						tmp.put(ContactsHelper._ID, ((ContactsAdapter)mAdapter).getId(position));
						tmp.put(ContactsHelper._DISPLAY_NAME, (String) ((ContactsAdapter)mAdapter).getItem(position));
						tmp.put(ContactsHelper._LOOKUP_KEY, ((ContactsAdapter)mAdapter).getLookupKey(position));
						
						FragmentScreenListContextual fs = new FragmentListContactsMenu(R.array.garleza_contacts_menu_list_contacts_menu_box, R.layout.layout_list_item, R.array.garleza_contacts_title_list_contact_contextual_menu, tmp, listener);
						launchContextualMenuScreen(fs);
					}
					
					// With an empty list there is no row to act on, so the global menu is shown
					// instead of a contact menu.
					if(this.getRealCount() == 0)
					{
						FragmentScreen fs = getGlobalMenuScreen();
						launchContextualMenuScreen(fs);
					}
				}
				
			default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created here so that onResume, which the lifecycle always runs after onCreate, can post
		// to it.
		mHandler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is started 200 ms after resume rather than at once.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                	launchKeyBoard(0);
            }
        }, 200);
	}
	
	@Override
	public void onFirstLoadedCursors() {
		onFirstLoadedCursors(0);
	}
	

	/**
	 * Scrolls to the current index, shifted down by offset pixels from the top. The row is read
	 * aloud only when it is not empty. The listener is then cleared, so later loads do not scroll
	 * or read again.
	 */
	public void onFirstLoadedCursors(int offset) {
		listViewMenu.setSelectionFromTop(getIndexCursor(), offset);
		if(!((ContactsAdapter)mAdapter).getItem(getIndexCursor()).equals(""))
			this.launchAudioTask(52, this.getAudioToReadOnScroll(), false);
		((ContactsAdapter)mAdapter).setFirstLoadedCursorsListener(null);
	}
	
	
	public void launchAction(int position)
	{
		if(position < getRealCount())
		{
			boolean createNewContactSelected = false;
			// When the add-to-contact row is shown it occupies position 0, so a click there means
			// "create new contact" and not an existing contact.
			if(((ContactsAdapter)mAdapter).isAddToContactRowVisible() && position == 0)
				createNewContactSelected = true;
			
			// Only the CALLLOG, EMAIL and ASSISTANCE modes handle the create-new row. In every
			// other mode a click on it does nothing.
			if(!createNewContactSelected || screen == ContactsHelper.FROM_SCREEN.CALLLOG || screen == ContactsHelper.FROM_SCREEN.EMAIL  || screen == ContactsHelper.FROM_SCREEN.ASSISTANCE)
			{
				// The id, lookup key and display name travel together in this map, which is how
				// the next screens identify the contact.
				Map<String, String> tmp = new HashMap<String, String>();
				tmp.put(ContactsHelper._ID, ((ContactsAdapter)mAdapter).getId(position));
				tmp.put(ContactsHelper._LOOKUP_KEY, ((ContactsAdapter)mAdapter).getLookupKey(position));
				tmp.put(ContactsHelper._DISPLAY_NAME, (String) ((ContactsAdapter)mAdapter).getItem(position));
				switch (screen) 
				{
					case CONTACT:
					{
						DisplayAdapter adapter = new DisplayAdapter(parent, R.layout.garleza_contacts_content_list_item);
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentContactDisplay(adapter, -1, tmp, listener), true);
					}
					
					break;
					case SMS:
					{
						BasicAdapter bAdapter = new BasicAdapter(parent, R.layout.garleza_contacts_content_list_item, ContactsHelper.ACTION_TYPE.SMS);
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentActionChoice(bAdapter, tmp, ContactsHelper.ACTION_TYPE.SMS, -1,ContactsHelper.FROM_SCREEN.SMS), true);
					}
					break;
					case VCARD:
					{
						Intent intent = new Intent();
						
						intent.putExtra("display_name", (String) ((ContactsAdapter)mAdapter).getItem(position));
						// The vCard is built from the adapter's current contact cursor, then
						// returned in the result intent before the activity closes.
						intent.putExtra("com.garleza.extra.VCARD", ContactsHelper.getVCard(parent.getContentResolver(), ((ContactsAdapter)mAdapter).getCursorContact()));
						parent.setResult(Activity.RESULT_OK, intent);
						parent.finish();
					}
					break;
					case EMAIL:
					{
						// Opened with the main contacts title, this mode picks an email action for
						// the contact. With any other title it adds an address taken from the
						// "email" argument.
						if(title ==  R.array.garleza_contacts_main_contacts_title)
						{
							Log.d("ListContacts", "Pick contact");
							BasicAdapter emailAdapter = new BasicAdapter(parent, R.layout.garleza_contacts_content_list_item, ContactsHelper.ACTION_TYPE.EMAIL);
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentActionChoice(emailAdapter, tmp, ContactsHelper.ACTION_TYPE.EMAIL, -1, ContactsHelper.FROM_SCREEN.EMAIL), true);
						}
						else
						{
							Log.d("ListContacts", "Surely add to contact");
							if(this.getArguments() != null && this.getArguments().containsKey("email"))
							{
								String name = (String) ((ContactsAdapter)mAdapter).getItem(position);
								Bundle extras = this.getArguments();
								String id = ((ContactsAdapter)mAdapter).getId(position);
								String lookupKey = ((ContactsAdapter)mAdapter).getLookupKey(position);
								Log.d("ContactLog", "getId from adapter=" + id);
									
								// The create-new row opens an edit form prefilled for email and
								// passes on the same arguments, so the form receives the address.
								if(createNewContactSelected)
								{
									ArrayList<ContactsHelper.EditField> fields = Utilities.getNewFieldListForEmail();
									ListEditableAdapter adapter = new ListEditableAdapter(parent, R.layout.garleza_contacts_listeditfield, fields);
									FragmentScreen fragment = new FragmentListEditContacts(adapter, -1, ContactsHelper.EDIT_LIST_TYPE.CREATE, true);
									fragment.setArguments(extras);
										
									launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
								}
								else
								{						
									// Both templates come from one string array: the first entry
									// is the displayed text and the second is the read text. In
									// each, "$name" and then "$value" are replaced.
									String messageDisplay = parent.getResources().getStringArray(R.array.garleza_contacts_contact_add_info)[0].replace("$name", name);
									String messageRead = parent.getResources().getStringArray(R.array.garleza_contacts_contact_add_info)[1].replace("$name", name);	
									String address = this.getArguments().getString("email");
									// Without an address, nothing is offered.
									if(address != null)
									{	
										messageDisplay = messageDisplay.replace("$value", address);
										messageRead = messageRead.replace("$value", address);
										launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messageDisplay, messageRead, new AddToContactRunnable(id, lookupKey, name, ContactsHelper.DATATYPE.EMAIL, address)));
									}
								}
							}
						}
					}
					break;
					case VOICELINK :
					{
						BasicAdapter rAdapter = new BasicAdapter(parent, R.layout.garleza_contacts_content_list_item, ContactsHelper.ACTION_TYPE.SMS);
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentActionChoice(rAdapter, tmp, ContactsHelper.ACTION_TYPE.SMS, -1, ContactsHelper.FROM_SCREEN.VOICELINK), true);
					}
					break;
					case ASSISTANCE :
					{
						if(createNewContactSelected)
						{
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWriteContactManually(), true);
						}
						else
						{
							BasicAdapter assAdapter = new BasicAdapter(parent, R.layout.garleza_contacts_content_list_item, ContactsHelper.ACTION_TYPE.SMS);
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentActionChoice(assAdapter, tmp, ContactsHelper.ACTION_TYPE.SMS, -1, ContactsHelper.FROM_SCREEN.ASSISTANCE), true);
						}
					}
					break;
					case CALLLOG :
					{
						// The call-log mode expects arguments carrying "phone" and/or "email".
						Bundle extras = this.getArguments();
						
						String id = ((ContactsAdapter)mAdapter).getId(position);
						String lookupKey = ((ContactsAdapter)mAdapter).getLookupKey(position);
						String name = (String) ((ContactsAdapter)mAdapter).getItem(position);
						String email = extras.getString("email");
						String phoneNumber = extras.getString("phone");
						
						Log.d("ContactLog", "getId from adapter=" + id);
						
						if (createNewContactSelected)
						{
							ListEditableAdapter adapter = new ListEditableAdapter(parent, R.layout.garleza_contacts_listeditfield, Utilities.getNewFieldList());	
							FragmentScreen fragment = new FragmentListEditContacts(adapter, -1, ContactsHelper.EDIT_LIST_TYPE.CREATE);
							fragment.setArguments(getArguments());
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, false);
						}
						else
						{
							String messageDisplay = parent.getResources().getStringArray(R.array.garleza_contacts_contact_add_info)[0].replace("$name", name);
							String messageRead = parent.getResources().getStringArray(R.array.garleza_contacts_contact_add_info)[1].replace("$name", name);
							
							// If both are present the phone number is offered, and the email is
							// used only when there is no number.
							if(phoneNumber != null)
							{
								messageDisplay = messageDisplay.replace("$value", phoneNumber);
								messageRead = messageRead.replace("$value", phoneNumber);
								launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messageDisplay, messageRead, new AddToContactRunnable(id, lookupKey, name, ContactsHelper.DATATYPE.NUMBER, phoneNumber)));	
							}
							else					
							if(email != null)
							{
								messageDisplay = messageDisplay.replace("$value", email);
								messageRead = messageRead.replace("$value", email);
								launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messageDisplay, messageRead, new AddToContactRunnable(id, lookupKey, name, ContactsHelper.DATATYPE.EMAIL, email)));
							}	
						}	
					}
					// The CALLLOG case has no break and falls through to this empty default.
					default:
					break;
				}
			}
    	}
	}
	
	
	@Override
	public int[] getLoaderIDs() {
		// Must match the case ids in onLoadFinishedAction and onLoaderReset.
		return new int[] {1};
	}

	@Override
	public Uri buildContentURI(int id, Bundle args, String filterText) {
		return Contacts.CONTENT_URI;
	}

	@Override
	public String[] buildProjection(int id, Bundle args) {
		// A null projection asks the provider for all of its columns.
		return null;
	}

	@Override
	public String buildSelection(int id, Bundle args, String filterText) {
		
		// The filter ends up inside a quoted SQL literal, so single quotes are removed first.
		if(filterText.contains("'"))
			filterText = filterText.replace("'", "");
		
		String regex = filterToRegex(filterText);
		
		// Visible-group contacts are always selected, so the name test is only ANDed on when the
		// filter yields a non-empty pattern.
		String selection = Data.IN_VISIBLE_GROUP + "=1";			
		if(regex != null && !regex.equals(""))
		{	
			// we will search for display_name beginning with the parameter else we will also search for display_name with space before
	    	if (!TextUtils.isEmpty(selection)) 
	    		selection += " AND ";
	    	
	    	// Each name is lowercased and matched at its start or just after a space. If the
	    	// pattern were jo, this would match both "john smith" and "mary jones", checked
	    	// against both the display name and the alternative name.
	    	selection += "(GLOB('"+regex+"*', LOWER(" + Contacts.DISPLAY_NAME + ")) OR " 
	    				+ "GLOB('*[ ]"+regex+"*', LOWER(" + Contacts.DISPLAY_NAME + ")) OR " 
	    				+ "GLOB('"+regex+"*', LOWER(" + Contacts.DISPLAY_NAME_ALTERNATIVE + ")) OR " 
	    				+ "GLOB('*[ ]"+regex+"*', LOWER(" + Contacts.DISPLAY_NAME_ALTERNATIVE + ")))";
	    			
		}
		return selection;
	}

	@Override
	public String[] buildSelectionArgs(int id, Bundle args, String filterText) {	
		// No arguments are bound, because the filter text is written directly into the selection.
		return null;
	}

	@Override
	public String buildSortOrder(int id, Bundle args) {
		// The "sort" preference values "nameByFirstName" and "firstName" sort by the alternative
		// name. Any other value, including the empty default, sorts by the display name, in
		// locale-aware ascending order.
		if ("nameByFirstName".equals(GarlezaContactsActivity.sharedpreferences.getString("sort", "")) || "firstName".equals(GarlezaContactsActivity.sharedpreferences.getString("sort", "")))
			return Contacts.DISPLAY_NAME_ALTERNATIVE +" COLLATE LOCALIZED ASC";
		return Contacts.DISPLAY_NAME +" COLLATE LOCALIZED ASC";
	}

	public void setRefresh_list(boolean refresh_list) {
		this.refresh_list = refresh_list;
	}
	
	/**
	 * Runs when the yes/no dialog is confirmed: it adds one phone or email data row to an existing
	 * contact and then opens that contact's display.
	 */
	class AddToContactRunnable implements Runnable
	{
		String id = null;
		String lookupKey = null;
		String name = null;
		ContactsHelper.DATATYPE dataType = null;
		String value = null;
		public AddToContactRunnable (String id, String lookupKey, String name, ContactsHelper.DATATYPE dataType, String value)
		{
			this.id = id;
			this.lookupKey = lookupKey;
			this.name = name;
			this.dataType = dataType;
			this.value = value;
			// A null id is replaced with an empty string, so the query below always gets a
			// non-null argument.
			if(this.id == null)
				this.id = "";
		}
		
		@Override
		public void run() {
			ContentValues values = new ContentValues();
			Cursor c;
			Log.d("ContactLog", "Bug add to contact: Contacts._id="+id);
			
			
			// Without a data row for the contact, nothing is added. With several raw contacts, the value
			// goes to the one in the first row returned.
			c = parent.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.CONTACT_ID + " = ?", new String[]{id}, null);
			if(!c.moveToFirst())
			{
				c.close();
				return;
			}
			String rawID = c.getString(0);
			c.close();
			
			values.put(Data.RAW_CONTACT_ID, rawID);
			switch (dataType) 
			{
				case NUMBER :
					values.put(Phone.NUMBER, value);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					// A type of 0 is the platform's custom type value; the email branch uses the
					// same value.
					values.put(Phone.TYPE, 0);
				break;
				case EMAIL :
					values.put(Email.DATA, value);
					values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					values.put(Email.TYPE, 0);
					
				default:
				break;
			}
			
			// Adds the value to the existing raw contact
			parent.getContentResolver().insert(Data.CONTENT_URI, values);
			
			Map<String, String> tmp = new HashMap<String, String>();
			tmp.put(ContactsHelper._ID, id);
			tmp.put(ContactsHelper._LOOKUP_KEY, lookupKey);
			tmp.put(ContactsHelper._DISPLAY_NAME, name);
			
			DisplayAdapter adapter = new DisplayAdapter(parent, R.layout.garleza_contacts_content_list_item);
			FragmentScreen fragment = new FragmentContactDisplay(adapter, -1, tmp, null);
			// The new display has no listener and inherits this list's arguments.
			fragment.setArguments(FragmentListContacts.this.getArguments());
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, false);
		}
	}
	
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentListContactsMenu(R.array.garleza_contacts_menu_list_contacts_menu_box_global, R.layout.layout_list_item, R.array.garleza_contacts_title_list_contact_contextual_menu);
	}
	
	@Override
	public FragmentScreen getContextualMenuScreen(int index) 
	{
		Map<String, String> tmp = new HashMap<String, String>();
		tmp.put(ContactsHelper._ID, ((ContactsAdapter)mAdapter).getId(index));
		tmp.put(ContactsHelper._DISPLAY_NAME, (String) ((ContactsAdapter)mAdapter).getItem(index));
		tmp.put(ContactsHelper._LOOKUP_KEY, ((ContactsAdapter)mAdapter).getLookupKey(index));
		
		int menuId;
		// Devices without telephony get a menu variant that leaves out the telephony entries.
		if(UtilityBox.hasTelephony(parent))
			menuId = R.array.garleza_contacts_menu_list_contacts_menu_box_contextual;
		else
			menuId = R.array.garleza_contacts_menu_list_contacts_menu_box_contextual_notelephony;
		
		FragmentScreenListContextual f = new FragmentListContactsMenu(menuId, R.layout.layout_list_item, R.array.garleza_contacts_title_list_contact_contextual_menu, tmp, listener);
		
		return f;
	}
}
