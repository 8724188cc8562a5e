/*
 * Records a mailbox sync's outcome in two flags: finished becomes true either way and succeed
 * tells which. Volatile lets another thread polling them see the writes.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;

public class AccountCheckerListener extends MessagingListener
{
	public volatile boolean finished = false;
	public volatile boolean succeed = false;

	@Override
	public void synchronizeMailboxFinished(Account account, String folderName, int totalMessagesInMailbox, int numNewMessages)
	{
		finished = true;
		succeed = true;
	}

	@Override
	public void synchronizeMailboxFailed(Account account, String folderName, String message)
	{
		finished = true;
		succeed = false;
	}
}
