/*
 * Bridges the messaging controller to the app's screens. One static MessagingListener, added to
 * the controller by init and removed by release, fans each callback out to the static list of the
 * matching listener interface, in registration order. Failures from local listing, mailbox sync
 * and message loading pass a filter that drops transient and network errors, then report a
 * connection failure once per account to every ErrorListener; send failures are reported every
 * time. All state is static and shared process-wide.
 */
package com.garleza.mails.listeners;

import android.content.Context;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;
import com.garleza.mails.R;
import com.garleza.mails.GarlezaMailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListenerManager
{
	/**
	 * Each override walks one static list with an enhanced for loop, so a listener that registers
	 * or unregisters during a callback changes the ArrayList under its iterator and triggers
	 * ConcurrentModificationException; the overrides without a list only log or do nothing.
	 */
	static class GarlezaMailListener extends MessagingListener
	{
		@Override
		public void listFoldersStarted(Account account)
		{
			// Folder-list events go only to FolderListener entries; a folder-list failure is
			// forwarded but never turned into a login notification.
			for (FolderListener listener : ListenerManager.folderListeners)
			{
				listener.listFoldersStarted(account);
			}
		}

		@Override
		public void listFolders(Account account, Folder[] folders)
		{
			for (FolderListener listener : ListenerManager.folderListeners)
			{
				listener.listFolders(account, folders);
			}
		}

		@Override
		public void listFoldersFinished(Account account)
		{
			for (FolderListener listener : ListenerManager.folderListeners)
			{
				listener.listFoldersFinished(account);
			}
		}
	
		@Override
		public void listFoldersFailed(Account account, String message)
		{
			for (FolderListener listener : ListenerManager.folderListeners)
			{
				listener.listFoldersFailed(account, message);
			}
		}

		@Override
		public void listLocalMessagesStarted(Account account, String folder)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.listLocalMessagesStarted(account, folder);
			}
		}
		
		@Override
		public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.listLocalMessagesAddMessages(account, folder, messages);
			}
		}
		
		@Override
		public void listLocalMessagesUpdateMessage(Account account, String folder, Message message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.listLocalMessagesUpdateMessage(account, folder, message);
			}
		}
		
		@Override
		public void listLocalMessagesFinished(Account account, String folder)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.listLocalMessagesFinished(account, folder);
			}
		}
		
		@Override
		public void listLocalMessagesFailed(Account account, String folder, String message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.listLocalMessagesFailed(account, folder, message);
			}
			// Runs after every list listener has been called, so screens see the failure before
			// any ErrorListener does; the message text then decides whether a login-failure
			// notification is raised.
			notifyErrorLogin(account, message);
		}
		
		@Override
		public void synchronizeMailboxStarted(Account account, String folder)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxStarted(account, folder);
			}
		}
		
		@Override
		public void synchronizeMailboxNewMessage(Account account, String folder, Message message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxNewMessage(account, folder, message);
			}
		}
		
		@Override
		public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxAddOrUpdateMessage(account, folder, message);
			}
		}
		
		@Override
		public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxRemovedMessage(account, folder, message);
			}
		}
		
		@Override
		public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
			}
		}
		
		@Override
		public void synchronizeMailboxFailed(Account account, String folder, String message)
		{
			for (ListMailListener listener : ListenerManager.mailListeners)
			{
				listener.synchronizeMailboxFailed(account, folder, message);
			}
			// Same filtering as local listing: a message starting with
			// java.net.UnknownHostException reaches the listeners above but raises no
			// notification.
			notifyErrorLogin(account, message);
		}
		@Override
		public void loadMessageForViewStarted(Account account, String folder, String uid)
		{
			for (MailDetailListener listener : ListenerManager.mailDetailListeners)
			{
				listener.loadMessageForViewStarted(account, folder, uid);
			}
		}

		@Override
		public void loadMessageForViewFinished(Account account, String folder, String uid, Message message)
		{
			for (MailDetailListener listener : ListenerManager.mailDetailListeners)
			{
				listener.loadMessageForViewFinished(account, folder, uid, message);
			}
		}

		@Override
		public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t)
		{
			for (MailDetailListener listener : ListenerManager.mailDetailListeners)
			{
				listener.loadMessageForViewFailed(account, folder, uid, t);
			}
			// If the Throwable has no message, getMessage returns null and isLoginFailedMessage
			// returns false, so no notification follows.
			notifyErrorLogin(account, t.getMessage());
		}

		@Override
		public void checkMailStarted(Context context, Account account) 
		{
			// Check-mail start and finish are only logged; no listener list receives them.
			Log.w("MAIL", "checkMailStarted");
		}

		@Override
		public void checkMailFinished(Context context, Account account) 
		{
			Log.w("MAIL", "checkMailFinished");
		}

		@Override
		public void sendPendingMessagesStarted(Account account) 
		{
			for (MailComposeListener listener : ListenerManager.mailComposeListeners)
			{
				listener.sendPendingMessagesStarted(account);
			}
		}

		@Override
		public void sendPendingMessagesCompleted(Account account)
		{
			for (MailComposeListener listener : ListenerManager.mailComposeListeners)
			{
				listener.sendPendingMessagesCompleted(account);
			}
		}

		@Override
		public void sendPendingMessagesFailed(Account account) 
		{
			for (MailComposeListener listener : ListenerManager.mailComposeListeners)
			{
				listener.sendPendingMessagesFailed(account);
			}
			// Unlike the login path, send failures pass through no filter or per-account record,
			// so each failed send run reaches every ErrorListener again.
			notifySendMessageFailed(account);
		}
		
		@Override
		public void emptyTrashCompleted(Account account)
		{
			for (EmptyTrashListener listener : ListenerManager.emptyTrashListeners)
			{
				listener.emptyTrashCompleted(account);
			}
		}
		
		@Override
		public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, boolean requiresDownload)
		{
		}
		
		@Override
		public void loadAttachmentFinished(Account account, Message message, Part part, Object tag)
		{
			Log.w("MAIL", "loadAttachmentFinished1 "+String.valueOf(ListenerManager.attachmentsListener.size()));
			for (AttachmentsListener listener : ListenerManager.attachmentsListener)
			{
				// The controller's callback carries no id, so every listener gets the constant 2
				// for a finished load.
				listener.loadAttachmentFinished(account, message, part, tag, 2);
			}
			Log.w("MAIL", "loadAttachmentFinished2");
		}
		
		@Override
		public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason)
		{
			Log.w("MAIL", "loadAttachmentFailed");
			for (AttachmentsListener listener : ListenerManager.attachmentsListener)
			{
				// The failure reason string is not passed on; listeners get the constant 3, which
				// tells this call apart from the finished call's 2.
				listener.loadAttachmentFailed(account, message, part, tag, 3);
			}
			Log.w("MAIL", "loadAttachmentFailed2");
		}
	}

	/**
	 * The single instance that init adds to and release removes from the controller; using one
	 * instance lets removeListener find the same object.
	 */
	private static GarlezaMailListener mainListener = new GarlezaMailListener();

	/**
	 * One list per listener interface; each is filled by the matching register overload and read
	 * by the matching callbacks of mainListener.
	 */
	private static ArrayList<FolderListener> folderListeners = new ArrayList<FolderListener>();

	private static ArrayList<ListMailListener> mailListeners = new ArrayList<ListMailListener>();
	
	private static ArrayList<MailDetailListener> mailDetailListeners= new ArrayList<MailDetailListener>();
	
	private static ArrayList<MailComposeListener> mailComposeListeners= new ArrayList<MailComposeListener>();
	
	private static ArrayList<EmptyTrashListener> emptyTrashListeners= new ArrayList<EmptyTrashListener>();

	private static ArrayList<AttachmentsListener> attachmentsListener= new ArrayList<AttachmentsListener>();
	
	/**
	 * Receives login-failure and send-failure notifications through the two errorReceived
	 * overloads.
	 */
	private static ArrayList<ErrorListener> errorListeners= new ArrayList<ErrorListener>();

	/**
	 * Accounts that have already raised a login-failure notification; entries are only ever added,
	 * so a given Account key is reported at most once while this class stays loaded.
	 */
	private static HashMap<Account, Boolean> accountsLoginFailed = new HashMap<Account, Boolean>();

	/**
	 * All members are static, so constructing an instance changes nothing.
	 */
	public ListenerManager()
	{

	}

	/**
	 * Needs GarlezaMailActivity.messagingController to be set. Without this call no event reaches
	 * the lists.
	 */
	public static void init()
	{
		// The registration lists are independent of this call, so listeners may be added before or
		// after it and start receiving events once it has run.
		GarlezaMailActivity.messagingController.addListener(mainListener);
	}

	public static void release()
	{
		// Detaches dispatch only; the lists and the failed-account record keep their contents, so
		// a later init resumes delivery to the same listeners.
		GarlezaMailActivity.messagingController.removeListener(mainListener);
	}

	public static void register(FolderListener listener)
	{
		// No duplicate check: registering the same listener twice makes it receive each event
		// twice, and one unregister removes only the first copy, as ArrayList.remove(Object) does.
		folderListeners.add(listener);
	}

	public static void unregister(FolderListener listener)
	{
		folderListeners.remove(listener);
	}

	public static void register(ListMailListener listener)
	{
		mailListeners.add(listener);
	}

	public static void unregister(ListMailListener listener)
	{
		mailListeners.remove(listener);
	}

	public static void register(MailComposeListener listener)
	{
		mailComposeListeners.add(listener);
	}

	public static void unregister(MailComposeListener listener)
	{
		mailComposeListeners.remove(listener);
	}

	public static void register(AttachmentsListener listener)
	{
		attachmentsListener.add(listener);
	}

	public static void unregister(AttachmentsListener listener)
	{
		attachmentsListener.remove(listener);
	}

	
	public static void register(EmptyTrashListener listener)
	{
		emptyTrashListeners.add(listener);
	}
	
	public static void register(MailDetailListener listener)
	{
		mailDetailListeners.add(listener);
	}

	public static void unregister(MailDetailListener listener)
	{
		mailDetailListeners.remove(listener);
	}

	public static void unregister(EmptyTrashListener listener)
	{
		emptyTrashListeners.remove(listener);
	}
	
	public static void register(ErrorListener listener)
	{
		errorListeners.add(listener);
	}
	

	public static void unregister(ErrorListener listener)
	{
		errorListeners.remove(listener);
	}

	// Network and transient errors are not treated as login failures
	public static boolean isLoginFailedMessage(String errorMessage)
	{
		// Returns false for null and for messages that start with any listed exception or
		// server-response prefix, start with Folder, or contain Message count anywhere; for
		// example Folder INBOX does not exist gives false, while any other error text gives true.
		return (errorMessage != null) && !errorMessage.startsWith("libcore.io.ErrnoException") && !errorMessage.startsWith("java.lang.Exception")
				&& !errorMessage.startsWith("libcore.io.GaiException")
				&& !errorMessage.startsWith("java.net.UnknownHostException") && !errorMessage.startsWith("Push failed: Folder INBOX is not open.")
				&& !errorMessage.startsWith("java.lang.NullPointerException") && !errorMessage.startsWith("java.io.EOFException")
				&& !errorMessage.startsWith("android.content.res.Resources$NotFoundException")
				&& !errorMessage.startsWith("Command: *sensitive*; response: #2# [NO, [ALERT], Too many simultaneous connections. (Failure)]")
				&& !errorMessage.startsWith("Folder") && !errorMessage.startsWith("NullPointerException") && !errorMessage.contains("Message count");
	}

	private static void notifyErrorLogin(Account account, String errorMessage)
	{
		// Filtered-out messages return silently, and so does any account already in the record.
		if (isLoginFailedMessage(errorMessage))
		{
			if (!accountsLoginFailed.containsKey(account))
			{
				Log.d("ListFolders", "errorMessage=" + errorMessage);
				// The account is recorded before the notification, so a listener that causes
				// another failure for it inside errorReceived cannot produce a second report.
				accountsLoginFailed.put(account, true);
				// The template argument is the literal token \$account, and the extra is the
				// account's description, then " - ", then its email.
				makeNotification(R.array.garleza_mails_error_message_connexion_failed, "\\$account", account.getDescription() + " - " + account.getEmail());
			}
		}
	}

	private static void notifySendMessageFailed(Account account)
	{
		// Uses the one-argument overload with the send-failed string-array id.
		notifyError(R.array.garleza_mails_error_message_send_failed);
	}

	private static void notifyError(int idString)
	{
		// Listeners are called in registration order with the resource id only.
		for (ErrorListener listener : errorListeners)
        {
			listener.errorReceived(idString);
        }
	}
	
	private static void makeNotification(int idStringArray, String template, String extra)
	{
		// Same order, with the template token and its replacement text added.
		for (ErrorListener listener : errorListeners)
        {
			listener.errorReceived(idStringArray, template, extra);
        }
	}
}
