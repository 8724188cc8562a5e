/*
 * Edit screen for one account's signature. The text field is filled from the account when the view
 * is created. The YES key stores the edited text back into the account, saves it, records a flag
 * in private shared preferences, then closes the screen. A null account leaves the field empty,
 * and the flag is still written.
 */
package com.garleza.mails.fragments.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * This class will handle the user's signature
 */
public class FragmentEditSignature extends FragmentScreenScrollEditText
{
	private Account	mAccount;
	
	/**
	 * Create a new fragment
	 * @param account The account for which we want to update the signature
	 */
	public FragmentEditSignature(Account account)
    {
		super(-2);
		
		mAccount = account;
	}
	
	/**
	 * Offers multiline letter keyboards in both cases, so a signature can span several lines, plus
	 * a numeric keyboard.
	 */
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList()
	{
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		String content = "";
		if(mAccount != null)
		{
			// Saved text is reloaded each time the view is created, so reopening the screen shows
			// the last saved signature.
			content = mAccount.getSignature();
		}
		setTextContent(content);
		
		return view;
	}

	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		super.handleKeyEvent(event);

		switch(event)
		{
			case YES:
				String content = getEditTextContent();
				
				if(mAccount != null)
				{
					mAccount.setSignature(content);
					// The account is saved immediately, so the new signature persists without any
					// further save elsewhere.
					mAccount.save(Preferences.getPreferences(parent));
				}
				
				// The flag is set even when mAccount is null, so it records that the screen was
				// confirmed, not that an account changed; apply writes in the background.
				SharedPreferences prefs = parent.getSharedPreferences("claria_mail_prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("pref_claria_signature_edited", true);
				editor.apply();
				
				// Closing happens after saving, so the previous screen sees the updated account.
				parent.finishCurrentFragment();
				break;
			default:
				break;
		}
	}

	public boolean isTextReadAtResume()
	{
		return true;
	}
	
	public boolean isAutoUpperEnabled()
	{
		return true;
	}
}
