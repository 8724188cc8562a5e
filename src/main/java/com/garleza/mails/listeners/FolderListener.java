/*
 * Receives folder-list events forwarded by ListenerManager: start, folder batches, finish and
 * failure.
 */
package com.garleza.mails.listeners;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Folder;

public interface FolderListener
{
	void listFoldersStarted(Account account);
	void listFolders(Account account, Folder[] folders);
	void listFoldersFinished(Account account);
	void listFoldersFailed(Account account, String message);
}
