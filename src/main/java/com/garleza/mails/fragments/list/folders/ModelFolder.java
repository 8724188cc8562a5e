/*
 * Holds one account's folder array behind synchronized accessors and asks the shared messaging
 * controller to list folders. A null array counts as empty. getFolder returns null for a negative
 * or out-of-range position.
 */
package com.garleza.mails.fragments.list.folders;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Folder;
import com.garleza.mails.GarlezaMailActivity;
import com.garleza.mails.utils.AbstractMessagingModel;

public class ModelFolder extends AbstractMessagingModel {
	private Folder[] listFolder = null;

	@Deprecated
	public ModelFolder() {

	}

	public ModelFolder(Account currentAccount) {
		super(currentAccount);
	}

	public synchronized int getNbFolders() {
		return listFolder == null ? 0 : listFolder.length;
	}

	public synchronized Folder getFolder(int position) {
		return position >= 0 && position < getNbFolders() ? listFolder[position]
				: null;
	}

	public synchronized void setListFolder(Folder[] folders) {
		this.listFolder = folders;
	}

	public void listFolder(boolean refreshRemote) {
		// Passes null as the controller's third argument.
		GarlezaMailActivity.messagingController.listFolders(currentAccount,
				refreshRemote, null);
	}
	
}
