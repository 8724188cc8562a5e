/*
 * Receives two groups of per-folder message events that ListenerManager forwards from the
 * controller: local message listing and mailbox synchronization. A failure in either group is also
 * checked by ListenerManager for a login-failure notification, but only after every listener
 * registered here has been called.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Message;

import java.util.List;

public interface ListMailListener
{
	void listLocalMessagesStarted(Account account, String folder);
	void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages);
	void listLocalMessagesUpdateMessage(Account account, String folder, Message message);
	void listLocalMessagesFinished(Account account, String folder);
	void listLocalMessagesFailed(Account account, String folder, String message);
	
	void synchronizeMailboxStarted(Account account, String folder);
	void synchronizeMailboxNewMessage(Account account, String folder, Message message);
	void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message);
	void synchronizeMailboxRemovedMessage(Account account, String folder, Message message);
	void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages);
	void synchronizeMailboxFailed(Account account, String folder, String message);
}
