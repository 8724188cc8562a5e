/*
 * Contextual menu for the contact list screen, whose public action methods open screens or start
 * intents: create, edit and delete a contact, call, text or mail it, import from SIM, file or
 * vCards, export, sort, and manage groups. Contact-specific actions read the contact ID from
 * infos. The call, SMS and email paths first run hasElements, which queries the contacts provider
 * and stores a single matching number or address in unique_element. With exactly one entry the
 * intent starts directly with request code 0, with several a FragmentActionChoice screen opens,
 * and with none a notice screen appears. onActivityResult closes the current fragment whenever a
 * request-code-0 activity returns.
 */
package com.garleza.contacts.fragments.menu;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.BasicAdapter;
import com.garleza.contacts.adapter.ListEditableAdapter;
import com.garleza.contacts.fragments.FragmentActionChoice;
import com.garleza.contacts.fragments.FragmentListEditContacts;
import com.garleza.contacts.fragments.FragmentLoading;
import com.garleza.contacts.fragments.FragmentMenuSortNames;
import com.garleza.contacts.fragments.WorkingExportProcess;
import com.garleza.contacts.fragments.WorkingImportProcess;
import com.garleza.contacts.fragments.groups.ListGroups;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicLoaderFilter;
import com.garleza.utilities.PhoneUtils;

import java.util.ArrayList;
import java.util.Map;

public class FragmentListContactsMenu extends FragmentScreenListContextual implements PhoneUtils.GetIntentCallListener{

	/**
	 * Null when built through the three-argument constructor; edit, delete, call, SMS and email
	 * then throw on infos.get.
	 */
	private Map<String, String> infos;
	/**
	 * Written by hasElements and read right after it: the one number or address found, or null
	 * when there were zero or several.
	 */
	private String unique_element=null;

	public FragmentListContactsMenu() {
		super();
	}

	public FragmentListContactsMenu(int main_menu, int layout,int title, Map<String, String> infos, FragmentScreenListDynamicLoaderFilter.OnApplyActionFromFragment onApplyActionFromFragment) {
		super(main_menu, layout, title, true);

		this.infos=infos;
	}

	public FragmentListContactsMenu(int main_menu, int layout,int title) {
		// Delegates with a null infos map, so only actions that need no contact (create, import,
		// export, sort, groups) can work from an instance built this way.
		this(main_menu,layout,title,null,null); 

	}

	@Override
	public boolean isAutoFillList(){
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container,
			Bundle savedInstanceState) {

		View v=super.onCreateView(li, container, savedInstanceState);

		return v;
	}

