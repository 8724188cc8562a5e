/*
 * Shows a list of four sort choices and marks the one matching the "sort" value in the activity's
 * shared preferences. Choosing an item writes its value, asks the activity to update, then closes
 * the fragment. Each action writes the value that onResume maps back to that same item. onResume
 * reads the static preferences field of GarlezaContactsActivity, so that field must be set before
 * this fragment resumes.
 */
package com.garleza.contacts.fragments;

import android.content.SharedPreferences;

import com.garleza.contacts.R;
import com.garleza.contacts.GarlezaContactsActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;

public class FragmentMenuSortNames extends FragmentScreenListContextual {

	public FragmentMenuSortNames(int arrayRealId, int arrayDescId, int uiPurpose) {
		super(arrayRealId, arrayDescId, uiPurpose);
	}

	@Override
	public void onResume()
	{
		// A missing key reads as "" and so falls through to the last branch. Each branch puts " *"
		// and the spoken selected text on one item and clears the other three, so only one item is
		// marked at a time.
		if(GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("firstName"))
		{
			setExtra(R.array.garleza_contacts_sort_by_name,
					" *",
					getResources().getString(R.string.list_item_selected_read));
			setExtra(R.array.garleza_contacts_sort_by_first_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_first_name_display_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_name_display_by_first_name,
					"",
					"");
		}
		else if(GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("name"))
		{
			// "name" is the value stored by sort_by_first_name, so it marks that item.
			setExtra(R.array.garleza_contacts_sort_by_first_name,
					" *",
					getResources().getString(R.string.list_item_selected_read));
			setExtra(R.array.garleza_contacts_sort_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_first_name_display_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_name_display_by_first_name,
					"",
					"");
		}
		else if(GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("firstNameByName"))
		{
			setExtra(R.array.garleza_contacts_sort_by_first_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_first_name_display_by_name,
					" *",
					getResources().getString(R.string.list_item_selected_read));
			setExtra(R.array.garleza_contacts_sort_by_name_display_by_first_name,
					"",
					"");
		}
		else
		{
			// "nameByFirstName", an empty value and any unknown value all mark the last item, so
			// it also shows as chosen before any sort is saved.
			setExtra(R.array.garleza_contacts_sort_by_first_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_first_name_display_by_name,
					"",
					"");
			setExtra(R.array.garleza_contacts_sort_by_name_display_by_first_name,
					" *",
					getResources().getString(R.string.list_item_selected_read));
		}
		// The extras are set before the base class resumes, so they are already in place when it
		// runs.
		super.onResume();
	}
	
	//Actions
	public void sort_by_first_name()
	{
		// Fetches the preferences again and stores them in the static field, so onResume and the
		// activity read the same object even if the field was never set.
		GarlezaContactsActivity.sharedpreferences=parent.getSharedPreferences("MyPrefs", parent.MODE_PRIVATE);
		SharedPreferences.Editor editor = GarlezaContactsActivity.sharedpreferences.edit();
		editor.putString("sort","name");
		// commit writes the value at once, so update() below already sees the new sort.
		editor.commit();
		((GarlezaContactsActivity)parent).update();
		parent.finishCurrentFragment();
	}
	
	public void sort_by_name()
	{
		
		GarlezaContactsActivity.sharedpreferences=parent.getSharedPreferences("MyPrefs", parent.MODE_PRIVATE);
		SharedPreferences.Editor editor = GarlezaContactsActivity.sharedpreferences.edit();
		// Stores "firstName", which onResume maps back to the sort_by_name item.
		editor.putString("sort","firstName");
		editor.commit();
		((GarlezaContactsActivity)parent).update();
		parent.finishCurrentFragment();
	}
	
	public void sort_by_first_name_display_by_name()
	{
		GarlezaContactsActivity.sharedpreferences=parent.getSharedPreferences("MyPrefs", parent.MODE_PRIVATE);
		SharedPreferences.Editor editor = GarlezaContactsActivity.sharedpreferences.edit();
		editor.putString("sort","firstNameByName");
		editor.commit();
		((GarlezaContactsActivity)parent).update();
		parent.finishCurrentFragment();
	}
	
	public void sort_by_name_display_by_first_name()
	{
		GarlezaContactsActivity.sharedpreferences=parent.getSharedPreferences("MyPrefs", parent.MODE_PRIVATE);
		SharedPreferences.Editor editor = GarlezaContactsActivity.sharedpreferences.edit();
		// "nameByFirstName" is not tested in onResume; it reaches the last item through the else
		// branch.
		editor.putString("sort","nameByFirstName");
		editor.commit();
		((GarlezaContactsActivity)parent).update();
		parent.finishCurrentFragment();
	}
	
}
