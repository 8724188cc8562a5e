/*
 * Menu of actions on accounts, with entries chosen from the constructor arguments: the global menu
 * when there is no account, otherwise the contextual or plain account menu. The public action
 * methods add or edit an account through the setup screen, set the default account, edit the
 * signature, and delete an account after a yes/no confirmation. accountManager is built in
 * onCreate, so setAccountAsDefault and deleteAccount depend on onCreate having run.
 */
package com.garleza.mails.fragments.accounts;

import android.os.Bundle;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.mails.R;
import com.garleza.mails.fragments.accounts.setup.FragmentSetupAccount;

public class FragmentMenuListAccount extends FragmentScreenListContextual
{
	private AccountManager	accountManager;
	private Account			currentAccount = null;

	public FragmentMenuListAccount(int menu, int currentView, int title, Account currentAccount)
	{
		super(menu, currentView, title);
		this.currentAccount = currentAccount;
	}

	@Deprecated
	public FragmentMenuListAccount()
	{
		this(null, false);
	}

	public FragmentMenuListAccount(Account currentAccount, boolean contextual)
	{
		this(getCorrectMenu(currentAccount, contextual), R.layout.layout_list_item, R.array.garleza_mails_menu_account_title, currentAccount);
	}

	/**
	 * For example, (null, true) gives the global menu, (account, true) gives the contextual menu,
	 * and (account, false) gives the plain account menu.
	 */
	private static int getCorrectMenu(Account currentAccount, boolean contextual)
	{
		int res;
		if(currentAccount == null)
		{
			res = R.array.garleza_mails_menu_account_global;
		}
		else
		{
			if(contextual)
				res = R.array.garleza_mails_menu_account_contextual;
			else
				res = R.array.garleza_mails_menu_account;
		}
		return res;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.accountManager = new AccountManager(getCurrentContext());
	}

	/**
	 * Launch the account creation screen
	 */
	public void addAccount()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSetupAccount.getInstance(parent, null), true);
	}

	public void setAccountAsDefault()
	{
		if(this.currentAccount != null)
			this.accountManager.setDefaultAccount(currentAccount);

		// The menu closes whether or not a default account was set.
		this.parent.finishCurrentFragment();
	}

	public void editAccount()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSetupAccount.getInstance(parent, currentAccount), true);
	}

	public void deleteAccount()
	{
		// The array needs at least two entries; "$account" in both is replaced by the account's
		// description, or by its email when the description is null.
		String[] message = this.parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_account);
		if(currentAccount.getDescription() != null)
		{
			message[0] = message[0].replace("$account", currentAccount.getDescription());
			message[1] = message[1].replace("$account", currentAccount.getDescription());
		}
		else
		{
			message[0] = message[0].replace("$account", currentAccount.getEmail());
			message[1] = message[1].replace("$account", currentAccount.getEmail());
		}

		// Deletion is wrapped in a runnable and handed to the confirmation screen instead of being
		// done here.
		DeleteAccountRunnable accountDeleter = new DeleteAccountRunnable(this.accountManager, this.currentAccount);
		launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(message[0], message[1], accountDeleter));
	}

	@Override
	public boolean isAutoFillList()
    {
	    return true;
    }
	
	/**
	 * Menu action "edit_signature"
	 */
	public void edit_signature()
	{
		// The signature editor receives currentAccount as it is.
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditSignature(currentAccount), true);
	}

}