	public void create_contact(){

		// Uses a fresh field list instead of one loaded by ID, and FragmentListEditContacts gets
		// no infos map, which matches CREATE mode.
		ListEditableAdapter adapter = new ListEditableAdapter(this.parent,R.layout.garleza_contacts_listeditfield, Utilities.getNewFieldList());

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListEditContacts(adapter,-1,ContactsHelper.EDIT_LIST_TYPE.CREATE ),
				true);

	}
	
	public void edit_contact(){

		ListEditableAdapter adapter = new ListEditableAdapter(	this.parent,
				R.layout.garleza_contacts_listeditfield,
				Utilities.getFieldList(this.parent,infos.get(ContactsHelper._ID)));

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				new FragmentListEditContacts(adapter,-1, infos,ContactsHelper.EDIT_LIST_TYPE.EDIT
						),
				true);

	}
	

	public void remove_contact(){

		// Same confirmed batch delete as on the display menu, but here no target fragment is
		// flagged, so this menu needs no target fragment.
		Runnable deleteContact = new Runnable(){
			public void run() {

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				// Deletes all raw contacts whose CONTACT_ID matches, i.e. the whole aggregated
				// contact.
				ops.add(ContentProviderOperation
						.newDelete(ContactsContract.RawContacts.CONTENT_URI)
						.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(infos.get(ContactsHelper._ID))})
						.build());

				// Failures are printed and a short message tells the user the delete did not happen.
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

		this.launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_delete_contact_message)[0],
				this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_delete_contact_message)[1], //contenu du message
				deleteContact));


	}

	public void call_contact(){

		// hasElements must run before the unique_element test, since it is what sets that field
		// for the CALL type.
		if (hasElements(ContactsHelper.ACTION_TYPE.CALL)){

			if (unique_element!=null){

				// This fragment is passed as the listener, so the call intent arrives in
				// getIntentCallResponse, which starts it with request code 0.
				PhoneUtils.get_intent_call(
						this.parent,
						unique_element,
						this);

			}else{

				// Two or more phone rows: a CALL-typed adapter and the contact's infos go to a
				// choice screen so the user picks which number to call.
				BasicAdapter adapter=new BasicAdapter(	this.parent,
						R.layout.garleza_contacts_content_list_item,
						ContactsHelper.ACTION_TYPE.CALL);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
						new FragmentActionChoice(adapter,infos,ContactsHelper.ACTION_TYPE.CALL,-1, ContactsHelper.FROM_SCREEN.CONTACT),
						true);

			}
		}else{

			// No phone row at all: a notice screen is opened from the no_number array, element 0
			// first and element 1 second.
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
					new FragmentScreenListYesNoSynchronous(this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_number)[0],
							this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_number)[1]),
					true);

		}


	}

	public void sms_contact(){

		if (hasElements(ContactsHelper.ACTION_TYPE.SMS)){

			if (unique_element!=null){

				// Request code 0 makes onActivityResult close this menu when the messaging app
				// returns.
				startActivityForResult(Utilities.create_sms_intent(unique_element),0);

			}else{

				BasicAdapter adapter=new BasicAdapter(	this.parent,
						R.layout.garleza_contacts_content_list_item,
						ContactsHelper.ACTION_TYPE.SMS);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
						new FragmentActionChoice(adapter,infos,ContactsHelper.ACTION_TYPE.SMS,-1, ContactsHelper.FROM_SCREEN.CONTACT),
						true);

			}
		}else{

			// Texting uses the same no_number notice as calling, because both check phone rows.
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
					new FragmentScreenListYesNoSynchronous(this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_number)[0],
							this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_number)[1]),
					true);

		}


	}

	public void email_contact(){

		if (hasElements(ContactsHelper.ACTION_TYPE.EMAIL)){

			if (unique_element!=null){

				startActivityForResult(Utilities.create_email_intent(unique_element),0);

			}else{

				BasicAdapter adapter=new BasicAdapter(	this.parent,
						R.layout.garleza_contacts_content_list_item,
						ContactsHelper.ACTION_TYPE.EMAIL);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
						new FragmentActionChoice(adapter,infos,ContactsHelper.ACTION_TYPE.EMAIL,-1, ContactsHelper.FROM_SCREEN.CONTACT),
						true);

			}
		}else{

			// Email has its own notice array, no_mail, since it checks email rows instead of phone
			// rows.
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
					new FragmentScreenListYesNoSynchronous(this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_mail)[0],
							this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_no_mail)[1]),
					true);

		}


	}

	public void import_sim(){

		Runnable importSimContact = new Runnable(){
			public void run() {
				try {
					// Any failure during the SIM import is only logged; the user gets no message,
					// unlike the delete path.
					Utilities.importAllSimContacts(FragmentListContactsMenu.this.parent);
				} catch (Exception exception) {

					Log.e("FragmentListContactsMenu", "importAllSimContacts failed !",exception);
				}
			}
		};

		String[] textsImportSim = this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_sim_contacts_message);

		this.launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(textsImportSim[0], textsImportSim[1], importSimContact));


	}

	public void import_file_contact(){

		Runnable importfileContact = new Runnable(){
			public void run() {
				try {
					// Confirming this entry opens a FragmentLoading screen built from the contact
					// loading string array.
					FragmentListContactsMenu.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentLoading(R.array.garleza_contacts_contact_loading), true);
				} catch (Exception exception) {
					Log.e("FragmentListContactsMenu", "importfileContact failed !", exception);
				}
			}
		};

		String[] textsImportFile = this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_file_contacts_message);

		this.launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(textsImportFile[0], textsImportFile[1], importfileContact));


	}

	public void import_vcards(){

		Runnable importfileContact = new Runnable(){
			public void run() {
				try {
					// The import screen opens only when the storage state equals MEDIA_MOUNTED; a
					// read-only or absent card gives no screen and no message.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						
						// Elements 0 and 1 of the loading string array become the two arguments of
						// WorkingImportProcess.
						FragmentListContactsMenu.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
								new WorkingImportProcess(FragmentListContactsMenu.this.parent.getResources().getStringArray(R.array.garleza_contacts_loading)[0],FragmentListContactsMenu.this.parent.getResources().getStringArray(R.array.garleza_contacts_loading)[1] ), true);
						
					}
				} catch (Exception exception) {
					Log.e("FragmentListContactsMenu", "importfileContact failed !", exception);
				}
			}
		};

		// The vCard import reuses the file-import confirmation texts.
		String[] textsImportFile = this.parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_file_contacts_message);

		this.launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(textsImportFile[0], textsImportFile[1], importfileContact));


	}

	public void export_contacts(){
		
		Log.d("GarlezaContacts","media state: "+Environment.getExternalStorageState());
		
		// Same mount check as the vCard import: without writable mounted storage, nothing is
		// launched and the user is not told.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new WorkingExportProcess(this.parent.getResources().getStringArray(R.array.garleza_contacts_save_string)[0],this.parent.getResources().getStringArray(R.array.garleza_contacts_save_string)[1] ), true);
		}
		
	}

	public void sort_contacts(){

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentMenuSortNames(R.array.garleza_contacts_menu_sort_choice,
						R.layout.layout_list_item,
						R.array.garleza_contacts_title_method_sort_contacts), true);

	}

	public void manage_group(){

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, ListGroups.getInstance(parent),
				true);

	}
	
	/**
	 * Permet de verifier si le contact selectionne a plusieurs ou un seul numero ou email.
	 * Dans les deux cas, seule une action est possible d'ou le passage direct
	 * dans l'action.
	 * @param type action voulue (appeler, envoyer un sms, etc.)
	 * @return booleen selon si le contact a au moins un element.
	 */
	public boolean hasElements(ContactsHelper.ACTION_TYPE type){

		// Starts empty and is always reassigned by the switch for the three handled types.
		String where="";
		String[] whereArgs=null;
		Uri uri=null;
		// Starts true and is cleared only when the query returns zero rows, so a null cursor still
		// reports true and leaves unique_element at its previous value.
		boolean hasElement=true;
		
		// CALL and SMS both query phone rows; only EMAIL queries the email table.
		switch (type){
		case CALL:
			where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
			whereArgs = new String[]{String.valueOf(infos.get(ContactsHelper._ID))};
			uri=ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			break;
		case EMAIL:
			where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
			whereArgs = new String[]{String.valueOf(infos.get(ContactsHelper._ID))};
			uri=ContactsContract.CommonDataKinds.Email.CONTENT_URI;
			break;
		case SMS:
			where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
			whereArgs = new String[]{String.valueOf(infos.get(ContactsHelper._ID))};
			uri=ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			break;
		}
		
		
		// Passing null as the projection asks for all columns, which includes DATA1 read below.
		Cursor curs = this.parent.getContentResolver()
				.query(uri, 
						null, 
						where, 
						whereArgs, 
						null);
		
		if (curs!=null){
			// Zero rows: the contact has nothing for this action, so the result becomes false and
			// no unique value is kept.
			if (curs.getCount()==0){
				switch (type){
				case CALL:
					hasElement=false;
					break;
				case SMS:
					hasElement=false;
					break;
				case EMAIL:
					hasElement=false;
					break;
				}
				unique_element=null;
			}else if (curs.getCount()==1){
				// Exactly one row: its DATA1 column (the number or the address) becomes
				// unique_element. For example, a contact with one mobile number gets that number
				// stored, so call_contact dials it without a choice screen.
				curs.moveToFirst();
				switch (type){
				case CALL:
					unique_element= curs.getString(curs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
					break;
				case SMS:
					unique_element= curs.getString(curs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
					break;
				case EMAIL:
					unique_element= curs.getString(curs.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
					break;
				}
			}else{
				// Two or more rows: the result stays true but unique_element is null, which sends
				// the caller to the choice screen.
				unique_element=null;
			}
			// The cursor is closed only on the non-null path, after every read from it.
			curs.close();
		}
		return hasElement;

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode){
		// Every activity this menu starts uses request code 0, so any return from one closes the
		// current fragment.
		case 0: //retour de l'intent lance directement ou de la liste
			this.parent.finishCurrentFragment();
			break;

		}
	}

	@Override
	public void getIntentCallResponse(Intent intentCall) {

		// Uses request code 0 so the call's return is handled like the SMS and email returns.
		startActivityForResult(intentCall,0);

	}


}
