/*
 * Receives trash-emptying completion per account, forwarded by ListenerManager.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;

public interface EmptyTrashListener
{
	public void emptyTrashCompleted(Account account);
}
