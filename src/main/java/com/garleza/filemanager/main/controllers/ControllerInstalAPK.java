/*
 * Runs an APK install in two steps and reports its progress to a ListenerInstalAPK. askToInstall
 * stores the file and asks the listener for confirmation; installApk must follow, since it
 * installs the stored file through InstallerManager with this object as callback. Success and the
 * failure paths, a ClariaFatalException at start or onError, end in installFinished or
 * installFailed, clearing installInProgress so isReadyToInstall turns true again.
 */
package com.garleza.filemanager.main.controllers;

import android.content.Context;
import android.util.Log;

import com.garleza.systemmanip.install.ClariaFatalException;
import com.garleza.systemmanip.install.ErrorInstall;
import com.garleza.systemmanip.install.InstallerManager;
import com.garleza.systemmanip.install.InstallerManagerSimpleListener;

import java.io.File;

public class ControllerInstalAPK implements InstallerManagerSimpleListener {

	private final Context context;
	/**
	 * May be null; each notification is then skipped.
	 */
	private final ListenerInstalAPK listener;
	/**
	 * Set by askToInstall; installApk reads its path, so askToInstall has to run first.
	 */
	private File apkFile = null;
	private boolean installInProgress = false;
	
	private static final String TAG = ControllerInstalAPK.class.getSimpleName();
	
	public ControllerInstalAPK(Context context, ListenerInstalAPK listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public void askToInstall(File apk){
		if (listener != null) {
			listener.askConfirmation();
		}
		apkFile = apk;
	}
	
	public void installApk(){
		installInProgress = true;
		if (listener != null) {
			listener.installStarted();
		}
		InstallerManager installer = new InstallerManager(context, this);
		try {
			installer.installApk(apkFile.getAbsolutePath());
		} catch (ClariaFatalException e) {
			// A start failure reports through the same path as a callback failure, with a null
			// error.
			onInstallFailed(null, null);
		}
	}	

	@Override
	public void onError(Throwable arg0) {
		onInstallFailed(null, null);
	}

	@Override
	public void onClearUserDataFailed(String arg0) {
	}

	@Override
	public void onClearUserDataFinished(String arg0) {
	}

	@Override
	public void onDeletePackageFailed(String arg0) {
	}

	@Override
	public void onDeletePackageFinished(String arg0) {
	}

	@Override
	public void onInstallFailed(String arg0, ErrorInstall arg1) {
		installInProgress= false;
		Log.d(TAG, "onInstallFailed : error " + arg1);
		if (listener != null) {
			listener.installFailed(arg1);
		}
	}

	@Override
	public void onInstallFinished(String arg0) {
		installInProgress = false;
		if (listener != null) {
			listener.installFinished();
		}
	}

	@Override
	public void onInstallerDestroyed() {
		
	}

	@Override
	public void onRemoveCacheFilesFailed(String arg0) {
		
	}

	@Override
	public void onRemoveCacheFilesFinished(String arg0) {
		
	}

	/**
	 * False from installApk until a finish or failure callback arrives.
	 */
	public boolean isReadyToInstall() {
		return !installInProgress;
	}
}
