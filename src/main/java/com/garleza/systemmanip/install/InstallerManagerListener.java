package com.garleza.systemmanip.install;

/**
 * The listener for the install manager
 *
 */
public interface InstallerManagerListener
{
	/**
	 * Function call called when the clear user data of the package
	 * <code>packageName</code> succeed.
	 * 
	 * @param packageName
	 *            the package
	 */
	void clearUserDataSucceed(String packageName);


	/**
	 * Function call called when the clear user data of the package
	 * <code>packageName</code> have failed.
	 * 
	 * @param packageName
	 *            the package
	 */
	void clearUserDataFailed(String packageName);


	/**
	 * Function call called when the deletion of the package
	 * <code>packageName</code> succeed.
	 * 
	 * @param packageName
	 *            <code>packageName</code>
	 */
	void deletePackageSucceed(String packageName);


	/**
	 * Function call called when the deletion of the package
	 * <code>packageName</code> failed.
	 * 
	 * @param packageName
	 *            the package
	 */
	void deletePackageFailed(String packageName);


	/**
	 * Function call called when the installation of the package
	 * <code>packageDescription</code> failed.
	 * 
	 * @param packageDescription
	 *            the package
	 * @param error
	 *            the cause of the failure
	 */
	void installationFailed(PackageDescription packageDescription, ErrorInstall error);


	/**
	 * Function call called when the installation of the package
	 * <code>packageDescription</code> succeed.
	 * 
	 * @param packageDescription
	 *            the package
	 */
	void installationSucceed(PackageDescription packageDescription);


	/**
	 * Function call when the installer reports a fatal error on a waiting
	 * action.
	 * 
	 * @param throwable
	 *            the cause of the error
	 */
	void onError(Throwable throwable);


	/**
	 * Function call called when the remove cache of package
	 * <code>packageName</code> failed.
	 * 
	 * @param packageName
	 *            the package
	 */
	void removeCacheFilesFailed(String packageName);


	/**
	 * Function call called when the remove cache of package
	 * <code>packageName</code> succeed.
	 * 
	 * @param packageName
	 *            the package
	 */
	void removeCacheFilesSucceed(String packageName);


	/**
	 * this function is called when the we are ask to obtain the
	 * <code>PackageDescription</code> of the app on path
	 * <code>filePath</code>
	 * 
	 * @param filePath
	 *            the path of the .apk
	 * @param description
	 *            the <code>packageDescription</code> response, <b>null</b> in
	 *            case of error
	 */
	void receivePackageDescription(String filePath, PackageDescription description);

	/**
	 * the install manager has been destroyed
	 */
	void installerIsDestroyed();
}
