/*
 * Receives message-view loading events for a folder and uid; on failure ListenerManager also
 * checks the Throwable's message for a login-failure notification.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Message;

public interface MailDetailListener
{
	public void loadMessageForViewStarted(Account account, String folder, String uid);

	public void loadMessageForViewFinished(Account account, String folder, String uid, Message message);

	public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t);
}
