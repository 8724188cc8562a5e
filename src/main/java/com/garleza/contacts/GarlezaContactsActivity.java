/*
 * Sets up the contacts screen. It makes ungrouped contacts of the local phone account visible
 * through the contacts provider, seeds the preferences with a default sort, and builds one
 * ContactsAdapter. It then picks the first fragment from the launching intent's action and extras.
 * ContactsAdapter reads the static preferences field when it resolves row text, so that field must
 * be assigned here before any list is drawn.
 */
package com.garleza.contacts;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.adapter.ContactsAdapter;
import com.garleza.contacts.fragments.FragmentListContacts;
import com.garleza.contacts.fragments.groups.ListGroups;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.FragmentScreen;

public class GarlezaContactsActivity extends SkeletonActivity
{
  
  /**
   * Static so ContactsAdapter can read the "sort" key without a reference to the activity; it
   * stays null until initializeContentFragments runs.
   */
  public static SharedPreferences sharedpreferences;

  /**
   * Created once in initializeContentFragments and handed to whichever contact-list fragment is
   * set up.
   */
  ContactsAdapter adapter;
  
  /**
   * Needs initializeContentFragments to have run first, since adapter is null until then.
   */
  public void update()
  {
    adapter.notifyDataSetChanged();
  }
	
	@Override
	public void initializeContentFragments()
	{
	  ContentProviderClient client;
    try {
      // Writes a Settings row for the local phone account with UNGROUPED_VISIBLE set, so contacts
      // of that account that are in no group are shown. Any failure, a null client included,
      // reaches one of the catch blocks and is only logged, so setup continues.
      client = getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
      
      ContentValues values = new ContentValues();
      values.put(ContactsContract.Settings.ACCOUNT_NAME,"PHONE");
      values.put(ContactsContract.Settings.ACCOUNT_TYPE,"com.android.localphone");
      values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
      try {
        client.insert(ContactsContract.Settings.CONTENT_URI,values);
      } catch (RemoteException e) {
        Log.e("GarlezaContactsActivity", "",e);
      } finally {
        // Released in finally so the provider binding is returned even when insert throws.
        client.release();
      }
    } catch (Exception e) {
      Log.e("GarlezaContactsActivity", "",e);
    }
	  
	  sharedpreferences = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
    
    // Only an empty preference file gets the default, so a sort chosen earlier, or any other
    // stored key, keeps the default from being written.
    if(sharedpreferences.getAll().isEmpty()){
      SharedPreferences.Editor editor = sharedpreferences.edit();
      editor.putString("sort","name");
      editor.commit(); 
    }
    // The same adapter instance goes to every contact-list fragment below; flags such as the
    // add-to-contact row are set on it before the fragment is built.
    adapter = new ContactsAdapter(GarlezaContactsActivity.this,R.layout.garleza_contacts_content_list_item);
		if(getIntent() != null){
      String action = getIntent().getAction();
      // Adding an email to a contact shows the add-to-contacts title with the extra first row and
      // passes the intent extras on.
      if (action != null && action.equals("com.garleza.action.ADD_MAIL_TO_CONTACT")){
        adapter.setAddToContactRow(true);
        FragmentScreen fragment =  new FragmentListContacts(adapter,R.array.garleza_contacts_add_to_contacts_title,ContactsHelper.FROM_SCREEN.EMAIL);
        fragment.setArguments(getIntent().getExtras());
        setupFragments(fragment);
      }else if(action != null && action.equals("com.garleza.action.PICK_VCARD"))
      {
        // Picking a vCard reuses the add-to-contacts title but does not turn on the extra row.
        FragmentScreen fragment =  new FragmentListContacts(adapter,R.array.garleza_contacts_add_to_contacts_title,ContactsHelper.FROM_SCREEN.VCARD);
        fragment.setArguments(getIntent().getExtras());
        setupFragments(fragment);
      }else if (action != null && (action.equals("com.garleza.action.PICK_CONTACT")||getIntent().hasExtra("GARLEZA_ACTION_PICK_CONTACT"))){
        // GARLEZA_ACTION_FROM picks the source screen. A missing or unknown value falls back to
        // the plain contact list. Only the email and add_to_contact branches pass the intent
        // extras on.
        if("mail".equals(getIntent().getStringExtra("GARLEZA_ACTION_FROM"))){
          FragmentScreen fragment =  new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.EMAIL);
		      fragment.setArguments(getIntent().getExtras());
		      setupFragments(fragment);
        }else if("sms".equals(getIntent().getStringExtra("GARLEZA_ACTION_FROM"))){
          setupFragments(new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.SMS));
        }else if("add_to_contact".equals(getIntent().getStringExtra("GARLEZA_ACTION_FROM"))){
          adapter.setAddToContactRow(true);
          FragmentScreen fragment =  new FragmentListContacts(adapter,R.array.garleza_contacts_add_to_contacts_title,ContactsHelper.FROM_SCREEN.CALLLOG);
          fragment.setArguments(getIntent().getExtras());
          setupFragments(fragment);
        }else if("voicelink".equals(getIntent().getStringExtra("GARLEZA_ACTION_FROM"))){
          setupFragments(new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.VOICELINK));
        }else if("assistance".equals(getIntent().getStringExtra("GARLEZA_ACTION_FROM"))){
          adapter.setAddToContactRow(true);
          // Only the assistance source also sets the adapter's screen; every other branch leaves
          // it at CONTACT, the constructor default.
          adapter.setScreen(ContactsHelper.FROM_SCREEN.ASSISTANCE);
          setupFragments(new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.ASSISTANCE));
        }else{
          setupFragments(new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.CONTACT));
        }
      }else if(action != null && action.equals("com.garleza.action.PICK_GROUP")){
        Log.d("GarlezaContactsActivity", "pick_group");
        // The group list does not use the contacts adapter built above.
        setupFragments(ListGroups.getInstance(GarlezaContactsActivity.this));
      }else{
        // Any other action, including none, opens the plain contact list.
        setupFragments(new FragmentListContacts(adapter,R.array.garleza_contacts_main_contacts_title,ContactsHelper.FROM_SCREEN.CONTACT));
      }
		}
		
  }

	@Override
	public String getTrackedAppName() {
		return "Contacts";
	}
}
