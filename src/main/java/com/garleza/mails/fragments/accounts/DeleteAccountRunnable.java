/*
 * Defers deleting one account until run is called, then hands the deletion to the given
 * AccountManager; FragmentMenuListAccount passes it to a yes/no confirmation screen.
 */
package com.garleza.mails.fragments.accounts;

import com.fsck.k9.Account;

public class DeleteAccountRunnable implements Runnable
{
	private AccountManager	accountManager;
	private Account			accountToDelete;
	
	public DeleteAccountRunnable(AccountManager accountManager, Account accountToDelete)
	{
		this.accountManager = accountManager;
		this.accountToDelete = accountToDelete;
	}
	
	@Override
	public void run()
	{
		accountManager.deleteAccount(this.accountToDelete);
	}

}
