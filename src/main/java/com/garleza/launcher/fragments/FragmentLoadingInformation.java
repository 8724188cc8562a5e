/*
 * Runs one uninstall, clear-data or clear-cache action on an app and shows its progress and
 * outcome as a message. onCreate picks the action from the WHAT given to the constructor, shows
 * the in-progress message and starts the call on InstallerManager. The listener callbacks post
 * runnables to the UI thread that swap in the success or failure message. After a successful
 * uninstall, the target fragment, when it is a FragmentListApplications, also drops the package.
 * YES closes the screen.
 */
package com.garleza.launcher.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.AppInfo;
import com.garleza.systemmanip.install.ClariaFatalException;
import com.garleza.systemmanip.install.ErrorInstall;
import com.garleza.systemmanip.install.InstallerManager;
import com.garleza.systemmanip.install.InstallerManagerSimpleListener;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

public class FragmentLoadingInformation extends FragmentScreenLoading implements InstallerManagerSimpleListener {

	private static final String TAG = FragmentLoadingInformation.class.getName();

	/**
	 * Shows the success message, then removes the uninstalled package from the target list so the
	 * list no longer offers it.
	 */
	class UninstallFinishedRunnable extends SetTextContentRunnable {
		String packageName;

		public UninstallFinishedRunnable(int arrayId, String packageName) {
			super(arrayId);
			this.packageName = packageName;
		}

		@Override
		public void run() {
			super.run();
			if (getTargetFragment() instanceof FragmentListApplications) {
				((FragmentListApplications) getTargetFragment()).removedPackage(packageName);
			}
		}
	}

	private InstallerManager installerManager = null;
	/**
	 * onCreate switches on this field, so the screen must be built with the two-argument
	 * constructor.
	 */
	private FragmentScreenAppMenu.WHAT what = null;
	private AppInfo info = null;
	/**
	 * Holds -1 while there is no message to show.
	 */
	private int messageStringArrayId = -1;

	/**
	 * Posted from the listener callbacks. A value of -1 leaves the current message unchanged.
	 */
	class SetTextContentRunnable implements Runnable {
		public int arrayId = -1;

		public SetTextContentRunnable(int arrayId) {
			this.arrayId = arrayId;
		}

		@Override
		public void run() {
			if (arrayId != -1) {
				setCurrentMessage(arrayId);
			}
		}

	}

	public FragmentLoadingInformation() {
		super();
	}

	public FragmentLoadingInformation(FragmentScreenAppMenu.WHAT what, AppInfo info) {
		super(-2);
		this.what = what;
		this.info = info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with this fragment as its listener, before any action starts, so that callbacks
		// reach this screen.
		installerManager = new InstallerManager(parent, this);

		// Each branch shows its in-progress message first. A ClariaFatalException thrown at once
		// is logged and replaced by the failure message. Other outcomes arrive later through the
		// callbacks.
		switch (what) {
		case UNINSTALL:
			setCurrentMessage(R.array.garleza_launcher_uninstall_in_progress);
			try {
				installerManager.deletePackage(info.getPackageName(), false);
			} catch (ClariaFatalException e) {
				onError(e);
				setCurrentMessage(R.array.garleza_launcher_string_uninstall_failed);
			}
			break;
		case CLEARDATA:
			// Kills the package's background processes before its data is cleared.
			ActivityManager am = (ActivityManager) parent.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(info.getPackageName());
			setCurrentMessage(R.array.garleza_launcher_clearing_data_in_progress);
			try {
				installerManager.clearUserData(info.getPackageName());
			} catch (ClariaFatalException e) {
				onError(e);
				setCurrentMessage(R.array.garleza_launcher_string_clearing_datas_failed);
			}
			break;
		case CLEARCACHE:
			setCurrentMessage(R.array.garleza_launcher_clearing_cache_in_progress);
			try {
				installerManager.removeCacheFiles(info.getPackageName());
			} catch (ClariaFatalException e) {
				onError(e);
				setCurrentMessage(R.array.garleza_launcher_string_clearing_cache_failed);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the installer before the base class tears the fragment down.
		installerManager.destroy();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// onCreate can set a message before the view exists. displayCurrentMessage skips while
		// scrollContentView is null, so the message is shown again here.
		displayCurrentMessage();
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key) {
		// The base class handles every key first, and YES then closes this screen.
		super.handleKeyEvent(key);
		switch (key) {
		case YES:
			parent.finishCurrentFragment();
			break;
		default:
			break;
		}
	}

	public void setCurrentMessage(int arrayId) {
		messageStringArrayId = arrayId;
		displayCurrentMessage();
	}

	/**
	 * The string array needs at least two items. Item 0 is shown with item 1, and item 1 is also
	 * spoken.
	 */
	public void displayCurrentMessage() {
		if (messageStringArrayId != -1 && scrollContentView != null) {
			String[] message = parent.getResources().getStringArray(messageStringArrayId);
			setTextContent(message[0], message[1], UtilityBox.READ_MODE.SENTENCE);
			launchAudioTask(52, message[1], true);
		}
	}

	@Override
	public void onDeletePackageFailed(String packageName) {
		parent.runOnUiThread(new SetTextContentRunnable(R.array.garleza_launcher_string_uninstall_failed));
	}

	@Override
	public void onDeletePackageFinished(String packageName) {
		parent.runOnUiThread(new UninstallFinishedRunnable(R.array.garleza_launcher_string_successful_uninstall, packageName));
	}

	@Override
	public void onClearUserDataFailed(String packageName) {
		parent.runOnUiThread(new SetTextContentRunnable(R.array.garleza_launcher_string_clearing_datas_failed));
	}

	@Override
	public void onClearUserDataFinished(String packageName) {
		parent.runOnUiThread(new SetTextContentRunnable(R.array.garleza_launcher_string_successful_clearing_datas));
	}

	@Override
	public void onRemoveCacheFilesFailed(String packageName) {
		parent.runOnUiThread(new SetTextContentRunnable(R.array.garleza_launcher_string_clearing_cache_failed));
	}

	@Override
	public void onRemoveCacheFilesFinished(String packageName) {
		parent.runOnUiThread(new SetTextContentRunnable(R.array.garleza_launcher_string_successful_clearing_cache));
	}

	/**
	 * This screen never installs, so the install callbacks are ignored.
	 */
	@Override
	public void onInstallFailed(String filepath, ErrorInstall errorInstall) {
		// no op
	}

	@Override
	public void onInstallFinished(String filepath) {
		// no op
	}

	@Override
	public void onInstallerDestroyed() {
		// no op

	}

	@Override
	public void onError(Throwable error) {
		Log.e(TAG, "", error);
		AnalyticsWrapper.trackException(parent, error);
	}

}
