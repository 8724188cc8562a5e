/*
 * Receives pending-message sending events; failures also trigger a send-failed error report in
 * ListenerManager.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;

public interface MailComposeListener
{
	public void sendPendingMessagesStarted(Account account);

	public void sendPendingMessagesCompleted(Account account);

	public void sendPendingMessagesFailed(Account account);
}
