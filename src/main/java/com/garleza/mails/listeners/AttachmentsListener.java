/*
 * Callback contract for attachment loading; ListenerManager calls the finished and failed methods
 * here, passing id 2 and 3 respectively.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;

public interface AttachmentsListener
{
	public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, int id);
	public void loadAttachmentFinished(Account account, Message message, Part part, Object tag, int id);
	public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, int id);
}
