/*
 * Base for application installers: it holds the Context and declares install, uninstall,
 * clear-data and cache-removal operations that subclasses carry out, each able to fail with
 * ClariaFatalException.
 */
package com.garleza.systemmanip.install;

import android.content.Context;

/**
 * Classe abstraite pour l'installation des applications.
 * 
 */
public abstract class AbstractInstallerManager {
	protected Context context = null;

	public AbstractInstallerManager(final Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Does nothing by default; subclasses that hold resources override it.
	 */
	public void destroy() {
	}

	public abstract void installApk(String apkFilePath) throws ClariaFatalException;

	public abstract void deletePackage(String packageName, boolean deleteDataDir) throws ClariaFatalException;

	public abstract void clearUserData(String packageName) throws ClariaFatalException;

	public abstract void removeCacheFiles(String packageName) throws ClariaFatalException;
}
