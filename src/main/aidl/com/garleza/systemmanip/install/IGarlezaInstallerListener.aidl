package com.garleza.systemmanip.install;

import com.garleza.systemmanip.install.ErrorInstall;
import com.garleza.systemmanip.install.PackageDescription;

/** Results of the ROM installer service (IGarlezaInstaller). */
interface IGarlezaInstallerListener {
	void installationSucceed(in PackageDescription packageDescription);
	void installationFailed(in PackageDescription packageDescription, in ErrorInstall error);
	void deletePackageSucceed(String packageName);
	void deletePackageFailed(String packageName);
	void clearUserDataSucceed(String packageName);
	void clearUserDataFailed(String packageName);
	void removeCacheFilesSucceed(String packageName);
	void removeCacheFilesFailed(String packageName);
}
