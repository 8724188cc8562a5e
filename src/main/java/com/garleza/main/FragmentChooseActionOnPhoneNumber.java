/*
 * Builds a menu screen of actions for one phone number: calling it, writing an SMS to it, and
 * adding it to contacts. createInstance asks the contacts provider whether the number is known and
 * picks the menu array whose name ends in "withadd" when no contact matches. The number is passed
 * through the fragment arguments under "tel", and onCreate reads it back into phoneNumber. call
 * fires the optional PendingIntent given to setCallbackIntent after dialling.
 */
package com.garleza.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.utilities.Debug;
import com.garleza.utilities.PhoneUtils;

public class FragmentChooseActionOnPhoneNumber extends FragmentScreenListMenu
{
	/**
	 * Stays null until onCreate finds a "tel" argument; the action methods pass it on as it is.
	 */
	private String phoneNumber=null;
	private PendingIntent callbackIntent;

	public FragmentChooseActionOnPhoneNumber ()
	{
		super ();
	}

	public FragmentChooseActionOnPhoneNumber (int titleMenu)
	{
		super (titleMenu, R.layout.layout_list_item, -2);
	}

	public static FragmentChooseActionOnPhoneNumber createInstance (
			Context context, final String phoneNumber)
	{
		// Stays true when the lookup cursor is null, so a failed query also selects the "withadd"
		// menu.
		boolean isNew = true;
		Cursor cursor = context.getContentResolver ().query (
			Uri.withAppendedPath (
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode (
						phoneNumber
					)
			),
			null,
			null,
			null,
			null);
		if (null != cursor)
		{
			if (cursor.getCount () < 1)
			{
				isNew = true;
			} else
			{
				isNew = false;
			}
			cursor.close ();
		}
		FragmentChooseActionOnPhoneNumber fragment = new FragmentChooseActionOnPhoneNumber (
			(isNew ?
				R.array.garleza_main_action_onphonenumber_menu_withadd :
			 	R.array.garleza_main_action_onphonenumber_menu)
		);
		// Fragment arguments are kept when the system recreates the fragment, so onCreate can read
		// the number again.
		final Bundle arguments = new Bundle ();
		arguments.putString ("tel", phoneNumber);
		fragment.setArguments (arguments);
		return fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate (Bundle bundle)
	{
		super.onCreate (bundle);
		if (null != getArguments () &&
			getArguments ().containsKey ("tel"))
			phoneNumber = getArguments ().getString ("tel");
	}

	public void setCallbackIntent (PendingIntent intent)
	{
		callbackIntent = intent;
	}

	/**
	 * Sends the callback, if any, with parent as context; a failed send is only logged. This
	 * method does not close the fragment.
	 */
	private void exitFragment ()
	{
		if (null != callbackIntent)
		{
			try
			{
				callbackIntent.send (parent, 42, null);
			} catch (Exception e)
			{
				Debug.printException (e, "Failed to do callback : ", callbackIntent);
			}
		}
	}

	public void call ()
	{
		PhoneUtils.call (parent, phoneNumber);
		exitFragment ();
	}

	public void writeSms ()
	{
		Intent intent = new Intent ("com.garleza.action.SEND_SMS");
		intent.putExtra ("data1", phoneNumber);
		startActivity (intent);
	}

	public void addToContacts ()
	{
		Intent intent = new Intent ("com.garleza.action.LAUNCH_CONTACT");
		intent.putExtra ("GARLEZA_ACTION_PICK_CONTACT", Intent.ACTION_PICK);
		intent.putExtra ("GARLEZA_ACTION_FROM", "add_to_contact");
		intent.putExtra ("phone", phoneNumber);
		startActivity (intent);
		// Unlike writeSms, this closes the current fragment after starting the contact screen.
		parent.finishCurrentFragment ();
	}
}
