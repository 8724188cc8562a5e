/*
 * Contextual menu shown over one contact's display screen, offering to edit or delete the contact
 * whose ID is stored in infos under ContactsHelper._ID. Editing loads that contact's fields into
 * an editable adapter and opens FragmentListEditContacts in EDIT mode. Deleting wraps a provider
 * batch delete in a Runnable and hands it to a yes/no confirmation screen. Before the delete it
 * casts the target fragment to FragmentContactDisplay and flags it, so a target fragment of that
 * type must be set before remove_contact is used.
 */
package com.garleza.contacts.fragments.menu;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.ListEditableAdapter;
import com.garleza.contacts.fragments.FragmentContactDisplay;
import com.garleza.contacts.fragments.FragmentListEditContacts;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;

import java.util.ArrayList;
import java.util.Map;

public class FragmentContactDisplayMenu extends FragmentScreenListContextual {

	/**
	 * Contact details keyed by ContactsHelper constants, of which only the _ID entry is read here;
	 * it stays null with the no-argument constructor, and both actions would then throw a
	 * NullPointerException on infos.get.
	 */
	private Map<String, String> infos;

	public FragmentContactDisplayMenu() {
		super();
	}

	public FragmentContactDisplayMenu(int main_menu, int layout,int title, Map<String, String> infos) {
		super(main_menu, layout, title, true);

		this.infos=infos;
	}

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(li, container, savedInstanceState);

	}

	public void edit_contact(){

		// The field list is loaded for the current contact's ID, and infos is passed on, so the
		// edit screen works on the existing contact rather than on a blank one.
		ListEditableAdapter adapter = new ListEditableAdapter(	this.parent,
				R.layout.garleza_contacts_listeditfield,
				Utilities.getFieldList(this.parent,infos.get(ContactsHelper._ID)));

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				new FragmentListEditContacts(adapter,-1, infos,ContactsHelper.EDIT_LIST_TYPE.EDIT
						),
				true);

	}


	public void remove_contact(){
		
		// The deletion is not run here: it is packaged as a Runnable and given to the yes/no
		// screen built below.
		Runnable deleteContact = new Runnable(){
			public void run() {
				((FragmentContactDisplay)(getTargetFragment())).setDestroyOnResume(true);
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				// Selecting RawContacts by CONTACT_ID removes every raw contact aggregated under
				// that ID; for example, contact 42 merged from two accounts loses both raw rows. A
				// null ID becomes the string "null" through String.valueOf and matches no row.
				ops.add(ContentProviderOperation
						.newDelete(ContactsContract.RawContacts.CONTENT_URI)
						.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(infos.get(ContactsHelper._ID))})
						.build());

				// Provider failures are printed and a short message tells the user the delete did
				// not happen. The display fragment stays flagged.
				try {
					parent.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (RemoteException e) {
					e.printStackTrace();
					Toast.makeText(parent, "The contact could not be deleted.", Toast.LENGTH_LONG).show();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
					Toast.makeText(parent, "The contact could not be deleted.", Toast.LENGTH_LONG).show();
				}

			}
		};

		// The same string array is read twice: element 0 is the first argument and element 1 the
		// second, so the resource needs at least two items.
		this.launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_delete_contact_message)[0],
				this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_delete_contact_message)[1], //contenu du message
				deleteContact));


	}

}
