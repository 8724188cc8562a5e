/*
 * Front for application installation that picks a concrete installer at construction and forwards
 * every operation to it. It first tries InstallerManagerAOSP, wired to an inner listener that
 * relays service callbacks to the client listener. If that constructor throws, it falls back to
 * the other installer class, which is handed the client listener directly. With the first choice,
 * a package description received for a file triggers installPackage, and results and errors reach
 * the client as onInstallFinished, onInstallFailed and the other client callbacks.
 */
package com.garleza.systemmanip.install;

import android.content.Context;
import android.util.Log;

public class InstallerManager extends AbstractInstallerManager {
    private static final String TAG = InstallerManager.class.getSimpleName();

    /**
     * Actual install manager.
     */
    protected AbstractInstallerManager installerManager = null;

    /**
     * Manager callbacks.
     */
    protected InstallerManagerListener serviceListener = null;
    /**
     * May be null; every relay in the inner listener checks it before calling.
     */
    protected InstallerManagerSimpleListener clientListener = null;

    public InstallerManager(final Context context, final InstallerManagerSimpleListener listener) {
        super(context);

        this.clientListener = listener;

        try {
            // The relay must exist before InstallerManagerAOSP is built, since it is passed to
            // that constructor.
            this.serviceListener = new InstallerManagerListenerAOSP();
            this.installerManager = new InstallerManagerAOSP(context, this.serviceListener);
        } catch (Exception e) {
            this.serviceListener = null;
            this.installerManager = new InstallerManagerCyanogenMod(context, listener);
        }

        // installerManager is assigned on both paths, so it is not null once the constructor
        // returns; an exception from the fallback constructor propagates to the caller.
        Log.i(TAG, "Install method : " + this.installerManager.getClass().getSimpleName());
    }

    @Override
    public void destroy() {
        if (installerManager != null) {
            installerManager.destroy();
        }
    }

    @Override
    public void installApk(String filepath) throws ClariaFatalException {
        // Without an installer the call is ignored rather than throwing.
        if (installerManager != null) {
            installerManager.installApk(filepath);
        }
    }

    @Override
    public void deletePackage(String packageName, boolean deleteUserData) throws ClariaFatalException {
        if (installerManager != null) {
            installerManager.deletePackage(packageName, deleteUserData);
        }
    }

    @Override
    public void clearUserData(String packageName) throws ClariaFatalException {
        if (installerManager != null) {
            installerManager.clearUserData(packageName);
        }
    }

    @Override
    public void removeCacheFiles(String packageName) throws ClariaFatalException {
        if (installerManager != null) {
            installerManager.removeCacheFiles(packageName);
        }
    }

    /**
     * Forwards installer service callbacks to the client listener.
     */
    class InstallerManagerListenerAOSP implements InstallerManagerListener {

        @Override
        public void receivePackageDescription(String filePath, PackageDescription packageDescription) {
            // Acts only when the AOSP installer is in use: the description is installed at once,
            // and a ClariaFatalException reaches the client through onError.
            if (installerManager != null && installerManager instanceof InstallerManagerAOSP == true) {
                // Install
                try {
                    ((InstallerManagerAOSP) installerManager).installPackage(packageDescription);
                } catch (ClariaFatalException e) {
                    onError(e);
                }
            }
        }

        @Override
        public void installationSucceed(PackageDescription packageDescription) {
            if (clientListener != null) {
                // The client learns the outcome by APK path, taken from the description, not by
                // package name.
                clientListener.onInstallFinished(packageDescription.getPathAPK());
            }
        }

        @Override
        public void installationFailed(PackageDescription packageDescription, ErrorInstall local) {
            if (clientListener != null) {
                clientListener.onInstallFailed(packageDescription.getPathAPK(), local);
            }
        }

        @Override
        public void installerIsDestroyed() {
            if (clientListener != null) {
                // Lets the client know the installer service is gone.
                clientListener.onInstallerDestroyed();
            }
        }

        @Override
        public void deletePackageSucceed(String packageName) {
            if (clientListener != null) {
                clientListener.onDeletePackageFinished(packageName);
            }
        }

        @Override
        public void deletePackageFailed(String packageName) {
            if (clientListener != null) {
                clientListener.onDeletePackageFailed(packageName);
            }
        }

        @Override
        public void clearUserDataSucceed(String packageName) {
            if (clientListener != null) {
                clientListener.onClearUserDataFinished(packageName);
            }
        }

        @Override
        public void clearUserDataFailed(String packageName) {
            if (clientListener != null) {
                clientListener.onClearUserDataFailed(packageName);
            }
        }

        @Override
        public void removeCacheFilesSucceed(String packageName) {
            if (clientListener != null) {
                clientListener.onRemoveCacheFilesFinished(packageName);
            }
        }

        @Override
        public void removeCacheFilesFailed(String packageName) {
            if (clientListener != null) {
                clientListener.onRemoveCacheFilesFailed(packageName);
            }
        }

        @Override
        public void onError(Throwable t) {
            // Errors are dropped without logging when there is no client listener.
            if (clientListener != null) {
                clientListener.onError(t);
            }
        }
    }
}
