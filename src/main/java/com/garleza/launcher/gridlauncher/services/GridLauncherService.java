/*
 * Hosts one IGridLauncherServiceImplementation binder: clients bind to it for grid and app-list
 * requests, while package broadcasts arrive as start commands with the API_PACKAGE_ADD_REMOVE
 * action and go to the same object. onCreate gives it the application context and fills the
 * installed-apps cache before any request.
 */
package com.garleza.launcher.gridlauncher.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;

public class GridLauncherService extends Service {

    public static final String API_PACKAGE_ADD_REMOVE = "com.garleza.launcher.gridlauncher.services.GridLauncherService.LAUNCH_GRID_LAUNCHER_SERVICE_WITH_PACKAGE_ADD_REMOVE";

    final IGridLauncherServiceImplementation iGridLauncherServiceImplementation = new IGridLauncherServiceImplementation();

    @Override
    public void onCreate() {
        super.onCreate();

        // The context must be set before the preload below, because building the app list queries
        // the package manager through it.
        iGridLauncherServiceImplementation.setContext(getApplicationContext());
        GridLauncherPreferences.i().initialize(getApplicationContext());

        // Précharger la liste des applis
        try {
            iGridLauncherServiceImplementation.askInstalledApps(InstalledAppsType.ALL);
        } catch (RemoteException e) {
            Log.e(GridLauncherService.class.getSimpleName(), "onCreate: ", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iGridLauncherServiceImplementation;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, so only a non-null intent carrying the
        // package action is forwarded.
        if (intent != null && GridLauncherService.API_PACKAGE_ADD_REMOVE.equals(intent.getAction())) {
            iGridLauncherServiceImplementation.onPackageAddRemove(intent);
        }
        return START_STICKY;
    }

    /**
     * onStartCommand is overridden without calling super, so the framework does not route start
     * requests through this legacy callback.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null && GridLauncherService.API_PACKAGE_ADD_REMOVE.equals(intent.getAction())) {
            iGridLauncherServiceImplementation.onPackageAddRemove(intent);
        }
        super.onStart(intent, startId);
    }

}
