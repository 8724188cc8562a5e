package com.garleza.systemmanip.install;

/**
 * Callbacks of InstallerManagerCyanogenMod. Install results are keyed by file path, the others by
 * package name. onInstallFailed can receive a null error when an install is already running.
 */
public interface InstallerManagerSimpleListener {
	
	/**
	 * Called when install has finished
	 * @param filepath
	 */
	void onInstallFinished(String filepath);
	
	/**
	 * Called when install has failed
	 * @param filepath
	 * @param error
	 */
	void onInstallFailed(String filepath,ErrorInstall error);
	
	/**
	 * Called when delete has finished
	 * @param packageName
	 */
	void onDeletePackageFinished(String packageName);
	
	/**
	 * Called when delete has failed
	 * @param packageName
	 */
	void onDeletePackageFailed(String packageName);
	
	/**
	 * Called when clear data has finished
	 * @param packageName
	 */
	void onClearUserDataFinished(String packageName);
	
	/**
	 * Called when clear data has failed
	 * @param packageName
	 */
	void onClearUserDataFailed(String packageName);
	
	/**
	 * Called when remove cache files  has finished
	 * @param packageName
	 */
	void onRemoveCacheFilesFinished(String packageName);
	
	/**
	 * Called when remove cache files has failed
	 * @param packageName
	 */
	void onRemoveCacheFilesFailed(String packageName);
	
	/**
	 * Called when an error occurs
	 * @param throwable
	 */
	void onError(Throwable throwable);
	
	/**
	 * Called when the installer has been destroyed
	 */
	void onInstallerDestroyed();
	
}
