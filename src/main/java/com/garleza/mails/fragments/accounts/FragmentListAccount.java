/*
 * Lists the stored accounts and opens the chosen account's mail list, either from a tapped row
 * outside blind mode or from the YES key on the cursor row. The MENU key opens the account menu
 * for the cursor row. When no account exists, the setup screen is launched instead of the list.
 * accountManager is created in onCreate, so getSelectedAccount depends on onCreate having run
 * first.
 */
package com.garleza.mails.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.mails.R;
import com.garleza.mails.fragments.accounts.setup.FragmentSetupAccount;
import com.garleza.mails.fragments.list.mails.FragmentListMail;

public class FragmentListAccount extends FragmentScreenListDynamic
{
	private AccountManager accountManager;

	@Deprecated
	public FragmentListAccount()
	{
		super();
	}

	public FragmentListAccount(AdapterAccount adapter)
	{
		this(adapter, R.array.garleza_mails_accounts_title);
	}

	public FragmentListAccount(AdapterAccount adapter, int title)
	{
		super(adapter, title);
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getSelectedAccount uses this manager, so any call before onCreate would find it null.
		accountManager = new AccountManager(getCurrentContext());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(5);

		// The adapter's real count is used rather than getCount, so its 30 padding rows do not
		// count as accounts.
		if(getRealCount() == 0)
		{
			// Go directly on the account creation
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSetupAccount.getInstance(parent), false);

			// A null view is returned because the setup screen replaces this one.
			view = null;
		}
		else
		{
			// Init the cursor
			setIndexCursor(0);
			// Each new view restarts with the cursor and the scroll position on the first account.
			listViewMenu.setSelectionFromTop(0, 0);

			getAdapter().notifyDataSetChanged();
		}
		return view;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps on padding rows are ignored, and in blind mode taps do nothing, leaving selection
		// to the keys.
		if((!this.parent.isBlindMode) && (position >= 0) && (position < getRealCount()))
		{
			vibrate();
			setIndexCursor(position);

			Account account = getSelectedAccount(position);
			readMailList(account);
		}
	}

	public int getRealCount()
	{
		return ((AdapterAccount)mAdapter).getRealCount();
	}

	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		super.handleKeyEvent(event);

		switch(event)
		{
			case YES:
				// Get the account information
				Account account = getSelectedAccount(getIndexCursor());

				// Listen to the mail
				readMailList(account);
				break;

			case MENU:
				// Launch the menu on this account
				launchContextualMenuScreen(new FragmentMenuListAccount(getSelectedAccount(getIndexCursor()), false));
				break;

			default:

				break;
		}
	}

	public FragmentScreen getGlobalMenuScreen()
	{
		// A null account makes the menu show its global entries.
		return new FragmentMenuListAccount(null, false);
	}

	public FragmentScreen getContextualMenuScreen(int position)
	{
		return new FragmentMenuListAccount(getSelectedAccount(position), true);
	}

	public Account getSelectedAccount(int position)
	{
		Account res = null;

		// Bounds are checked against the live account count, so a stale position returns null
		// instead of an account.
		if((position >= 0) && (position < this.accountManager.countAccount()))
		{
			res = this.accountManager.getAccount(position);
		}

		return res;
	}

	public void readMailList(Account acc)
	{
		if(acc != null)
		{
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMail.getInstance(parent, acc), true);
		}	
	}
}
