/*
 * Lists the folders of one account and acts on the chosen one according to ActionType. It can open
 * that folder's mail list, or copy or move the message held by the ModelMail into it. The fragment
 * registers as a FolderListener in onCreate and unregisters in onDestroy. onResume asks the model
 * for the folder list, and listFolders is the callback that fills the shared ModelFolder on the UI
 * thread. Selection comes from a touch outside blind mode or from the YES key, and both go through
 * handleAction.
 */
package com.garleza.mails.fragments.list.folders;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Folder;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.garleza.mails.listeners.FolderListener;
import com.garleza.mails.listeners.ListenerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentListFolder extends FragmentScreenListDynamic implements
		FolderListener {

	public static enum ActionType {
		LIST_MAILS, CHOOSE_COPY_DEST, CHOOSE_MOVE_DEST
	}

	private ActionType mActionType;
	private FragmentDisplayMail.OnForceFinishFragment listener;

	private ModelFolder mModel;
	private ModelMail mMailModel;

	@Deprecated
	public FragmentListFolder() {
	}

	/**
	 * The adapter goes to the superclass and is also stored in mAdapter. The ModelFolder passed
	 * here should be the one the adapter reads.
	 */
	public FragmentListFolder(int title, AdapterFolder mAdapter,
			ModelFolder mModel, ModelMail mMailModel, ActionType actionType,
			FragmentDisplayMail.OnForceFinishFragment listener) {
		super(mAdapter, title);
		this.mAdapter = mAdapter;
		this.mModel = mModel;
		this.mActionType = actionType;
		this.mMailModel = mMailModel;
		this.listener = listener;
	}

	/**
	 * Lists folders only to open a mail list, so no ModelMail is needed and it is null.
	 */
	public static FragmentListFolder getInstance(Context context,
			Account currentAccount,
			FragmentDisplayMail.OnForceFinishFragment listener) {
		return getInstance(context, R.array.garleza_mails_folders_title,
				currentAccount, null, ActionType.LIST_MAILS, listener);
	}

	public static FragmentListFolder getInstanceForCopy(Context context,
			ModelMail mailModel, FragmentDisplayMail.OnForceFinishFragment listener) {
		return getInstance(context, R.array.garleza_mails_copy_to_folder_title,
				mailModel.getCurrentAccount(), mailModel,
				ActionType.CHOOSE_COPY_DEST, listener);
	}

	public static FragmentListFolder getInstanceForMove(Context context,
			ModelMail mailModel, FragmentDisplayMail.OnForceFinishFragment listener) {
		return getInstance(context, R.array.garleza_mails_move_to_folder_title,
				mailModel.getCurrentAccount(), mailModel,
				ActionType.CHOOSE_MOVE_DEST, listener);
	}

	public static FragmentListFolder getInstance(Context context, int title,
			Account currentAccount, ModelMail mailModel, ActionType actionType,
			FragmentDisplayMail.OnForceFinishFragment listener) {
		// One model is shared by the adapter and the fragment, so the array stored by
		// AddFoldersRunnable is what the adapter displays.
		ModelFolder model = new ModelFolder(currentAccount);
		AdapterFolder adapter = new AdapterFolder(context, model);
		return new FragmentListFolder(title, adapter, model, mailModel,
				actionType, listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListenerManager.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If AccountManager no longer knows the account, the fragment finishes itself and returns
		// no view before the superclass builds the list.
		if (mModel != null && mModel.getCurrentAccount() != null) {
			AccountManager accountManager = new AccountManager(
					getCurrentContext());
			if (!accountManager.accountExists(mModel.getCurrentAccount())) {
				Log.e("FragmentListFolder",
						"Account deleted, return to previous fragment");
				parent.finishCurrentFragment();
				return null;
			}
		}
		View v = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(5);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes false as refreshRemote, and runs on every resume, so the list is requested again
		// each time the screen returns.
		mModel.listFolder(false);
	}

	@Override
	public void onDestroy() {
		ListenerManager.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// In blind mode touches are ignored. Otherwise the cursor moves to the touched row first,
		// so the cursor and the acted-on folder match.
		if (!parent.isBlindMode) {
			if (arg2 >= 0 && arg2 < getRealCount()) {
				vibrate();
				setIndexCursor(arg2);
				handleAction(arg2);
			}
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum e) {
		super.handleKeyEvent(e);
		switch (e) {
		case YES:
			handleAction(getIndexCursor());
			break;

		default:
			break;
		}
	}
	
	public void handleAction(int currentCursor){
		// Out-of-range cursors do nothing. Copy and move also need a ModelMail; without one the
		// selection is ignored.
		if (currentCursor >= 0 && currentCursor < getRealCount()) {
			String folder = mModel.getFolder(currentCursor).getName();
			if (mActionType == ActionType.LIST_MAILS) {
				readMailList(folder);
			} else if (mActionType == ActionType.CHOOSE_COPY_DEST && mMailModel != null) {
				mMailModel.copyMessage(mMailModel.getMessageForView(), folder);
				// The caller's listener is told to finish before this fragment finishes itself.
				if(listener != null){
					listener.finishFragment();
				}
				parent.finishCurrentFragment();
			} else if (mActionType == ActionType.CHOOSE_MOVE_DEST && mMailModel != null) {
				mMailModel.moveMessage(mMailModel.getMessageForView(), folder);
				if(listener != null){
					listener.finishFragment();
				}
				parent.finishCurrentFragment();
			}
		}
	}
	
	/**
	 * Opens the list of mails of the given folder.
	 * 
	 * @param folder
	 */
	public void readMailList(String folder) {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentListMail.getInstance(getCurrentContext(),
						mModel.getCurrentAccount(), folder), true);
	}

	public boolean updateForMe(Account account) {
		// Matches accounts by UUID, ignoring case. It gives false when the model or its account is
		// null.
		return (mModel != null && mModel.getCurrentAccount() != null) ? mModel
				.getCurrentAccount().getUuid().equalsIgnoreCase(account.getUuid())
				: false;
	}

	/**
	 * The started, finished and failed callbacks do nothing; only listFolders changes the list.
	 */
	@Override
	public void listFoldersStarted(Account account) {
	}

	public class FolderComparator implements Comparator<Folder> {
		@Override
		public int compare(Folder arg0, Folder arg1) {
			return arg0.getName().compareToIgnoreCase(arg1.getName());
		}

	}

	@Override
	public void listFolders(Account account, Folder[] folders) {
		// Callbacks for other accounts are ignored. The two runnables are posted in order, so
		// playAtResume runs after the new folders are in the model.
		if (updateForMe(account)) {
			parent.runOnUiThread(new AddFoldersRunnable(folders));
			parent.runOnUiThread(new PlayAtResumeRunnable());
		}
	}
	
	class AddFoldersRunnable implements Runnable{
		private Folder[] folders;
		
		public AddFoldersRunnable(Folder...folders){
			this.folders = folders;
		}
		
		@Override
		public void run() {
			// Top group folders first, each group sorted by name
			ArrayList<Folder> firstClassFolders = new ArrayList<Folder>();
			ArrayList<Folder> otherFolders = new ArrayList<Folder>();
			for(Folder f : folders){
				if(f.isInTopGroup()){
					firstClassFolders.add(f);
				} else {
					otherFolders.add(f);
				}
			}
			Collections.sort(firstClassFolders, new FolderComparator());
			Collections.sort(otherFolders, new FolderComparator());
			// Example: top group {b, A} and others {d, C} give A, b, C, d, because
			// FolderComparator compares names ignoring case.
			Folder[] sortedFolder = new Folder[firstClassFolders.size() + otherFolders.size()];
			int cpt = 0;
			for(int i =0;i<firstClassFolders.size();i++){
				// cpt moves in step with i, so after this loop it equals the top-group size. The
				// second loop then appends from that index.
				sortedFolder[i] = firstClassFolders.get(cpt++);
			}
			for(int i =0;i<otherFolders.size() && cpt < sortedFolder.length;i++){
				sortedFolder[cpt++] = otherFolders.get(i);
			}
			// The model's array is replaced whole under its lock, and then the adapter is told to
			// redraw.
			mModel.setListFolder(sortedFolder);
			getAdapter().notifyDataSetChanged();
		}
		
	}
	
	class PlayAtResumeRunnable implements Runnable{
		@Override
		public void run(){
			FragmentListFolder.super.playAtResume(0);
		}
	}

	@Override
	public void listFoldersFinished(Account account) {
	}

	@Override
	public void listFoldersFailed(Account account, String message) {
	}

}
