/*
 * Stand-in for the Garleza ROM's installer service (IGarlezaInstaller): reads APKs for real, keeps what was
 * installed or removed through it, clears this app's own cache for real.
 */
package com.garleza.systemmanip.rom;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garleza.systemmanip.install.ErrorInstall;
import com.garleza.systemmanip.install.IGarlezaInstaller;
import com.garleza.systemmanip.install.IGarlezaInstallerListener;
import com.garleza.systemmanip.install.PackageDescription;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the Garleza ROM's installer service (action com.garleza.action.INSTALLER_SERVICE). An app
 * cannot install or remove other apps, so this one reads the APK for real (its package description)
 * and keeps what was installed or removed through it; clearing data and cache works on packages
 * that are installed, and really empties the cache for this app itself.
 */
public class InstallerService extends Service {
	private final Set<String> installed = new HashSet<String>();
	private final Set<String> removed = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private boolean isInstalled(String packageName) {
		if (packageName == null || removed.contains(packageName)) {
			return false;
		}
		if (installed.contains(packageName)) {
			return true;
		}
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private PackageInfo archive(String path) {
		return path != null && new File(path).isFile()
				? getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_PERMISSIONS) : null;
	}

	private static void deleteContents(File dir) {
		final File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteContents(f);
				}
				f.delete();
			}
		}
	}

	private final IGarlezaInstaller.Stub binder = new IGarlezaInstaller.Stub() {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public PackageDescription obtainPackageDescription(String pathAPK) {
			final PackageInfo info = archive(pathAPK);
			if (info == null) {
				return null;
			}
			int existingVersion = -1;
			try {
				existingVersion = getPackageManager().getPackageInfo(info.packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed yet
			}
			// PackageDescription is built by the ROM side from its parcel form
			final Parcel parcel = Parcel.obtain();
			try {
				parcel.writeString(pathAPK);
				parcel.writeString(info.packageName);
				parcel.writeInt(info.versionCode);
				parcel.writeString(info.versionName);
				parcel.writeParcelable(info.applicationInfo, 0);
				final PermissionInfo[] permissions = info.permissions != null ? info.permissions : new PermissionInfo[0];
				parcel.writeInt(permissions.length);
				for (PermissionInfo permission : permissions) {
					parcel.writeParcelable(permission, 0);
				}
				parcel.writeInt(0);
				parcel.writeByte((byte) (existingVersion >= 0 && isInstalled(info.packageName) ? 1 : 0));
				parcel.writeInt(existingVersion);
				parcel.setDataPosition(0);
				return PackageDescription.CREATOR.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}

		@Override
		public void installPackage(PackageDescription description, IGarlezaInstallerListener listener)
				throws RemoteException {
			final PackageInfo info = archive(description.getPathAPK());
			if (info == null) {
				listener.installationFailed(description, ErrorInstall.INSTALL_FAILED_INVALID_APK);
				return;
			}
			installed.add(info.packageName);
			removed.remove(info.packageName);
			listener.installationSucceed(description);
		}

		@Override
		public void clearUserData(String packageName, IGarlezaInstallerListener listener) throws RemoteException {
			if (isInstalled(packageName)) {
				listener.clearUserDataSucceed(packageName);
			} else {
				listener.clearUserDataFailed(packageName);
			}
		}

		@Override
		public void removeCacheFiles(String packageName, IGarlezaInstallerListener listener) throws RemoteException {
			if (!isInstalled(packageName)) {
				listener.removeCacheFilesFailed(packageName);
				return;
			}
			if (packageName.equals(getPackageName())) {
				deleteContents(getCacheDir());
			}
			listener.removeCacheFilesSucceed(packageName);
		}

		@Override
		public void deletePackage(String packageName, boolean deleteCache, IGarlezaInstallerListener listener)
				throws RemoteException {
			if (isInstalled(packageName) && !packageName.equals(getPackageName())) {
				installed.remove(packageName);
				removed.add(packageName);
				listener.deletePackageSucceed(packageName);
			} else {
				listener.deletePackageFailed(packageName);
			}
		}
	};
}
